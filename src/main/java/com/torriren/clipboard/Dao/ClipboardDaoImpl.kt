/*
 * Implements CopyDao by hand on a RoomDatabase. Every read goes through query, which binds the
 * arguments and passes the open cursor to a reader: int and string take the first column of the
 * first row, while copies and trash map every row by column name. Every write goes through write,
 * which runs one statement inside its own transaction. The int and string readers give null for an
 * empty result or a NULL value, so callers that use !! depend on queries such as count(*), which
 * always return one row.
 */
package com.torriren.clipboard.Dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.TrashItem
import com.torriren.clipboard.model.UserInfo

/**
 * The CopyDao that AppCopyDao_Impl hands out. Each method runs the SQL of its @Query in CopyDao
 * with the arguments bound as parameters; copy.id is CopyItem.timestamp, gim its groupIndex,
 * trash.id is TrashItem.deletedAt, idcopy its idCopy. An id of 0 lets SQLite pick one.
 */
class ClipboardDaoImpl(private val db: RoomDatabase) : CopyDao {

    /**
     * The cursor is closed by use as soon as read returns, so read must copy out everything it
     * needs and cannot hand back the cursor itself.
     */
    private fun <T> query(sql: String, vararg args: Any?, read: (Cursor) -> T): T {
        db.assertNotSuspendingTransaction()
        return db.query(SimpleSQLiteQuery(sql, args)).use(read)
    }

    private fun write(sql: String, vararg args: Any?): Long {
        db.assertNotSuspendingTransaction()
        val statement = db.compileStatement(sql)
        // Arguments bind by position in vararg order, so each call lists them in the order of its
        // placeholders, as getCopiesPage does with limit before offset.
        SimpleSQLiteQuery.bind(statement, args)
        db.beginTransaction()
        try {
            // Any statement whose text starts with insert, in any case and including INSERT OR
            // REPLACE, returns the new rowid; updates and deletes return the number of rows they
            // touched.
            val result = if (sql.trimStart().startsWith("insert", true)) statement.executeInsert()
                else statement.executeUpdateDelete().toLong()
            // Reached only when the statement did not throw; if it threw, for example on an INSERT
            // OR ABORT conflict, endTransaction in finally rolls back and the exception goes on to
            // the caller.
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    /**
     * For example, getLatestIndex on an empty copy table yields null, since max over no rows is
     * NULL.
     */
    private fun int(c: Cursor): Int? = if (c.moveToFirst() && !c.isNull(0)) c.getInt(0) else null

    private fun string(c: Cursor): String? = if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null

    private fun copies(c: Cursor): List<CopyItem> {
        val list = ArrayList<CopyItem>()
        while (c.moveToNext()) {
            // Columns are looked up by name on each row, so the column order of SELECT * does not
            // matter, but a missing column throws.
            val tag = c.getColumnIndexOrThrow("tag")
            list.add(CopyItem(c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("date")),
                c.getInt(c.getColumnIndexOrThrow("type")), if (c.isNull(tag)) null else c.getString(tag),
                c.getInt(c.getColumnIndexOrThrow("gim"))).apply { timestamp = c.getLong(c.getColumnIndexOrThrow("id")) })
        }
        return list
    }

    private fun trash(c: Cursor): List<TrashItem> {
        val list = ArrayList<TrashItem>()
        while (c.moveToNext()) {
            val tag = c.getColumnIndexOrThrow("tag")
            list.add(TrashItem(c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("date")),
                c.getInt(c.getColumnIndexOrThrow("type")), if (c.isNull(tag)) null else c.getString(tag),
                c.getLong(c.getColumnIndexOrThrow("idcopy"))).apply { deletedAt = c.getLong(c.getColumnIndexOrThrow("id")) })
        }
        return list
    }

    override fun getAllCopies() = query("SELECT * FROM copy order by id asc", read = ::copies)
    override fun getCopyTotal() = query("SELECT count(*) FROM copy", read = ::int)
    override fun deleteCopy(id: Long?) { write("delete FROM copy where id = ?", id) }
    /**
     * type and gim are written as 0, so a copy added here starts unpinned, and tag is left to its
     * column default.
     */
    override fun insertCopy(id: Long?, name: String?, date: String?) { write("insert into copy (id, name, date, type, gim) values (?, ?, ?, 0, 0)", id, name, date) }
    override fun deleteAllCopies() { write("delete FROM copy") }
    override fun deleteUnpinned() { write("delete FROM copy Where gim = 0") }
    override fun getPinnedCopies() = query("SELECT * FROM copy where gim = 1 ORDER BY id ASC", read = ::copies)
    override fun getCopyCount() = query("select Count(*) from copy", read = ::int)
    override fun getLastCopy() = query("SELECT * FROM copy order by id desc Limit (1)", read = ::string)
    override fun removeCopy(id: Long?) { write("Delete FROM copy Where id = ?", id) }
    override fun getRecentCopies() = query("SELECT * From copy ORDER by id desc limit 5", read = ::copies)
    override fun getCopyNameById(id: Int?) = query("select cp.name from copy cp where cp.id = ?", id, read = ::string)
    override fun getLatestIndex() = query("select max(cp.id) from copy cp", read = ::int)
    override fun getCopyTagName(id: Int?) = query("select cp.tag from copy cp where cp.id = ?", id, read = ::string)
    override fun insertUser(user: UserInfo) { write("INSERT OR ABORT INTO user (id, name) VALUES (nullif(?, 0), ?)", user.userId, user.name) }
    override fun clearUser() { write("delete FROM user") }
    override fun clearCopies() { write("delete FROM copy") }
    override fun updateCopy(copy: CopyItem) {
        // INSERT OR REPLACE replaces a row with the same id whole, so all six columns come from
        // copy; a timestamp of 0 becomes NULL through nullif, and SQLite then assigns the id.
        write("INSERT OR REPLACE INTO copy (id, name, date, type, tag, gim) VALUES (nullif(?, 0), ?, ?, ?, ?, ?)",
            copy.timestamp, copy.name, copy.date, copy.type, copy.tag, copy.groupIndex)
    }
    override fun getCopyTagById(id: Long?) = query("select tag from copy cp where cp.id = ?", id, read = ::string)
    /**
     * first() throws NoSuchElementException when no row has that id, so callers get an error
     * rather than null.
     */
    override fun getCopyById(id: Long) = query("select * from copy Where id = ?", id) { copies(it).first() }
    override fun updateCopyFlag(id: Long?, flag: Int?) { write("update copy set gim = ? where id = ?", flag, id) }
    /**
     * Offset 20 and limit 10 return the 21st to 30th rows by ascending id.
     */
    override fun getCopiesPage(offset: Int, limit: Int) = query("select * from copy order by id asc limit ? offset ?", limit, offset, read = ::copies)
    override fun countByTag(tag: String?) = query("select count(*) from copy where tag = ?", tag, read = ::int)
    override fun updateCopyTag(id: Long?, tag: String?) { write("update copy set tag = ? where id = ?", tag, id) }
    override fun deleteByTag(tag: String?) { write("delete from copy where tag = ?", tag) }
    override fun getTrashCount() = query("select count(*) from trash", read = ::int)
    override fun removeTrash(id: Long?) { write("delete from trash where id = ?", id) }
    override fun clearTrash() { write("delete from trash") }
    override fun insertTrash(item: TrashItem) {
        // A duplicate id makes INSERT OR ABORT throw, and write rolls the insert back.
        write("INSERT OR ABORT INTO trash (id, name, date, type, tag, idcopy) VALUES (nullif(?, 0), ?, ?, ?, ?, ?)",
            item.deletedAt, item.name, item.date, item.type, item.tag, item.idCopy)
    }
    override fun getTrashItems() = query("select * from trash order by id Asc limit 50 ", read = ::trash)
    override fun escapeText(text: String?) = query("select ?", text, read = ::string)
    /**
     * Both limits come from the first user row; with no user row the result is null.
     */
    override fun getTrashLimit() = query("select maxtrashitem from user limit 1", read = ::int)
    override fun getCopyLimit() = query("select storeitems from user limit 1", read = ::int)
    override fun getTrashTotal() = query("select count(*) from trash", read = ::int)
    override fun deleteTrash(id: Long?) { write("delete from trash where id = ?", id) }
    override fun countUsers() = query("select count(*) from user", read = ::int)
    override fun getEmail() = query("select name from user limit 1", read = ::string)
    override fun countByName(name: String?) = query("select count(*) from copy where name = ?", name, read = ::int)
    override fun getTagByName(name: String?) = query("select tag from copy where name = ? limit 1", name, read = ::string)
    override fun deleteByName(name: String?) { write("delete from copy where name = ?", name) }
}
