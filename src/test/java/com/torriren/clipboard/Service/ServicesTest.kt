/*
 * Drives the clipboard services under Robolectric. It covers the notification service recording
 * clips into the Room database and firing its notification actions, the boot and alarm receivers
 * choosing which service to start from stored preferences, and the copy service's foreground
 * notification and its swap from the Setting screen. Clips go in through the system
 * ClipboardManager. Results are read back from the database off the main thread, while waitUntil
 * runs the main looper until background work has landed.
 */
package com.torriren.clipboard.Service

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.Helper.*
import com.torriren.clipboard.R
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.offMain
import com.torriren.clipboard.waitUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val board get() = app.getSystemService(ClipboardManager::class.java)
    /**
     * A getter rather than a stored value, so each use asks getDatabase after setUp has run.
     */
    private val dao get() = AppCopyDao.getDatabase(app).copyDao
    private fun copy(text: String) = board.setPrimaryClip(ClipData.newPlainText("t", text))
    /**
     * Throws when the clipboard is empty, since primaryClip is asserted non-null.
     */
    private fun clip() = board.primaryClip!!.getItemAt(0).text.toString()
    /**
     * Name and tag pairs in the order getAllCopies returns them, queried off the main thread
     * because Room forbids main-thread queries.
     */
    private fun rows() = offMain { dao.getAllCopies() }.map { it.name to it.tag }
    /**
     * Takes the next recorded start off Robolectric's queue, so each call consumes one, and gives
     * null when no service was started since.
     */
    private fun started() = shadowOf(app).nextStartedService?.component?.className

    @Before
    fun setUp() = AppCopyDao.clearInstance()

    @Test
    fun notificationServiceRecordsClipsAndItsActionsWork() {
        val service = Robolectric.buildService(Service_notification::class.java).create()
        assertTrue(Service_notification.isRunning())
        copy("alpha"); waitUntil { rows().size == 1 }
        // Tags the only row, so the test can later check that copying alpha again keeps its tag.
        offMain { dao.updateCopyTag(dao.getAllCopies()[0].timestamp, "work") }
        copy("beta"); waitUntil { rows().size == 2 }
        // single() fails unless exactly one notification exists, so the service must update it
        // rather than post one per clip.
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("beta", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Captured while the notification shows beta, so firing it after alpha is copied must put
        // beta back.
        val copyBack = Intent(shadowOf(note.actions[0].actionIntent).savedIntent)
        // Copying alpha again moves it behind beta with its tag kept, and no duplicate row
        // appears.
        copy("alpha"); waitUntil { rows() == listOf("beta" to "", "alpha" to "work") }
        Button_listener().onReceive(app, copyBack)
        assertEquals("beta", clip())
        waitUntil { rows() == listOf("alpha" to "work", "beta" to "") }
        service.destroy()
        assertFalse(Service_notification.isRunning())
        // Written straight to the database since the service is gone, leaving six rows, one more
        // than the dialog shows.
        offMain { (1..4).forEach { dao.updateCopy(CopyItem("c$it", "d")) } }
        Button_listener().onReceive(app, shadowOf(note.actions[1].actionIntent).savedIntent)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.list)
        assertEquals(5, list.adapter!!.itemCount) // stt unset: the five newest
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.click).performClick()
        // c4 was written last, so the dialog lists the newest first.
        assertEquals("c4", clip())
    }

    @Test
    fun bootAndAlarmStartTheChosenService() {
        Boot().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(Service_notification::class.java.name, started())
        PreferenceStore(app).putString("saveb", "visible")
        BoardcastAlarm().onReceive(app, Intent())
        assertEquals(Service_copy::class.java.name, started())
        // With boot set to gone, no service is started, although saveb still holds visible.
        PreferenceStore(app).putString("boot", "gone")
        Boot().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(started())
    }

    @Test
    fun copyServiceForegroundBySettingAndSettingSwapsIt() {
        val loud = Robolectric.buildService(Service_copy::class.java).create()
        assertNotNull(shadowOf(loud.get()).lastForegroundNotification)
        loud.destroy()
        PreferenceStore(app).putString("savebCrash", "gone")
        val quiet = Robolectric.buildService(Service_copy::class.java).create()
        assertNull(shadowOf(quiet.get()).lastForegroundNotification)
        val setting = Robolectric.buildActivity(Setting::class.java).setup().get()
        // Forgets services started while the screen was set up, so started() below sees only what
        // the switch triggers.
        shadowOf(app).clearStartedServices()
        setting.findViewById<Switch>(R.id.check1).isChecked = true
        assertEquals(Service_notification::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(Service_copy::class.java.name, started())
        quiet.destroy()
    }
}
