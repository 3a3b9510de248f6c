package downloadtask;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanrelia.verse.downloadmanager.downloadmanager.FsTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TaskDao over the Task table, in the form of Room's generated code.
 */
public final class TaskDaoImpl implements TaskDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<FsTask> __insertionAdapterOfFsTask;
  private final EntityDeletionOrUpdateAdapter<FsTask> __updateAdapterOfFsTask;

  public TaskDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFsTask = new EntityInsertionAdapter<FsTask>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an unset id of 0 into NULL so SQLite assigns one; OR ABORT fails the
        // statement on a duplicate id.
        return "INSERT OR ABORT INTO `Task` (`taskId`,`userId`,`taskName`,`fileName`,`fileLength`,`resUrl`,`cachePath`,`filePath`,`state`,`createTime`,`updateTime`,`action_source`,`search_session_id`,`trigger_from`,`sniff_way`,`is_series`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FsTask entity) {
        bindColumns(stmt, entity);
      }
    };
    this.__updateAdapterOfFsTask = new EntityDeletionOrUpdateAdapter<FsTask>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites every column, taskId included, on the row matched by the id bound as parameter
        // 17.
        return "UPDATE OR ABORT `Task` SET `taskId` = ?,`userId` = ?,`taskName` = ?,`fileName` = ?,`fileLength` = ?,`resUrl` = ?,`cachePath` = ?,`filePath` = ?,`state` = ?,`createTime` = ?,`updateTime` = ?,`action_source` = ?,`search_session_id` = ?,`trigger_from` = ?,`sniff_way` = ?,`is_series` = ? WHERE `taskId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FsTask entity) {
        bindColumns(stmt, entity);
        // Parameter 17 is the WHERE taskId; 1 to 16 are the SET values, in the same order as the
        // insert columns.
        stmt.bindLong(17, entity.taskId);
      }
    };
  }

  /**
   * Binds the 16 columns in table order; insert and update share this, so positions must match
   * both column lists.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, FsTask entity) {
    stmt.bindLong(1, entity.taskId);
    stmt.bindString(2, entity.userId);
    stmt.bindString(3, entity.taskName);
    stmt.bindString(4, entity.fileName);
    stmt.bindLong(5, entity.fileLength);
    stmt.bindString(6, entity.resUrl);
    stmt.bindString(7, entity.cachePath);
    stmt.bindString(8, entity.filePath);
    stmt.bindLong(9, entity.state);
    stmt.bindLong(10, entity.createTime);
    stmt.bindLong(11, entity.updateTime);
    stmt.bindString(12, entity.actionSource);
    stmt.bindString(13, entity.searchSessionId);
    stmt.bindString(14, entity.triggerFrom);
    stmt.bindString(15, entity.sniffWay);
    // Stored as 1 or 0; getAll reads any non-zero value as true.
    stmt.bindLong(16, entity.isSeries ? 1 : 0);
  }

  @Override
  public long insert(final FsTask task) {
    // A blocking call; Room asserts it is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // endTransaction in finally rolls the write back unless setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      // The new row id, which the caller stores as taskId.
      final long _result = __insertionAdapterOfFsTask.insertAndReturnId(task);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FsTask task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the row whose taskId matches; with no match nothing changes.
      __updateAdapterOfFsTask.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FsTask> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Task ORDER BY taskId", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<FsTask> _result = new ArrayList<FsTask>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FsTask _item = new FsTask();
        // Column indexes are looked up by name, so the table's column order does not matter.
        _item.taskId = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "taskId"));
        _item.userId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userId"));
        _item.taskName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "taskName"));
        _item.fileName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "fileName"));
        _item.fileLength = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "fileLength"));
        _item.resUrl = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "resUrl"));
        _item.cachePath = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "cachePath"));
        _item.filePath = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "filePath"));
        _item.state = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "state"));
        _item.createTime = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "createTime"));
        _item.updateTime = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime"));
        _item.actionSource = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "action_source"));
        _item.searchSessionId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "search_session_id"));
        _item.triggerFrom = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_from"));
        _item.sniffWay = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sniff_way"));
        _item.isSeries = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_series")) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters: every field is a primitive, boolean or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
