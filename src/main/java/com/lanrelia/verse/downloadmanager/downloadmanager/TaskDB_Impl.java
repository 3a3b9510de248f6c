/*
 * Room database for one Task table at schema version 4. createOpenHelper builds a RoomOpenHelper
 * delegate that creates, drops, validates and opens the schema, then passes it to the configured
 * SQLite helper factory. On open it stores the database and starts the invalidation tracker, which
 * watches Task. The TaskDao is built lazily, once, and shared; clearAllTables empties Task inside
 * a transaction away from the main thread. No auto-migrations are declared, and the DAO's required
 * type converters are reported per DAO class.
 */
package com.lanrelia.verse.downloadmanager.downloadmanager;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import downloadtask.TaskDao;
import downloadtask.TaskDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TaskDB_Impl extends TaskDB {
  /**
   * volatile so the unlocked read in getTaskDao sees a fully built instance published by another
   * thread.
   */
  public volatile TaskDao _taskDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // 4 is the schema version Room compares with the stored one to decide whether a migration is
    // needed.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // The columns declared with DEFAULT '' (action_source through sniff_way) must keep the
        // same defaults as in onValidateSchema, or validation of a newly created file fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Task` (`taskId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `taskName` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileLength` INTEGER NOT NULL, `resUrl` TEXT NOT NULL, `cachePath` TEXT NOT NULL, `filePath` TEXT NOT NULL, `state` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `action_source` TEXT NOT NULL DEFAULT '', `search_session_id` TEXT NOT NULL DEFAULT '', `trigger_from` TEXT NOT NULL DEFAULT '', `sniff_way` TEXT NOT NULL DEFAULT '', `is_series` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below; it marks which
        // schema the file was created with.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7b3347deeaf721a914178f87b41e8600')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Only Task is dropped; room_master_table stays and is rewritten when the tables are
        // created again.
        _db.execSQL("DROP TABLE IF EXISTS `Task`");
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          // Each registered callback hears of the destructive migration, after the drop.
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          // Each registered callback hears of the creation.
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before callbacks run, so both can
        // use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          // Each registered callback hears of the opening.
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
        // After a migration, DBUtil drops any FTS sync triggers found in the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Expected schema, built column by column: each Column gives name, SQL type, not-null
        // flag, primary-key position (1 for taskId, 0 for all others), default text and a final
        // flag.
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(16);
        _columnsTask.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 1, null, 1));
        _columnsTask.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsTask.put("taskName", new TableInfo.Column("taskName", "TEXT", true, 0, null, 1));
        _columnsTask.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
        _columnsTask.put("fileLength", new TableInfo.Column("fileLength", "INTEGER", true, 0, null, 1));
        _columnsTask.put("resUrl", new TableInfo.Column("resUrl", "TEXT", true, 0, null, 1));
        _columnsTask.put("cachePath", new TableInfo.Column("cachePath", "TEXT", true, 0, null, 1));
        _columnsTask.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, 1));
        _columnsTask.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
        _columnsTask.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsTask.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        _columnsTask.put("action_source", new TableInfo.Column("action_source", "TEXT", true, 0, "''", 1));
        _columnsTask.put("search_session_id", new TableInfo.Column("search_session_id", "TEXT", true, 0, "''", 1));
        _columnsTask.put("trigger_from", new TableInfo.Column("trigger_from", "TEXT", true, 0, "''", 1));
        _columnsTask.put("sniff_way", new TableInfo.Column("sniff_way", "TEXT", true, 0, "''", 1));
        _columnsTask.put("is_series", new TableInfo.Column("is_series", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected, so an index on Task added in SQL alone would
        // make validation fail.
        final HashSet _foreignKeysTask = new HashSet(0);
        final HashSet _indicesTask = new HashSet(0);
        final TableInfo _infoTask = new TableInfo("Task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableInfo _existingTask = TableInfo.read(_db, "Task");
        // TableInfo.equals compares the expected table with the one read from the file; on a
        // mismatch the message lists both, and Room refuses to open the database.
        if (! _infoTask.equals(_existingTask)) {
          return new RoomOpenHelper.ValidationResult(false, "Task(com.lanrelia.verse.downloader.idownloadmanager.Task).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7b3347deeaf721a914178f87b41e8600", "eed8e27a496634c55e048efaea5e9fc1");
    // The delegate above is the open callback, so every create, upgrade and open of this file
    // passes through it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // The check throws on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits only if execSQL returns normally; endTransaction in finally ends the
      // transaction either way, leaving Task unchanged when the delete fails.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Task`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: Task has no FTS shadow tables and no views depend on it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Task");
  }

  @Override
  public TaskDao getTaskDao() {
    // The fast path skips the lock once the DAO exists; the re-check inside the lock stops two
    // threads from each building one.
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDaoImpl(this);
        }
        return _taskDao;
      }
    }
  }

  @Override
  public List getAutoMigrations(
      final Map autoMigrationSpecs) {
    // No auto-migrations are defined, so the spec map is never read.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Reports the converter classes TaskDaoImpl requires, keyed by the DAO interface, so Room can
    // check they were supplied.
    _typeConvertersMap.put(TaskDao.class, TaskDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
