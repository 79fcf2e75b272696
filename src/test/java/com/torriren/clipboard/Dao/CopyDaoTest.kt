/*
 * Robolectric tests of the clip database through AppCopyDao's copyDao: re-storing processed text,
 * opening an older schema file, paging, deleting unpinned clips and the trash table. Each test
 * calls clearInstance first so getDatabase builds a fresh instance. DAO calls run through offMain.
 */
package com.torriren.clipboard.Dao

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.recyclerview.widget.RecyclerView
import com.torriren.clipboard.*
import com.torriren.clipboard.CopyScreen.CopyActivity
import com.torriren.clipboard.model.*
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class CopyDaoTest {
    private val app = RuntimeEnvironment.getApplication()
    // A getter, so each use follows the instance built after clearInstance.
    private val dao get() = AppCopyDao.getDatabase(app).copyDao
    private fun List<CopyItem>.names() = map { it.name }

    @Before fun reset() = AppCopyDao.clearInstance()

    @Test fun processTextReplacesSameTextKeepingTag() {
        // Processing "hi" stores it again as the newest clip, after "b", and its "work" tag stays;
        // the assertion joins names, then tags.
        offMain { dao.updateCopy(CopyItem("hi", "d", tag = "work")); dao.updateCopy(CopyItem("b", "d", tag = "work")) }
        val i = Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "hi")
        val screen = Robolectric.buildActivity(CopyActivity::class.java, i).setup().get()
        waitUntil { screen.findViewById<RecyclerView>(R.id.list).adapter != null }
        val all = offMain { dao.getAllCopies() }
        assertEquals(listOf("b", "hi", "work", "work"), all.names() + all.map { it.tag })
    }

    @Test fun opensVersion1File() {
        // Writes a database file with user_version 1 and only the id, name, date and type columns
        // before the DAO opens it. The old row must come through with a null tag, groupIndex 0,
        // and empty trash and user tables.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("cp").apply { parentFile!!.mkdirs() }, null).apply {
            execSQL("CREATE TABLE copy(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, date TEXT NOT NULL, type INTEGER NOT NULL)")
            execSQL("INSERT INTO copy(name, date, type) VALUES ('old', 'd', 2)")
            execSQL("PRAGMA user_version = 1")
            close()
        }
        val c = offMain { dao.getAllCopies() }.single()
        assertEquals(listOf("old", "d", 2, null, 0, 0, 0), listOf(c.name, c.date, c.type, c.tag, c.groupIndex,
            offMain { dao.getTrashTotal() }, offMain { dao.countUsers() }))
    }

    @Test fun unpinnedDeleteAndPaging() = offMain {
        // Five clips, t4 with groupIndex 1, and t6 added through insertCopy; the flag goes on t2,
        // the second row of getAllCopies.
        for (i in 1..5) dao.updateCopy(CopyItem("t$i", "d", groupIndex = if (i == 4) 1 else 0))
        dao.insertCopy(null, "t6", "d")
        dao.updateCopyFlag(dao.getAllCopies()[1].timestamp, 1)
        // getCopiesPage(2, 2) gives t3 and t4 and getCopiesPage(4, 9) gives t5 and t6, which reads
        // as an offset then a count. deleteUnpinned then keeps just the flagged t2 and the grouped
        // t4.
        assertEquals(listOf("t3", "t4", "t5", "t6"), dao.getCopiesPage(2, 2).names() + dao.getCopiesPage(4, 9).names())
        dao.deleteUnpinned()
        assertEquals(listOf("t2", "t4"), dao.getAllCopies().names())
    }

    @Test fun trashRoundTrip() = offMain {
        // Trash keeps the name, tag and idCopy, and deleteTrash finds the row by its deletedAt.
        dao.insertTrash(TrashItem("x", "d", 1, "tag", 7))
        val t = dao.getTrashItems().single()
        assertEquals(listOf("x", "tag", 7L), listOf(t.name, t.tag, t.idCopy))
        dao.deleteTrash(t.deletedAt)
        assertEquals(0, dao.getTrashItems().size)
    }
}
