/*
 * Wraps a SQLCipher database file opened with a password and maps query results into CursorMapper
 * beans through DbUtil.listFromCursor. Construct it, then call open, which loads the native
 * libraries and opens the file; the query methods use the database field and need a successful
 * open first, and close releases it. Every mapping overload forwards to the eight-argument query,
 * which closes its cursor after mapping, while the cursor-returning query leaves closing to the
 * caller.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.util.Log;

import com.pribevel.wechatrestore.core.beans.tables.CursorMapper;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * <p>封装sqlchipher数据库操作<p/>
 */
public class SqlChipherDb {
    private SQLiteDatabase database;
    private Context context;
    private String dbfile;
    private String dbpassword;

    private SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
        @Override
        public void preKey(SQLiteDatabase database) {
        }

        @Override
        public void postKey(SQLiteDatabase database) {
            // 迁移旧格式并关闭HMAC校验
            database.rawExecSQL("PRAGMA cipher_migrate;");
            database.rawExecSQL("PRAGMA cipher_use_hmac = OFF;");
            Log.d("test", "----------调用了postKey--------------");
        }
    };

    /**
     * 实例化数据库, 需调用open打开
     *
     * @param dbfile     数据库文件
     * @param dbpassword 密码
     */
    public SqlChipherDb(Context context, String dbfile, String dbpassword) {
        this.dbfile = dbfile;
        this.dbpassword = dbpassword;
        this.context = context;
    }

    /**
     * Any exception, such as a wrong password or an unreadable file, is swallowed and reported as
     * false; the database field then keeps whatever value it had before.
     */
    public boolean open() {
        boolean bOpened = false;
        try {
            SQLiteDatabase.loadLibs(context);
            // NO_LOCALIZED_COLLATORS opens the file without the localized collators, so no locale
            // setup is done on it.
            database = SQLiteDatabase.openDatabase(dbfile, dbpassword, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS, hook);
            if (database != null) {
                bOpened = true;
            }
        } catch (Exception e) {
        }
        return bOpened;
    }

    /**
     * @param clz       数据表结构对应的javabean类型
     */
    public <T extends CursorMapper> List<T> query(String tablename, Class<T> clz) {
        return query(tablename, clz, null, null, null, null, null, null);
    }

    public <T extends CursorMapper> List<T> query(String tablename, Class<T> clz, String orderBy) {
        return query(tablename, clz, null, null, null, null, null, orderBy);
    }

    public <T extends CursorMapper> List<T> query(String tablename, Class<T> clz, String selection, String[] selectionArgs) {
        return query(tablename, clz, null, selection, selectionArgs, null, null, null);
    }

    public <T extends CursorMapper> List<T> query(String tablename, Class<T> clz, String selection, String[] selectionArgs, String orderby) {
        return query(tablename, clz, null, selection, selectionArgs, null, null, orderby);
    }

    /**
     * Null arguments mean all columns, all rows and no ordering; the cursor is closed here after
     * DbUtil copies its rows into beans, so the returned list does not depend on it.
     */
    public <T extends CursorMapper> List<T> query(String tablename, Class<T> clz, String[] columns, String selection,
                                                  String[] selectionArgs, String groupBy,
                                                  String having, String orderBy) {
        Cursor cursor = database.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
        List<T> rets = DbUtil.listFromCursor(cursor, clz);
        cursor.close();
        return rets;
    }

    /**
     * Returns the live cursor; the caller must close it.
     */
    public Cursor query(String tablename, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        return database.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Does nothing when no database was opened.
     */
    public void close() {
        if (database != null) {
            database.close();
        }
    }
}
