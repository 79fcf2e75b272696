/*
 * Room query interface over the copy, user and trash tables, reached through AppCopyDao.copyDao.
 * In the copy table the gim column is 0 or 1: insertCopy writes 0, updateCopyFlag changes it,
 * deleteUnpinned keeps only rows with 1, and getPinnedCopies returns those rows. Settings such as
 * the trash and copy limits, along with the email, are read from the first user row, so those
 * reads return null until a user row exists. Trash reads return at most the 50 oldest ids.
 */
package com.torriren.clipboard.Dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.TrashItem
import com.torriren.clipboard.model.UserInfo

@Dao
interface CopyDao {
    /**
     * Ascending id is insertion order, so the oldest copy comes first.
     */
    @Query("SELECT * FROM copy order by id asc")
    fun getAllCopies(): List<CopyItem>

    /**
     * Counts every row; on an empty table it returns 0 rather than null.
     */
    @Query("SELECT count(*) FROM copy")
    fun getCopyTotal(): Int?

    @Query("delete FROM copy where id = :id")
    fun deleteCopy(id: Long?)
    /**
     * Writes id, name and date with type and gim 0; tag stays null.
     */
    @Query("insert into copy (id, name, date, type, gim) values (:id, :name, :date, 0, 0)")
    fun insertCopy(id: Long?, name: String?, date: String?)

    @Query("delete FROM copy")
    fun deleteAllCopies()
    /**
     * Keeps only rows whose gim is 1.
     */
    @Query("delete FROM copy Where gim = 0")
    fun deleteUnpinned()
    @Query("SELECT * FROM copy where gim = 1 ORDER BY id ASC")
    fun getPinnedCopies(): List<CopyItem>

    @Query("select Count(*) from copy")
    fun getCopyCount(): Int?
    @Query("SELECT * FROM copy order by id desc Limit (1)")
    fun getLastCopy() : String?

    @Query("Delete FROM copy Where id = :id")
    fun removeCopy(id: Long?)
    /**
     * The five highest ids, newest first.
     */
    @Query("SELECT * From copy ORDER by id desc limit 5")
    fun getRecentCopies(): List<CopyItem>
    /**
     * Returns null when no row has that id.
     */
    @Query("select cp.name from copy cp where cp.id = :id")
    fun getCopyNameById(id: Int?) : String?

    @Query("select max(cp.id) from copy cp")
    fun getLatestIndex() : Int?
    @Query("select cp.tag from copy cp where cp.id = :id")
    fun getCopyTagName(id: Int?) : String?


    @Insert
    fun insertUser(user: UserInfo)

    /**
     * Removes every user row, so the limit and email reads afterwards return null.
     */
    @Query("delete FROM user")
    fun clearUser()

    @Query("delete FROM copy")
    fun  clearCopies()
    /**
     * A CopyItem whose primary key already exists replaces that row; otherwise it is inserted as a
     * new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateCopy(copy: CopyItem)
    @Query("select tag from copy cp where cp.id = :id")
    fun getCopyTagById(id: Long?) : String?

    @Query("select * from copy Where id = :id")
    fun getCopyById(id: Long) : CopyItem

    /**
     * Sets gim for one row; flag 1 keeps the row through deleteUnpinned, and flag 0 lets it be
     * removed.
     */
    @Query("update copy set gim = :flag where id = :id")
    fun updateCopyFlag(id: Long?, flag: Int?)

    /**
     * Example: offset 20 and limit 10 return the 21st to 30th rows by ascending id.
     */
    @Query("select * from copy order by id asc limit :limit offset :offset")
    fun getCopiesPage(offset: Int, limit: Int): List<CopyItem>

    /**
     * In SQL, tag = NULL is never true, so a null tag counts 0 rows, and deleteByTag with null
     * removes nothing.
     */
    @Query("select count(*) from copy where tag = :tag")
    fun countByTag(tag: String?): Int?



    @Query("update copy set tag = :tag where id = :id")
    fun updateCopyTag(id: Long?, tag: String?)

    @Query("delete from copy where tag = :tag")
    fun deleteByTag(tag: String?)

    @Query("select count(*) from trash")
    fun getTrashCount(): Int?

    @Query("delete from trash where id = :id")
    fun removeTrash(id: Long?)

    @Query("delete from trash")
    fun clearTrash()

    @Insert
    fun insertTrash(item: TrashItem)

    /**
     * Only the 50 smallest ids are returned; rows beyond those are still counted by getTrashCount.
     */
    @Query("select * from trash order by id Asc limit 50 ")
    fun getTrashItems() : List<TrashItem>
    /**
     * SQLite returns the bound parameter unchanged, so the string goes through the database and
     * back as is.
     */
    @Query("select :text")
    fun escapeText(text: String?): String?
    @Query("select maxtrashitem from user limit 1")
    fun getTrashLimit() : Int?
    @Query("select storeitems from user limit 1")
    fun getCopyLimit() : Int?

    @Query("select count(*) from trash")
    fun getTrashTotal(): Int?

    @Query("select count(*) from user")
    fun countUsers(): Int?

    /**
     * The signed-in account's email, kept as the name of the user row.
     */
    @Query("select name from user limit 1")
    fun getEmail(): String?

    @Query("select count(*) from copy where name = :name")
    fun countByName(name: String?): Int?

    @Query("select tag from copy where name = :name limit 1")
    fun getTagByName(name: String?): String?

    @Query("delete from copy where name = :name")
    fun deleteByName(name: String?)
    @Query("delete from trash where id = :id")
    fun deleteTrash(id: Long?)
}
