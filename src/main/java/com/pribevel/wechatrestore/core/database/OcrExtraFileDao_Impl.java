/*
 * Persists OcrExtraFile rows in the ocr_extra_file table through a Room database, mapping the five
 * columns id, taskId, filename, filePath and fileUsage to and from entity objects. The constructor
 * builds three adapters once, each holding its insert, delete or update SQL and the code that
 * binds an entity's fields into that statement. The write methods run an adapter inside a
 * transaction, so a failure anywhere in a call rolls the whole call back. The read methods take a
 * pooled query, walk the cursor, copy each row into a new entity, and close the cursor and release
 * the query even when mapping throws.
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
public final class OcrExtraFileDao_Impl implements OcrExtraFileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OcrExtraFile> __insertionAdapterOfOcrExtraFile;

  private final EntityDeletionOrUpdateAdapter<OcrExtraFile> __deletionAdapterOfOcrExtraFile;

  private final EntityDeletionOrUpdateAdapter<OcrExtraFile> __updateAdapterOfOcrExtraFile;

  public OcrExtraFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room prepares the statement from createQuery and calls bind once per entity, so bind
    // positions 1 to 5 must follow the column order written in the SQL.
    this.__insertionAdapterOfOcrExtraFile = new EntityInsertionAdapter<OcrExtraFile>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash, such as an id already present, fail with an exception
        // instead of replacing the stored row.
        return "INSERT OR ABORT INTO `ocr_extra_file`(`id`,`taskId`,`filename`,`filePath`,`fileUsage`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OcrExtraFile value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTaskId());
        // String fields may be null and are bound as SQL NULL, because bindString rejects null; id
        // and taskId are primitives and always go in as numbers.
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        if (value.getFileUsage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileUsage());
        }
      }
    };
    // Deletion matches on the primary key alone, so only the entity's id matters and its other
    // fields are ignored.
    this.__deletionAdapterOfOcrExtraFile = new EntityDeletionOrUpdateAdapter<OcrExtraFile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ocr_extra_file` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OcrExtraFile value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfOcrExtraFile = new EntityDeletionOrUpdateAdapter<OcrExtraFile>(__db) {
      @Override
      public String createQuery() {
        // The sixth placeholder repeats id in the WHERE clause, so the row is found by the
        // entity's own id and its id is rewritten with the same value. An id with no stored row
        // updates nothing and raises no error.
        return "UPDATE OR ABORT `ocr_extra_file` SET `id` = ?,`taskId` = ?,`filename` = ?,`filePath` = ?,`fileUsage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OcrExtraFile value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTaskId());
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        if (value.getFileUsage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileUsage());
        }
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public void insertAll(final OcrExtraFile... models) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls back. With three models where the second clashes, none of the three is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOcrExtraFile.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OcrExtraFile model) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfOcrExtraFile.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final OcrExtraFile... models) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update statement for each model in turn, all within this one
      // transaction.
      __updateAdapterOfOcrExtraFile.handleMultiple(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OcrExtraFile> getAll() {
    final String _sql = "SELECT * FROM ocr_extra_file";
    // The SQL has no placeholders, so the query is acquired with zero arguments; the pooled object
    // is handed back by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are resolved by name once before the loop, so a missing column throws before any
      // row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileUsage = _cursor.getColumnIndexOrThrow("fileUsage");
      // getCount presizes the list; an empty table gives an empty list, never null.
      final List<OcrExtraFile> _result = new ArrayList<OcrExtraFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OcrExtraFile _item;
        _item = new OcrExtraFile();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setTaskId(_cursor.getLong(_cursorIndexOfTaskId));
        _item.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _item.setFileUsage(_cursor.getString(_cursorIndexOfFileUsage));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OcrExtraFile getById(final long ID) {
    final String _sql = "SELECT * FROM ocr_extra_file where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ID);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileUsage = _cursor.getColumnIndexOrThrow("fileUsage");
      final OcrExtraFile _result;
      // Only the first row is read; when no row has this id the method returns null, so callers
      // must check for it.
      if(_cursor.moveToFirst()) {
        _result = new OcrExtraFile();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.setTaskId(_cursor.getLong(_cursorIndexOfTaskId));
        _result.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setFileUsage(_cursor.getString(_cursorIndexOfFileUsage));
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
  public List<OcrExtraFile> loadAllByIds(final long[] IDs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ocr_extra_file WHERE id IN (");
    final int _inputSize = IDs.length;
    // For three ids this appends "?,?,?", giving "... WHERE id IN (?,?,?)", and the loop binds the
    // ids to positions 1, 2 and 3 in array order. Rows come back in the database's order, and ids
    // with no row are simply absent.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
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
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileUsage = _cursor.getColumnIndexOrThrow("fileUsage");
      final List<OcrExtraFile> _result = new ArrayList<OcrExtraFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OcrExtraFile _item_1;
        _item_1 = new OcrExtraFile();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.setTaskId(_cursor.getLong(_cursorIndexOfTaskId));
        _item_1.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _item_1.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _item_1.setFileUsage(_cursor.getString(_cursorIndexOfFileUsage));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
