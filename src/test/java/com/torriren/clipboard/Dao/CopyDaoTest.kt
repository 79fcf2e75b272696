package com.torriren.clipboard.Dao

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.recyclerview.widget.RecyclerView
import com.torriren.clipboard.CopyScreen.CopyActivity
import com.torriren.clipboard.R
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.TrashItem
import com.torriren.clipboard.offMain
import com.torriren.clipboard.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CopyDaoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = AppCopyDao.getDatabase(app).copyDao
    private fun List<CopyItem>.names() = map { it.name }

    @Before fun reset() = AppCopyDao.clearInstance()

    @Test fun processTextReplacesSameTextKeepingTag() {
        offMain { dao.updateCopy(CopyItem("hi", "d", tag = "work")); dao.updateCopy(CopyItem("b", "d", tag = "work")) }
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "hi")
        val screen = Robolectric.buildActivity(CopyActivity::class.java, intent).setup().get()
        waitUntil { screen.findViewById<RecyclerView>(R.id.list).adapter != null }
        val all = offMain { dao.getAllCopies() }
        assertEquals(listOf("b", "hi"), all.names())
        assertEquals(listOf("work", "work"), all.map { it.tag })
    }

    @Test fun opensVersion1File() {
        val file = app.getDatabasePath("cp").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE copy(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, date TEXT NOT NULL, type INTEGER NOT NULL)")
            execSQL("INSERT INTO copy(name, date, type) VALUES ('old', 'd', 2)")
            execSQL("PRAGMA user_version = 1")
            close()
        }
        val old = offMain { dao.getAllCopies() }.single()
        assertEquals(listOf("old", "d", 2, null, 0), listOf(old.name, old.date, old.type, old.tag, old.groupIndex))
        assertEquals(listOf(0, 0), offMain { listOf(dao.getTrashTotal(), dao.countAll()) })
    }

    @Test fun unpinnedDeleteAndPaging() = offMain {
        for (i in 1..5) dao.updateCopy(CopyItem("t$i", "d", groupIndex = if (i == 4) 1 else 0))
        dao.updateCopyFlag(dao.getAllCopies()[1].timestamp, 1)
        assertEquals(listOf("t3", "t4"), dao.getCopiesPage(2, 2).names())
        assertEquals(listOf("t5"), dao.getCopiesPage(4, 10).names())
        dao.deleteUnpinned()
        assertEquals(listOf("t2", "t4"), dao.getAllCopies().names())
    }

    @Test fun trashRoundTrip() = offMain {
        dao.insertTrash(TrashItem("x", "d", 1, "tag", 7))
        val item = dao.getTrashItems().single()
        assertEquals(listOf("x", "tag", 7L), listOf(item.name, item.tag, item.idCopy))
        dao.deleteTrash(item.deletedAt)
        assertEquals(0, dao.getTrashItems().size)
    }
}
