/*
 * Room database at schema version 6 holding the copy, user and trash tables. getDatabase builds
 * one instance over the file "cp" on first call and returns that cached instance afterwards, and
 * clearInstance drops the cache so the next call builds a new one. On upgrade Room runs the
 * registered migrations in sequence; a device at version 3, for example, runs migration3_4, then
 * migration4_5, then migration5_6.
 */
package com.torriren.clipboard.Dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.TrashItem
import com.torriren.clipboard.model.UserInfo

@Database(version = 6, entities = [CopyItem::class, UserInfo::class, TrashItem::class])
abstract class AppCopyDao : RoomDatabase() {
    /**
     * Room generates the implementation; every query in the app goes through this one accessor.
     */
    abstract val copyDao: CopyDao

    companion object {
        private var INSTANCE: AppCopyDao? = null
        val migration1_2: Migration = object : Migration(1, 2) {
            // Makes no schema change; it exists so that Room has a path from version 1 to 2
            // instead of failing to open an old file.
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }
        val migration2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE user (id INTEGER NOT NULL, name TEXT NOT NULL, PRIMARY KEY(id))")
            }
        }

        val migration3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE copy ADD tag TEXT")
            }
        }
        val migration4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The columns and constraints must match what Room expects for TrashItem, or
                // Room's schema check after migrating rejects the database.
                database.execSQL("CREATE TABLE IF NOT EXISTS `trash` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `date` TEXT NOT NULL, `type` INTEGER NOT NULL, `tag` TEXT, `idcopy` INTEGER NOT NULL)")
            }
        }
        val migration5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite only allows adding a NOT NULL column when it has a default, so every
                // existing copy row gets gim 0.
                database.execSQL("ALTER TABLE copy ADD `gim` INTEGER DEFAULT 0 not null")
            }
        }
        fun getDatabase(context: Context) : AppCopyDao{
            if (INSTANCE == null) {
                // applicationContext keeps the cached database from holding a reference to an
                // Activity or receiver context.
                INSTANCE = Room.databaseBuilder(context.applicationContext, AppCopyDao::class.java, "cp")
                    .addMigrations(migration1_2, migration2_3, migration3_4, migration4_5, migration5_6)
                    .build()
            }
            return INSTANCE as AppCopyDao
        }
        fun clearInstance() {
            INSTANCE = null
        }
    }
}
