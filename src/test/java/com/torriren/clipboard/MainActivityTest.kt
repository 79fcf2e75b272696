/*
 * Robolectric tests of the main clip list. They cover row buttons and the per-row popup (expand,
 * tag, share, link, translate, delete), toolbar navigation, alarm scheduling, long-press deletion
 * as rows shift, a missing translator, and the startup backup when an account is stored. Each test
 * resets the database singleton. open builds MainActivity and idles the main looper until the list
 * shows the expected row count. menu opens a row's popup through its delete button and fires one
 * item directly on the shadow.
 */
package com.torriren.clipboard

import android.app.AlarmManager
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torriren.clipboard.Connectjava.ClipboardApi
import com.torriren.clipboard.Connectjava.RetrofitClient
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.Helper.*
import com.torriren.clipboard.TextBitmap.TextBitmapImage
import com.torriren.clipboard.TextStream.TextStreamCamera
import com.torriren.clipboard.TrashScreen.TrashActivity
import com.torriren.clipboard.adapter.HomeAdapter
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = AppCopyDao.getDatabase(app).copyDao
    private lateinit var home: MainActivity

    @Before fun clear() = AppCopyDao.clearInstance()

    private fun store(vararg copies: CopyItem) = offMain { copies.forEach { dao.updateCopy(it) } }
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    private fun open(rows: Int) {
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each poll first runs 50 ms of main looper work so the list can fill.
        waitUntil { idle(); list().childCount == rows }
    }
    private fun list() = home.findViewById<RecyclerView>(R.id.list)
    /**
     * Throws if the position has no laid-out holder.
     */
    private fun row(i: Int, id: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id)
    private fun menu(i: Int, id: Int) {
        row(i, R.id.delete).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        idle()
    }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Each call takes the next started intent, so every menu action checks its own launch.
     */
    private fun started() = shadowOf(home).nextStartedActivity

    @Test
    fun listsClipsAndActsOnRows() {
        val text = "https://b.example"
        // Rows sit in insertion order: a, the link text tagged "old", then c.
        store(CopyItem("a", "d1"), CopyItem(text, "d2", 0, "old"), CopyItem("c", "d3"))
        open(3)
        row(0, R.id.copy).performClick()
        assertEquals("a", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        menu(0, R.id.gim)
        waitUntil { idle(); row(0, R.id.cell).isShown }
        // The tag dialog opens filled with the current tag "old"; saving "work" must relabel row
        // 1.
        menu(1, R.id.tag)
        waitUntil { idle(); ShadowDialog.getLatestDialog() != null }
        val input = dialog().findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText
        assertEquals("old", input.text.toString())
        input.setText("work")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); (row(1, R.id.tag) as TextView).text == "work" }

        menu(1, R.id.share)
        // Share goes through a chooser whose inner intent carries the text; link opens it as the
        // intent's data and translate sends it as EXTRA_TEXT.
        assertEquals(text, started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        menu(1, R.id.link)
        assertEquals(text, started().dataString)
        menu(1, R.id.translate)
        assertEquals(text, started().getStringExtra(Intent.EXTRA_TEXT))

        // Confirmed deletion moves "c" to the trash, leaving two clips.
        menu(2, R.id.delete)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); offMain { dao.getCopyCount() == 2 && dao.getTrashItems().map { it.name } == listOf("c") } }

        for ((id, screen) in listOf(R.id.settings to Setting::class.java, R.id.trash to TrashActivity::class.java,
                R.id.imageText to TextBitmapImage::class.java, R.id.liveText to TextStreamCamera::class.java)) {
            shadowOf(home).clickMenuItem(id)
            assertEquals(screen.name, started().component!!.className)
        }
        // After the content frame gains a second child, an alarm must be scheduled whose
        // PendingIntent targets BoardcastAlarm.
        waitUntil { idle(); home.findViewById<ViewGroup>(android.R.id.content).childCount == 2 }
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(BoardcastAlarm::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        // A new activity with two rows still shows row 0 expanded.
        open(2)
        assertEquals(true, row(0, R.id.cell).isShown)
    }

    @Test
    fun longPressDeletesAndMissingAppToasts() {
        // Sets checkDel and checkTrash to values other than "visible", under which a long press
        // deletes at once and nothing goes to the trash.
        PreferenceStore(app).run { putString("checkDel", "gone"); putString("checkTrash", "gone") }
        store(*"abcde".map { CopyItem("$it", "d") }.toTypedArray())
        open(5)
        val t = SystemClock.uptimeMillis()
        // A down with no up on row 2 ("c") makes a long press.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, list().getChildAt(2).top + 5f, 0))
        waitUntil { idle(); offMain { dao.getAllCopies().map { it.name } == listOf("a", "b", "d", "e") && dao.getTrashCount() == 0 } }
        // The rows below the removed one act on themselves, not on the row they were bound as.
        menu(3, R.id.gim)
        waitUntil { idle(); row(3, R.id.cell).isShown }
        assertEquals(listOf(false, false, false), (0..2).map { row(it, R.id.cell).isShown })
        // Row 2 is now "d", so deleting it leaves a, b, e.
        menu(2, R.id.delete)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); list().childCount == 3 }
        assertEquals(listOf("a", "b", "e"), (0..2).map { (row(it, R.id.tex) as TextView).text.toString() })
        // A row added at the top moves the others down; Delete still takes the chosen row.
        (list().adapter as HomeAdapter).insertItem(0, CopyItem("z", "d"))
        waitUntil { idle(); list().childCount == 4 }
        // After "z" is inserted the rows are z, a, b, e, so row 3 is "e".
        menu(3, R.id.delete)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); list().childCount == 3 }
        assertEquals(listOf("z", "a", "b"), (0..2).map { (row(it, R.id.tex) as TextView).text.toString() })

        // With this set, starting an activity that nothing resolves throws, which translate
        // answers with a toast.
        shadowOf(app).checkActivities(true)
        menu(0, R.id.translate)
        assertEquals("There is no translator installed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backsUpClipsWhenAccountExists() {
        // Creates the server and registers the account; with backup on and a user stored, opening
        // the list uploads the clips, untagged ones with a null tag.
        TestServer.server
        val api = RetrofitClient.getRetrofit().create(ClipboardApi::class.java)
        api.savePost("me@mail.example", app.packageName).execute()
        PreferenceStore(app).putString("backup", "visible")
        store(CopyItem("a", "d1"), CopyItem("b", "d2", 0, "t"))
        offMain { dao.insertUser(UserInfo("me@mail.example")) }
        open(2)
        waitUntil {
            api.getData("me@mail.example", app.packageName).execute().body()!!.items!!.map { it.content to it.tag } ==
                listOf("a" to null, "b" to "t")
        }
        waitUntil { offMain { dao.getAllCopies().map { it.type } } == listOf(1, 1) } // the download is saved

        // Past 900 clips the server refuses the upload: its message shows and the progress goes.
        store(*Array(950) { CopyItem("c$it", "d") })
        // A new activity so the startup backup runs again over the 952 clips.
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { idle(); ShadowToast.getTextOfLatestToast() == "over 900 items" }
        assertEquals(null, home.supportActionBar!!.subtitle)
    }
}
