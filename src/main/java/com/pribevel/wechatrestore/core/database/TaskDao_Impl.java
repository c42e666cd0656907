/*
 * Stores and loads Task rows in the task table through Room, mapping twelve columns, from id,
 * username and filename through savedPath, fileSize and the original file path and count, to and
 * from Task objects. The constructor builds three adapters that carry the insert, delete and
 * update SQL together with the field binding. insertAll, delete and updateAll each run one adapter
 * inside a transaction that commits only when every entity in the call succeeds. getAll, getById,
 * loadAllByIds and findTasks share one reading pattern: take a pooled query, bind any ids, resolve
 * column indices, copy each cursor row into a fresh Task, then close the cursor and release the
 * query in finally. findTasks differs from getAll only in returning rows by descending id.
 */
package com.pribevel.wechatrestore.core.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TaskDao_Impl implements TaskDao {
  /**
   * This one handle serves both the transactions opened by the write methods and the queries run
   * by the read methods; the adapters are built on it too.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Task> __insertionAdapterOfTask;

  private final EntityDeletionOrUpdateAdapter<Task> __deletionAdapterOfTask;

  private final EntityDeletionOrUpdateAdapter<Task> __updateAdapterOfTask;

  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room prepares the INSERT from createQuery and calls bind for each Task, so the twelve bind
    // positions must match the column list exactly. Adding a column means changing the SQL, this
    // bind, the update adapter and every reader together.
    this.__insertionAdapterOfTask = new EntityInsertionAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes inserting a Task whose id already exists throw instead of overwriting,
        // which in insertAll rolls back the whole batch.
        return "INSERT OR ABORT INTO `task`(`id`,`username`,`filename`,`targetPath`,`ability`,`status`,`createTime`,`completeTime`,`savedPath`,`fileSize`,`originalFilePath`,`originalFileCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        stmt.bindLong(1, value.id);
        // Each text field is checked and bound as SQL NULL when absent, because bindString rejects
        // a null value.
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        if (value.getTargetPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTargetPath());
        }
        if (value.getAbility() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAbility());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
        // createTime, completeTime and fileSize come from primitive getters and are bound with no
        // null path, so these columns always receive a number.
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getCompleteTime());
        if (value.getSavedPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSavedPath());
        }
        stmt.bindLong(10, value.getFileSize());
        if (value.getOriginalFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOriginalFilePath());
        }
        // originalFileCount is bound as a long here but read back with getInt in every reader
        // below.
        stmt.bindLong(12, value.getOriginalFileCount());
      }
    };
    // Delete matches on id only: a Task carrying just the right id removes the row, and an unknown
    // id deletes nothing without error.
    this.__deletionAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `task` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // Every one of the eleven non-key columns is overwritten, so a partly filled Task writes
        // its nulls and zeros over the stored values. The row is located by the trailing WHERE id
        // placeholder.
        return "UPDATE OR ABORT `task` SET `id` = ?,`username` = ?,`filename` = ?,`targetPath` = ?,`ability` = ?,`status` = ?,`createTime` = ?,`completeTime` = ?,`savedPath` = ?,`fileSize` = ?,`originalFilePath` = ?,`originalFileCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        stmt.bindLong(1, value.id);
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        if (value.getTargetPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTargetPath());
        }
        if (value.getAbility() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAbility());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getCompleteTime());
        if (value.getSavedPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSavedPath());
        }
        stmt.bindLong(10, value.getFileSize());
        if (value.getOriginalFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOriginalFilePath());
        }
        stmt.bindLong(12, value.getOriginalFileCount());
        // Position 13 is the WHERE placeholder and takes the same id as position 1, so the row is
        // found by its own key and that key stays unchanged.
        stmt.bindLong(13, value.id);
      }
    };
  }

  @Override
  public void insertAll(final Task... models) {
    // If any Task fails, setTransactionSuccessful is never reached and endTransaction in finally
    // rolls back the Tasks already inserted in this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTask.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Task model) {
    __db.beginTransaction();
    try {
      // handle runs the delete for this single model; the surrounding transaction gives it the
      // same commit-or-rollback behaviour as the batch methods.
      __deletionAdapterOfTask.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final Task... models) {
    __db.beginTransaction();
    try {
      // Each model is updated in turn; a failure on any one also undoes the updates already
      // applied to earlier models.
      __updateAdapterOfTask.handleMultiple(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Task> getAll() {
    final String _sql = "SELECT * FROM task";
    // The SQL has no placeholders, so the pooled query is acquired with zero arguments and
    // released in finally for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are resolved by name, so the column order of SELECT * does not matter; a missing
      // column throws before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfAbility = _cursor.getColumnIndexOrThrow("ability");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfCompleteTime = _cursor.getColumnIndexOrThrow("completeTime");
      final int _cursorIndexOfSavedPath = _cursor.getColumnIndexOrThrow("savedPath");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfOriginalFilePath = _cursor.getColumnIndexOrThrow("originalFilePath");
      final int _cursorIndexOfOriginalFileCount = _cursor.getColumnIndexOrThrow("originalFileCount");
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      // moveToNext starts before the first row, so an empty table skips the loop and the method
      // returns an empty list.
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _item.setTargetPath(_cursor.getString(_cursorIndexOfTargetPath));
        _item.setAbility(_cursor.getString(_cursorIndexOfAbility));
        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setCompleteTime(_cursor.getLong(_cursorIndexOfCompleteTime));
        _item.setSavedPath(_cursor.getString(_cursorIndexOfSavedPath));
        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _item.setOriginalFilePath(_cursor.getString(_cursorIndexOfOriginalFilePath));
        _item.setOriginalFileCount(_cursor.getInt(_cursorIndexOfOriginalFileCount));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Task getById(final long ID) {
    // One argument is bound, the id; when no row has it the method returns null rather than
    // throwing.
    final String _sql = "SELECT * FROM task where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ID);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfAbility = _cursor.getColumnIndexOrThrow("ability");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfCompleteTime = _cursor.getColumnIndexOrThrow("completeTime");
      final int _cursorIndexOfSavedPath = _cursor.getColumnIndexOrThrow("savedPath");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfOriginalFilePath = _cursor.getColumnIndexOrThrow("originalFilePath");
      final int _cursorIndexOfOriginalFileCount = _cursor.getColumnIndexOrThrow("originalFileCount");
      final Task _result;
      // moveToFirst returns false on an empty result, which selects the null branch; otherwise
      // only the first row is mapped.
      if(_cursor.moveToFirst()) {
        _result = new Task();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _result.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _result.setTargetPath(_cursor.getString(_cursorIndexOfTargetPath));
        _result.setAbility(_cursor.getString(_cursorIndexOfAbility));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setCompleteTime(_cursor.getLong(_cursorIndexOfCompleteTime));
        _result.setSavedPath(_cursor.getString(_cursorIndexOfSavedPath));
        _result.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _result.setOriginalFilePath(_cursor.getString(_cursorIndexOfOriginalFilePath));
        _result.setOriginalFileCount(_cursor.getInt(_cursorIndexOfOriginalFileCount));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> loadAllByIds(final long[] IDs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM task WHERE id IN (");
    final int _inputSize = IDs.length;
    // For IDs {7, 9} the placeholders "?,?" give "SELECT * FROM task WHERE id IN (?,?)". The query
    // is acquired for two arguments, and the loop binds 7 at position 1 and 9 at position 2. The
    // list follows the database's row order, leaves out ids absent from the table, and holds a
    // repeated id's row only once.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, since the query has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : IDs) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfAbility = _cursor.getColumnIndexOrThrow("ability");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfCompleteTime = _cursor.getColumnIndexOrThrow("completeTime");
      final int _cursorIndexOfSavedPath = _cursor.getColumnIndexOrThrow("savedPath");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfOriginalFilePath = _cursor.getColumnIndexOrThrow("originalFilePath");
      final int _cursorIndexOfOriginalFileCount = _cursor.getColumnIndexOrThrow("originalFileCount");
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item_1;
        _item_1 = new Task();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item_1.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _item_1.setTargetPath(_cursor.getString(_cursorIndexOfTargetPath));
        _item_1.setAbility(_cursor.getString(_cursorIndexOfAbility));
        _item_1.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item_1.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item_1.setCompleteTime(_cursor.getLong(_cursorIndexOfCompleteTime));
        _item_1.setSavedPath(_cursor.getString(_cursorIndexOfSavedPath));
        _item_1.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _item_1.setOriginalFilePath(_cursor.getString(_cursorIndexOfOriginalFilePath));
        _item_1.setOriginalFileCount(_cursor.getInt(_cursorIndexOfOriginalFileCount));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> findTasks() {
    // Rows are ordered by id from highest to lowest; the mapping below is otherwise identical to
    // getAll.
    final String _sql = "SELECT * FROM task order by  id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfTargetPath = _cursor.getColumnIndexOrThrow("targetPath");
      final int _cursorIndexOfAbility = _cursor.getColumnIndexOrThrow("ability");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfCompleteTime = _cursor.getColumnIndexOrThrow("completeTime");
      final int _cursorIndexOfSavedPath = _cursor.getColumnIndexOrThrow("savedPath");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfOriginalFilePath = _cursor.getColumnIndexOrThrow("originalFilePath");
      final int _cursorIndexOfOriginalFileCount = _cursor.getColumnIndexOrThrow("originalFileCount");
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _item.setTargetPath(_cursor.getString(_cursorIndexOfTargetPath));
        _item.setAbility(_cursor.getString(_cursorIndexOfAbility));
        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setCompleteTime(_cursor.getLong(_cursorIndexOfCompleteTime));
        _item.setSavedPath(_cursor.getString(_cursorIndexOfSavedPath));
        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _item.setOriginalFilePath(_cursor.getString(_cursorIndexOfOriginalFilePath));
        _item.setOriginalFileCount(_cursor.getInt(_cursorIndexOfOriginalFileCount));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen in finally, so they run even when a
      // getter or setter throws during mapping.
      _cursor.close();
      _statement.release();
    }
  }
}
