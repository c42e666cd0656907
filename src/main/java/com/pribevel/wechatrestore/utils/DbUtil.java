/*
 * Maps SQLCipher cursor rows onto CursorMapper beans created through their no-argument
 * constructors. fromCursor maps only the cursor's current row, while listFromCursor rewinds and
 * maps every row.
 */
package com.pribevel.wechatrestore.utils;

import com.pribevel.wechatrestore.core.beans.tables.CursorMapper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public final class DbUtil {
    public static <T extends CursorMapper> T fromCursor(Cursor cursor, Class<T> clz) {
        try {
            // Any failure to construct or map is printed, and null is returned.
            T instance = clz.newInstance();
            instance.mapFromCursor(cursor);
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T extends CursorMapper> List<T> listFromCursor(Cursor cursor, Class<T> clz) {
        // Rewinds so rows are collected from the first even if the caller moved the cursor.
        // Afterwards the cursor sits past the last row and is left open.
        if (!cursor.isBeforeFirst()) {
            cursor.moveToPosition(-1);
        }

        List<T> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            T t = fromCursor(cursor, clz);
            // A row whose mapping failed is added as null.
            list.add(t);
        }

        return list;
    }
}
