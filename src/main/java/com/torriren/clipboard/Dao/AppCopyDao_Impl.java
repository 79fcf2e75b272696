/*
 * Builds and maintains a database with three tables, copy, user and trash, at schema version 6.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and opens the
 * schema and passes each lifecycle event to the registered callbacks. createInvalidationTracker
 * watches the same three tables, clearAllTables empties them in one transaction, and getCopyDao
 * lazily hands out one CopyDao bound to this database.
 */
package com.torriren.clipboard.Dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppCopyDao_Impl extends AppCopyDao {
  /**
   * The field is volatile so that a value published inside the synchronized block in getCopyDao is
   * seen by threads that read it without taking the lock.
   */
  private volatile CopyDao _copyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 6 given to the delegate is the schema version; the two strings after the delegate are
    // the identity hashes RoomOpenHelper checks when an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must agree with the expected columns built in onValidateSchema(), or
        // validation reports a mismatch for that table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `copy` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `date` TEXT NOT NULL, `type` INTEGER NOT NULL, `tag` TEXT, `gim` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trash` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `date` TEXT NOT NULL, `type` INTEGER NOT NULL, `tag` TEXT, `idcopy` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The value stored here is the same string passed as the first hash argument to
        // RoomOpenHelper, so the two must change together or an opened database will not match.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '487b37a716c2f6eefba0faa9ace50d7b')");
      }

      // Only the three app tables are dropped; room_master_table is left in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `copy`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `trash`");
        // Entries in mCallbacks are run in list order after the tables are dropped.
        if (AppCopyDao_Impl.this.mCallbacks != null) {
          int _size = AppCopyDao_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppCopyDao_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file and passes the event to each registered callback
      // in list order, doing nothing when mCallbacks is null.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppCopyDao_Impl.this.mCallbacks != null) {
          int _size = AppCopyDao_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppCopyDao_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts and before any callback runs, so
        // both can already use the open database.
        AppCopyDao_Impl.this.mDatabase = _db;
        AppCopyDao_Impl.this.internalInitInvalidationTracker(_db);
        if (AppCopyDao_Impl.this.mCallbacks != null) {
          int _size = AppCopyDao_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppCopyDao_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Removes any FTS sync triggers before migration steps run; onPostMigrate adds nothing back.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the tables in the order copy, user, trash and returns at the first mismatch with a
      // message showing expected versus found; only when all three match does it return a passing
      // result.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCopy = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, SQL type, not-null flag, primary-key position (1 for id, 0
        // otherwise), default value and origin; tag is the only column with not-null false,
        // matching its bare TEXT definition.
        _columnsCopy.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCopy.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCopy.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsCopy.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsCopy.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
        _columnsCopy.put("gim", new TableInfo.Column("gim", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCopy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCopy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCopy = new TableInfo("copy", _columnsCopy, _foreignKeysCopy, _indicesCopy);
        // Reads the live table's columns, foreign keys and indices; a missing table or any extra
        // column makes equals fail.
        final TableInfo _existingCopy = TableInfo.read(_db, "copy");
        if (!_infoCopy.equals(_existingCopy)) {
          return new RoomOpenHelper.ValidationResult(false, "copy(com.torriren.clipboard.Data.Copy).\n"
                  + " Expected:\n" + _infoCopy + "\n"
                  + " Found:\n" + _existingCopy);
        }
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(2);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.torriren.clipboard.Data.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsTrash = new HashMap<String, TableInfo.Column>(6);
        _columnsTrash.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTrash.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTrash.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsTrash.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsTrash.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
        _columnsTrash.put("idcopy", new TableInfo.Column("idcopy", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrash = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrash = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrash = new TableInfo("trash", _columnsTrash, _foreignKeysTrash, _indicesTrash);
        final TableInfo _existingTrash = TableInfo.read(_db, "trash");
        if (!_infoTrash.equals(_existingTrash)) {
          return new RoomOpenHelper.ValidationResult(false, "trash(com.torriren.clipboard.Data.Trash).\n"
                  + " Expected:\n" + _infoTrash + "\n"
                  + " Found:\n" + _existingTrash);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "487b37a716c2f6eefba0faa9ace50d7b", "abaa00fe7b90e024ba49033bd91f4beb");
    // The helper is given the configured database name and the callback above, while the concrete
    // helper comes from the factory in config.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names passed here must match the created tables so that writes to each one notify
    // observers; no shadow tables or views exist, so both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "copy","user","trash");
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread because the deletes, the checkpoint and VACUUM all block on
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so if one statement throws, none of the tables is
      // left emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `copy`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `trash`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction even when a delete failed; a full WAL checkpoint moves logged
      // pages into the main file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction
      // opened by the caller is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CopyDao getCopyDao() {
    // Once the DAO exists this path takes no lock; the second null check inside the lock stops two
    // threads that both saw null from creating two instances.
    if (_copyDao != null) {
      return _copyDao;
    } else {
      synchronized(this) {
        if(_copyDao == null) {
          _copyDao = new ClipboardDaoImpl(this);
        }
        return _copyDao;
      }
    }
  }
}
