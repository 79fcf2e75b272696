/*
 * Robolectric tests of the process-text screen CopyActivity, the Setting screen and TrashActivity.
 * Each starts from a reset database and reads preferences through PreferenceStore. rows waits for
 * the list's adapter, then measures and lays the list out at 2000×2000 px so its rows exist as
 * child views.
 */
package com.torriren.clipboard

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.torriren.clipboard.CopyScreen.CopyActivity
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.Helper.*
import com.torriren.clipboard.Login.Login
import com.torriren.clipboard.TrashScreen.TrashActivity
import com.torriren.clipboard.model.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = AppCopyDao.getDatabase(app).copyDao
    private val prefs get() = PreferenceStore(app)

    @Before fun reset() = AppCopyDao.clearInstance()

    private fun rows(a: Activity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.list)
        waitUntil { rv.adapter != null }
        val s = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        // Forces a layout so the rows are created even if no frame has been drawn.
        rv.measure(s, s); rv.layout(0, 0, 2000, 2000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test fun processText() {
        fun open(s: String?) = Robolectric.buildActivity(CopyActivity::class.java, Intent(Intent.ACTION_PROCESS_TEXT)
            .apply { if (s != null) putExtra(Intent.EXTRA_PROCESS_TEXT, s) }).setup().get()
        // With no text, both the close button and a tap on the root finish the screen, and nothing
        // is stored.
        for (id in listOf(R.id.close, R.id.root)) open(null).run { click(id); assertTrue(isFinishing) }
        idle()
        assertEquals(0, offMain { dao.getCopyCount() })
        offMain { (1..5).forEach { dao.updateCopy(CopyItem("c$it", "d")) } }
        var a = open("hello")
        assertEquals(listOf("hello", "c5", "c4", "c3", "c2"), rows(a).map { text(it, R.id.tit) }) // stt unset: newest five
        assertEquals(View.GONE, a.findViewById<View>(R.id.load).visibility)
        // Tags the last clip of getAllCopies, the "hello" clip, as the next assertion shows;
        // reopening with the same text must keep that tag.
        offMain { dao.updateCopyTag(dao.getAllCopies().last().timestamp, "work") }
        prefs.putString("stt", "All")
        a = open("hello")
        val r = rows(a)
        assertEquals(6, r.size) // "All": every copy
        assertEquals(listOf("work"), offMain { dao.getAllCopies().filter { it.name == "hello" }.map { it.tag } })
        // Tapping a row copies its title to the clipboard and finishes the screen.
        r[1].performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals(text(r[1], R.id.tit), clip.toString())
        assertTrue(a.isFinishing)
    }

    @Test fun settings() {
        var s = Robolectric.buildActivity(Setting::class.java).setup().get()
        idle()
        // Rows, switches and preference keys pair up by index.
        val rows = listOf(R.id.row2 to R.id.check1, R.id.row1 to R.id.check, R.id.row3 to R.id.check2, R.id.row4 to R.id.check3,
            R.id.rowDelete to R.id.checkDelete, R.id.rowTrash to R.id.checkTrash, R.id.hidecrash to R.id.check1Crash)
        val keys = listOf("saveb", "float", "savetext", "boot", "checkDel", "checkTrash", "savebCrash")
        rows.forEachIndexed { i, (row, sw) -> // defaults: only check1 off; row and switch flip and store
            val w = s.findViewById<Switch>(sw)
            fun on(b: Boolean) = assertEquals(listOf(b, b), listOf(w.isChecked, prefs.getString(keys[i], "") == "visible"))
            // Defaults have only check1 off. A row click flips the switch, a switch click flips it
            // back, and the last row click leaves each flipped; "visible" is stored when on.
            on(i > 0); s.click(row); on(i == 0); w.performClick(); on(i > 0)
            s.click(row)
        }
        // The spinner stores "5" by default and "All" at position 1.
        assertEquals("5", prefs.getString("stt", ""))
        s.findViewById<Spinner>(R.id.spin).setSelection(1); idle()
        assertEquals("All", prefs.getString("stt", ""))

        s.click(R.id.rowEmail)
        // The email row opens a chooser wrapping ACTION_SEND to a single address.
        val mail = shadowOf(s).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // Sync opens Login; the android10 row is visible and opens ClipboardAndroid10, whose next
        // button finishes it.
        s.click(R.id.sync)
        assertEquals(Login::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.android10).visibility)
        s.click(R.id.android10)
        val a10 = Robolectric.buildActivity(ClipboardAndroid10::class.java, shadowOf(s).nextStartedActivity).setup().get()
        a10.click(R.id.next)
        assertTrue(a10.isFinishing)

        s = Robolectric.buildActivity(Setting::class.java).setup().get()
        // A fresh Setting screen reads back the flipped switches, so only check1 is on, and
        // spinner position 1.
        rows.forEachIndexed { i, (_, sw) -> assertEquals(i == 0, s.findViewById<Switch>(sw).isChecked) }
        assertEquals(1, s.findViewById<Spinner>(R.id.spin).selectedItemPosition)
    }

    @Test fun trash() {
        // Only the first trash item has a tag and an idCopy, so only its row shows a tag.
        offMain { dao.insertTrash(TrashItem("one", "d1", tag = "t1", idCopy = 5)); dao.insertTrash(TrashItem("two", "d2")) }
        fun open() = Robolectric.buildActivity(TrashActivity::class.java).setup().get()
        val t = open()
        val (r1, r2) = rows(t)
        val rv = t.findViewById<RecyclerView>(R.id.list)
        assertEquals(listOf("one", "d1", "t1"), listOf(R.id.tex, R.id.date, R.id.tag).map { text(r1, it) })
        assertEquals(View.GONE, r2.findViewById<View>(R.id.tag).visibility)
        // Undo restores "one" with its tag to the copies.
        r1.findViewById<View>(R.id.undo).performClick()
        waitUntil { rv.adapter!!.itemCount == 1 }
        r2.findViewById<View>(R.id.remove).performClick() // its bound position is now stale
        waitUntil { rv.adapter!!.itemCount == 0 }
        // Reopened with no trash left, the list is empty and the err view shows.
        open().run { assertEquals(listOf<View>(), rows(this)); assertEquals(View.VISIBLE, findViewById<View>(R.id.err).visibility) }
        assertEquals(listOf("one" to "t1"), offMain { dao.getAllCopies().map { it.name to it.tag } })
        assertEquals(0, offMain { dao.getTrashCount() })
    }
}
