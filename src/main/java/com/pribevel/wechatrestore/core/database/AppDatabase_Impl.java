package com.pribevel.wechatrestore.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile TaskDao _taskDao;

  private volatile OcrExtraFileDao _ocrExtraFileDao;

  private volatile ZipItemOrderDao _zipItemOrderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 5. The identity hash written in createAllTables must equal the first hash
    // passed to this delegate, or Room rejects the file on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column list and its NOT NULL flags must agree with the TableInfo built in
        // validateMigration, or validation fails after an upgrade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `task` (`id` INTEGER NOT NULL, `username` TEXT, `filename` TEXT, `targetPath` TEXT, `ability` TEXT, `status` TEXT, `createTime` INTEGER NOT NULL, `completeTime` INTEGER NOT NULL, `savedPath` TEXT, `fileSize` INTEGER NOT NULL, `originalFilePath` TEXT, `originalFileCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ocr_extra_file` (`id` INTEGER NOT NULL, `taskId` INTEGER NOT NULL, `filename` TEXT, `filePath` TEXT, `fileUsage` TEXT, PRIMARY KEY(`id`))");
        // Only zip_item_order has AUTOINCREMENT. The other tables' ids are plain INTEGER primary
        // keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `zip_item_order` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` INTEGER NOT NULL, `filename` TEXT, `orderNo` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity that Room checks against the hash below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2eeee48e8a56772e671695b2ebca3f97\")");
      }

      // Drops only the three app tables; room_master_table is left in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `task`");
        _db.execSQL("DROP TABLE IF EXISTS `ocr_extra_file`");
        _db.execSQL("DROP TABLE IF EXISTS `zip_item_order`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker starts, because the tracker works
        // against this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration. Each table's real schema must match the expected columns exactly,
      // or opening fails with IllegalStateException showing both forms. The fourth Column argument
      // is the primary-key position: 1 for id and 0 for the others.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(12);
        _columnsTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTask.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsTask.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsTask.put("targetPath", new TableInfo.Column("targetPath", "TEXT", false, 0));
        _columnsTask.put("ability", new TableInfo.Column("ability", "TEXT", false, 0));
        _columnsTask.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsTask.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsTask.put("completeTime", new TableInfo.Column("completeTime", "INTEGER", true, 0));
        _columnsTask.put("savedPath", new TableInfo.Column("savedPath", "TEXT", false, 0));
        _columnsTask.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        _columnsTask.put("originalFilePath", new TableInfo.Column("originalFilePath", "TEXT", false, 0));
        _columnsTask.put("originalFileCount", new TableInfo.Column("originalFileCount", "INTEGER", true, 0));
        // No foreign keys or indices are expected, so adding either in SQL without updating these
        // sets breaks validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTask = new TableInfo("task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableInfo _existingTask = TableInfo.read(_db, "task");
        if (!_infoTask.equals(_existingTask)) {
          throw new IllegalStateException("Migration didn't properly handle task(com.pribevel.wechatrestore.core.database.Task).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        final HashMap<String, TableInfo.Column> _columnsOcrExtraFile = new HashMap<String, TableInfo.Column>(5);
        _columnsOcrExtraFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOcrExtraFile.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 0));
        _columnsOcrExtraFile.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsOcrExtraFile.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        _columnsOcrExtraFile.put("fileUsage", new TableInfo.Column("fileUsage", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOcrExtraFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOcrExtraFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOcrExtraFile = new TableInfo("ocr_extra_file", _columnsOcrExtraFile, _foreignKeysOcrExtraFile, _indicesOcrExtraFile);
        final TableInfo _existingOcrExtraFile = TableInfo.read(_db, "ocr_extra_file");
        if (!_infoOcrExtraFile.equals(_existingOcrExtraFile)) {
          throw new IllegalStateException("Migration didn't properly handle ocr_extra_file(com.pribevel.wechatrestore.core.database.OcrExtraFile).\n"
                  + " Expected:\n" + _infoOcrExtraFile + "\n"
                  + " Found:\n" + _existingOcrExtraFile);
        }
        final HashMap<String, TableInfo.Column> _columnsZipItemOrder = new HashMap<String, TableInfo.Column>(4);
        _columnsZipItemOrder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsZipItemOrder.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 0));
        _columnsZipItemOrder.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsZipItemOrder.put("orderNo", new TableInfo.Column("orderNo", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZipItemOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZipItemOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoZipItemOrder = new TableInfo("zip_item_order", _columnsZipItemOrder, _foreignKeysZipItemOrder, _indicesZipItemOrder);
        final TableInfo _existingZipItemOrder = TableInfo.read(_db, "zip_item_order");
        if (!_infoZipItemOrder.equals(_existingZipItemOrder)) {
          throw new IllegalStateException("Migration didn't properly handle zip_item_order(com.pribevel.wechatrestore.core.database.ZipItemOrder).\n"
                  + " Expected:\n" + _infoZipItemOrder + "\n"
                  + " Found:\n" + _existingZipItemOrder);
        }
      }
    }, "2eeee48e8a56772e671695b2ebca3f97", "ac41af07dc3e3c6a47a8be9772fedbb5");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the created tables, or observers of a missing table are never
    // notified.
    return new InvalidationTracker(this, "task","ocr_extra_file","zip_item_order");
  }

  // Must not run on the main thread. The deletes are done in one transaction, so a failure leaves
  // all three tables unchanged.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `task`");
      _db.execSQL("DELETE FROM `ocr_extra_file`");
      _db.execSQL("DELETE FROM `zip_item_order`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after endTransaction because VACUUM cannot execute inside a
      // transaction. The inTransaction check skips VACUUM when the caller holds an outer
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation. The volatile field keeps other threads from seeing a partly
  // built DAO, and the lock makes sure only one instance is ever created.
  @Override
  public TaskDao taskDao() {
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  @Override
  public OcrExtraFileDao ocrExtraFileDao() {
    if (_ocrExtraFileDao != null) {
      return _ocrExtraFileDao;
    } else {
      synchronized(this) {
        if(_ocrExtraFileDao == null) {
          _ocrExtraFileDao = new OcrExtraFileDao_Impl(this);
        }
        return _ocrExtraFileDao;
      }
    }
  }

  @Override
  public ZipItemOrderDao zipItemOrderDao() {
    if (_zipItemOrderDao != null) {
      return _zipItemOrderDao;
    } else {
      synchronized(this) {
        if(_zipItemOrderDao == null) {
          _zipItemOrderDao = new ZipItemOrderDao_Impl(this);
        }
        return _zipItemOrderDao;
      }
    }
  }
}
