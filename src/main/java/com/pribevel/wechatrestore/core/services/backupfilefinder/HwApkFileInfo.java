package com.pribevel.wechatrestore.core.services.backupfilefinder;

import android.database.Cursor;

import com.pribevel.wechatrestore.core.beans.tables.CursorMapper;

/**
 * Row of apk_file_info in a Huawei backup: the file's original path and its index into
 * apk_file_data, -1 for a directory.
 */
public class HwApkFileInfo implements CursorMapper {

    private String file_path;
    private int file_index;

    public String getFile_path() {
        return file_path;
    }

    public int getFile_index() {
        return file_index;
    }

    @Override
    public void mapFromCursor(Cursor cursor) {
        // A missing column gives index -1, and reading index -1 throws.
        file_path = cursor.getString(cursor.getColumnIndex("file_path"));
        // Check for -1, which marks a directory, before using this as an index into apk_file_data.
        file_index = cursor.getInt(cursor.getColumnIndex("file_index"));
    }
}
