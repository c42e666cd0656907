/*
 * Stores and reads zip_item_order rows through one RoomDatabase. Each row holds an id, a task id,
 * a filename and an order number. The constructor builds three statement adapters once, and the
 * write methods run them inside a transaction that commits only if setTransactionSuccessful is
 * reached, so one failing row rolls back the whole batch. The read methods bind their arguments
 * into a pooled RoomSQLiteQuery and map each cursor row by column name onto a new ZipItemOrder.
 * They close the cursor and release the query in finally, even when mapping throws.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ZipItemOrderDao_Impl implements ZipItemOrderDao {
  // Shared by the three adapters and every query method; all transactions and cursors come from
  // it.
  private final RoomDatabase __db;

  private final  EntityInsertionAdapter __insertionAdapterOfZipItemOrder;

  private final  EntityDeletionOrUpdateAdapter __deletionAdapterOfZipItemOrder;

  private final  EntityDeletionOrUpdateAdapter __updateAdapterOfZipItemOrder;

  public ZipItemOrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused for every insert; the adapter compiles the SQL from createQuery and
    // calls bind once per entity.
    this.__insertionAdapterOfZipItemOrder = new EntityInsertionAdapter<ZipItemOrder>(__db) {
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, so an entity that was never saved is not stored
        // with a literal 0 key; OR ABORT makes a constraint clash throw instead of replacing the
        // row.
        return "INSERT OR ABORT INTO `zip_item_order`(`id`,`taskId`,`filename`,`orderNo`) VALUES (nullif(?, 0),?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, ZipItemOrder value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTaskId());
        // A null filename goes through bindNull so the column stores SQL NULL.
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        stmt.bindLong(4, value.getOrderNo());
      }
    };
    // Matches on id only and ignores the entity's other fields, so a stale copy still deletes the
    // row.
    this.__deletionAdapterOfZipItemOrder = new EntityDeletionOrUpdateAdapter<ZipItemOrder>(__db) {
      public String createQuery() {
        return "DELETE FROM `zip_item_order` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, ZipItemOrder value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfZipItemOrder = new EntityDeletionOrUpdateAdapter<ZipItemOrder>(__db) {
      public String createQuery() {
        // Rewrites all four columns of the row whose id matches; the id is bound twice, at index 1
        // for SET and at index 5 for WHERE.
        return "UPDATE OR ABORT `zip_item_order` SET `id` = ?,`taskId` = ?,`filename` = ?,`orderNo` = ? WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, ZipItemOrder value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTaskId());
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        stmt.bindLong(4, value.getOrderNo());
        stmt.bindLong(5, value.id);
      }
    };
  }

  @Override
  public void insertAll(ZipItemOrder... models) {
    // All rows in models go in one transaction: if any insert throws, endTransaction runs without
    // the success mark and none of the rows stay.
    __db.beginTransaction();
    try {
      __insertionAdapterOfZipItemOrder.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<ZipItemOrder> models) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfZipItemOrder.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ZipItemOrder model) {
    __db.beginTransaction();
    try {
      // Deletes by id; an id with no row deletes nothing and does not throw.
      __deletionAdapterOfZipItemOrder.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(ZipItemOrder... models) {
    __db.beginTransaction();
    try {
      // Each model is updated by its id; a model whose id has no row changes nothing, and a throw
      // from any one rolls back all of them.
      __updateAdapterOfZipItemOrder.handleMultiple(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ZipItemOrder> getAll() {
    final String _sql = "SELECT * FROM zip_item_order";
    // The 0 is the number of bind arguments; the query comes from a shared pool and must be
    // released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if the result lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("orderNo");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<ZipItemOrder> _result = new ArrayList<ZipItemOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ZipItemOrder _item;
        _item = new ZipItemOrder();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        // getString returns null for a NULL filename, and that null is passed on to the entity
        // unchanged.
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item.setFilename(_tmpFilename);
        final int _tmpOrderNo;
        _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
        _item.setOrderNo(_tmpOrderNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ZipItemOrder getById(long id) {
    final String _sql = "SELECT * FROM zip_item_order where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("orderNo");
      final ZipItemOrder _result;
      // Only the first row is read; an id with no row gives null rather than an exception.
      if (_cursor.moveToFirst()) {
        _result = new ZipItemOrder();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _result.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _result.setFilename(_tmpFilename);
        final int _tmpOrderNo;
        _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
        _result.setOrderNo(_tmpOrderNo);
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
  public List<ZipItemOrder> getByTaskId(long taskId) {
    // Rows come back sorted by orderNo ascending, so callers get a task's items in their stored
    // order; a task with no rows gives an empty list.
    final String _sql = "SELECT * FROM zip_item_order where taskId = ? order by orderNo asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("orderNo");
      final List<ZipItemOrder> _result = new ArrayList<ZipItemOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ZipItemOrder _item;
        _item = new ZipItemOrder();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item.setFilename(_tmpFilename);
        final int _tmpOrderNo;
        _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
        _item.setOrderNo(_tmpOrderNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ZipItemOrder> loadAllByIds(long[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list gets one placeholder per id: for ids {5, 9} the SQL ends in IN (?,?), with 5
    // bound at index 1 and 9 at index 2.
    _stringBuilder.append("SELECT * FROM zip_item_order WHERE id IN (");
    // A null array throws NullPointerException here, before any query is built.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The pooled query is sized to hold exactly this many bind arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("orderNo");
      final List<ZipItemOrder> _result = new ArrayList<ZipItemOrder>(_cursor.getCount());
      // Ids with no row are skipped and a repeated id matches its row once; with no ORDER BY,
      // SQLite decides the list order.
      while(_cursor.moveToNext()) {
        final ZipItemOrder _item_1;
        _item_1 = new ZipItemOrder();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item_1.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item_1.setFilename(_tmpFilename);
        final int _tmpOrderNo;
        _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
        _item_1.setOrderNo(_tmpOrderNo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
