package com.torriren.clipboard.Dao;

import androidx.room.k;
import androidx.room.r.e_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppCopyDao_Impl extends AppCopyDao {
  private volatile CopyDao userDao;

  @Override
  protected a.o.a.c_2 f(androidx.room.a_2 config) {
    final androidx.room.k _openCallback = new k(config, new k.a_2(6) {
      @Override
      public void a(a.o.a.b_2 _db) {
        // These column definitions must agree with the expected columns built in g(), or
        // validation reports a mismatch for that table.
        _db.l("CREATE TABLE IF NOT EXISTS `copy` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `date` TEXT NOT NULL, `type` INTEGER NOT NULL, `tag` TEXT, `gim` INTEGER NOT NULL)");
        _db.l("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        _db.l("CREATE TABLE IF NOT EXISTS `trash` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `date` TEXT NOT NULL, `type` INTEGER NOT NULL, `tag` TEXT, `idcopy` INTEGER NOT NULL)");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash is the first string passed to the constructor below; keep the two
        // identical whenever the schema changes.
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '487b37a716c2f6eefba0faa9ace50d7b')");
      }

      @Override
      public void b(a.o.a.b_2 _db) {
        // Drops only the three app tables; room_master_table is left in place.
        _db.l("DROP TABLE IF EXISTS `copy`");
        _db.l("DROP TABLE IF EXISTS `user`");
        _db.l("DROP TABLE IF EXISTS `trash`");
        // Entries in g are run in list order after the tables are dropped.
        if (AppCopyDao_Impl.this.g != null) {
          int _size = AppCopyDao_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppCopyDao_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(a.o.a.b_2 _db) {
        if (AppCopyDao_Impl.this.g != null) {
          int _size = AppCopyDao_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppCopyDao_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(a.o.a.b_2 _db) {
        AppCopyDao_Impl.this.a_5 = _db;
        AppCopyDao_Impl.this.m(_db);
        if (AppCopyDao_Impl.this.g != null) {
          int _size = AppCopyDao_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppCopyDao_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(a.o.a.b_2 _db) {
      }

      @Override
      public void f(a.o.a.b_2 _db) {
        androidx.room.r.c_2.a(_db);
      }

      @Override
      protected k.b_2 g(a.o.a.b_2 _db) {
        // Capacity equals the column count: six here, two for user, six for trash.
        final HashMap<String, e_2.a_2> _columnsCopy = new HashMap<String, e_2.a_2>(6);
        _columnsCopy.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsCopy.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsCopy.put("date", new e_2.a_2("date", "TEXT", true, 0, null, 1));
        _columnsCopy.put("type", new e_2.a_2("type", "INTEGER", true, 0, null, 1));
        // tag is the only nullable column, matching the CREATE statement, which has no NOT NULL
        // for it.
        _columnsCopy.put("tag", new e_2.a_2("tag", "TEXT", false, 0, null, 1));
        _columnsCopy.put("gim", new e_2.a_2("gim", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.b_2> _foreignKeysCopy = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesCopy = new HashSet<e_2.d_2>(0);
        final e_2 _infoCopy = new e_2("copy", _columnsCopy, _foreignKeysCopy, _indicesCopy);
        final e_2 _existingCopy = e_2.a(_db, "copy");
        // Returns on the first mismatching table, so later tables are not checked and the message
        // names only this one.
        if (!_infoCopy.equals(_existingCopy)) {
          return new k.b_2(false, "copy(com.torriren.clipboard.Data.Copy).\n"
                  + " Expected:\n" + _infoCopy + "\n"
                  + " Found:\n" + _existingCopy);
        }
        final HashMap<String, e_2.a_2> _columnsUser = new HashMap<String, e_2.a_2>(2);
        _columnsUser.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsUser.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        final HashSet<e_2.b_2> _foreignKeysUser = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesUser = new HashSet<e_2.d_2>(0);
        final e_2 _infoUser = new e_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final e_2 _existingUser = e_2.a(_db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new k.b_2(false, "user(com.torriren.clipboard.Data.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, e_2.a_2> _columnsTrash = new HashMap<String, e_2.a_2>(6);
        _columnsTrash.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTrash.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsTrash.put("date", new e_2.a_2("date", "TEXT", true, 0, null, 1));
        _columnsTrash.put("type", new e_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsTrash.put("tag", new e_2.a_2("tag", "TEXT", false, 0, null, 1));
        // trash has idcopy where copy has gim; both are non-null INTEGER.
        _columnsTrash.put("idcopy", new e_2.a_2("idcopy", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.b_2> _foreignKeysTrash = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesTrash = new HashSet<e_2.d_2>(0);
        final e_2 _infoTrash = new e_2("trash", _columnsTrash, _foreignKeysTrash, _indicesTrash);
        final e_2 _existingTrash = e_2.a(_db, "trash");
        if (!_infoTrash.equals(_existingTrash)) {
          return new k.b_2(false, "trash(com.torriren.clipboard.Data.Trash).\n"
                  + " Expected:\n" + _infoTrash + "\n"
                  + " Found:\n" + _existingTrash);
        }
        // Reached only when all three tables match.
        return new k.b_2(true, null);
      }
    }, "487b37a716c2f6eefba0faa9ace50d7b", "abaa00fe7b90e024ba49033bd91f4beb");
    final a.o.a.c_2.b_2.a_2 _sqliteConfigBuilder = a.o.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final a.o.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final a.o.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.f_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These table names must match the tables created above.
    return new androidx.room.f_2(this, _shadowTablesMap, _viewTables, "copy","user","trash");
  }

  @Override
  public CopyDao getCopyDao() {
    // Double-checked locking: the volatile field makes a fully built instance visible to other
    // threads, and the second check under the lock stops two threads from each creating one.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new ClipboardDaoImpl(this);
        }
        return userDao;
      }
    }
  }
}
