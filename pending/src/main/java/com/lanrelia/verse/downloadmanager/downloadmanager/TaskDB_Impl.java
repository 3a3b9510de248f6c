package com.lanrelia.verse.downloadmanager.downloadmanager;

import androidx.room.InvalidationTracker;

import roomdb.DatabaseConfig;
import roomdb.RoomOpenCallback;

import roomutil.DbUtils;
import roomutil.TableSchema;

import sqlite.SqliteDatabase;
import sqlite.SqliteOpenHelper;

import taskdao.TaskDao;
import taskdao.TaskDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TaskDB_Impl extends TaskDB {
  public volatile TaskDao _taskDao;

  @Override
  public SqliteOpenHelper createOpenHelper(final DatabaseConfig configuration) {
    // The 4 passed here is the schema version; changing the Task table needs a new version and a
    // matching identity hash.
    final RoomOpenCallback _openCallback = new RoomOpenCallback(configuration, new RoomOpenCallback.Delegate(4) {
      @Override
      public void createAllTables(final SqliteDatabase _db) {
        // Columns added with DEFAULT '' must keep the same default in onValidateSchema, or
        // validation reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Task` (`taskId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `taskName` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileLength` INTEGER NOT NULL, `resUrl` TEXT NOT NULL, `cachePath` TEXT NOT NULL, `filePath` TEXT NOT NULL, `state` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `action_source` TEXT NOT NULL DEFAULT '', `search_session_id` TEXT NOT NULL DEFAULT '', `trigger_from` TEXT NOT NULL DEFAULT '', `sniff_way` TEXT NOT NULL DEFAULT '', `is_series` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenCallback below; it marks which
        // schema the file was created with.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7b3347deeaf721a914178f87b41e8600')");
      }

      @Override
      public void dropAllTables(final SqliteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Task`");
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          // registered callbacks cannot be dispatched; fail on the first one
          if (_iterator.hasNext()) {
            // Any registered callback makes this throw, so the table is dropped before the
            // failure.
            android.support.v4.media.session.b_2.a(_iterator.next());
            throw null;
          }
        }
      }

      @Override
      public void onCreate(final SqliteDatabase _db) {
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          // registered callbacks cannot be dispatched; fail on the first one
          if (_iterator.hasNext()) {
            android.support.v4.media.session.b_2.a(_iterator.next());
            throw null;
          }
        }
      }

      @Override
      public void onOpen(final SqliteDatabase _db) {
        // The database must be stored and the tracker set up before any callbacks run.
        mDatabase = _db;
        initInvalidationTracker(_db);
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          // registered callbacks cannot be dispatched; fail on the first one
          if (_iterator.hasNext()) {
            android.support.v4.media.session.b_2.a(_iterator.next());
            throw null;
          }
        }
      }

      @Override
      public void onPreMigrate(final SqliteDatabase _db) {
      }

      @Override
      public void onPostMigrate(final SqliteDatabase _db) {
        // Runs after every migration so no stale FTS sync triggers are left behind.
        DbUtils.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenCallback.ValidationResult onValidateSchema(final SqliteDatabase _db) {
        // Each entry must match the CREATE statement exactly in type, NOT NULL flag, primary key
        // position and default, or opening fails with the Expected/Found message.
        final HashMap<String, TableSchema.Column> _columnsTask = new HashMap<String, TableSchema.Column>(16);
        // taskId is the only primary key column, at position 1.
        _columnsTask.put("taskId", new TableSchema.Column("taskId", "INTEGER", true, 1, null, 1));
        _columnsTask.put("userId", new TableSchema.Column("userId", "TEXT", true, 0, null, 1));
        _columnsTask.put("taskName", new TableSchema.Column("taskName", "TEXT", true, 0, null, 1));
        _columnsTask.put("fileName", new TableSchema.Column("fileName", "TEXT", true, 0, null, 1));
        _columnsTask.put("fileLength", new TableSchema.Column("fileLength", "INTEGER", true, 0, null, 1));
        _columnsTask.put("resUrl", new TableSchema.Column("resUrl", "TEXT", true, 0, null, 1));
        _columnsTask.put("cachePath", new TableSchema.Column("cachePath", "TEXT", true, 0, null, 1));
        _columnsTask.put("filePath", new TableSchema.Column("filePath", "TEXT", true, 0, null, 1));
        _columnsTask.put("state", new TableSchema.Column("state", "INTEGER", true, 0, null, 1));
        _columnsTask.put("createTime", new TableSchema.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsTask.put("updateTime", new TableSchema.Column("updateTime", "INTEGER", true, 0, null, 1));
        _columnsTask.put("action_source", new TableSchema.Column("action_source", "TEXT", true, 0, "''", 1));
        _columnsTask.put("search_session_id", new TableSchema.Column("search_session_id", "TEXT", true, 0, "''", 1));
        _columnsTask.put("trigger_from", new TableSchema.Column("trigger_from", "TEXT", true, 0, "''", 1));
        _columnsTask.put("sniff_way", new TableSchema.Column("sniff_way", "TEXT", true, 0, "''", 1));
        _columnsTask.put("is_series", new TableSchema.Column("is_series", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysTask = new HashSet(0);
        final HashSet _indicesTask = new HashSet(0);
        final TableSchema _infoTask = new TableSchema("Task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableSchema _existingTask = TableSchema.read(_db, "Task");
        if (! _infoTask.equals(_existingTask)) {
          // The message names the entity class and prints both schemas to show what differs.
          return new RoomOpenCallback.ValidationResult(false, "Task(com.lanrelia.verse.downloader.idownloadmanager.Task).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        return new RoomOpenCallback.ValidationResult(true, null);
      }
    }, "7b3347deeaf721a914178f87b41e8600", "eed8e27a496634c55e048efaea5e9fc1");
    final SqliteOpenHelper.Configuration _sqliteConfig = SqliteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SqliteOpenHelper _helper = configuration.openHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // "Task" is the only observed table; queries on it trigger invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Task");
  }

  @Override
  public TaskDao getTaskDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock, and the second
    // null check inside it ensures only one TaskDaoImpl is created.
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
    // Returns a new empty list, so no automatic migrations are offered.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TaskDao.class, TaskDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
