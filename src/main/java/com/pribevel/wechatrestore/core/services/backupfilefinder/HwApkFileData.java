package com.pribevel.wechatrestore.core.services.backupfilefinder;

import android.database.Cursor;

import com.pribevel.wechatrestore.core.beans.tables.CursorMapper;

/**
 * Row of apk_file_data in a Huawei backup: one chunk of a file, of which the first file_length
 * bytes are used.
 */
public class HwApkFileData implements CursorMapper {

    private byte[] file_data;
    private int file_length;

    /**
     * Returns the array itself. Bytes past file_length are not file content.
     */
    public byte[] getFile_data() {
        return file_data;
    }

    public int getFile_length() {
        return file_length;
    }

    @Override
    public void mapFromCursor(Cursor cursor) {
        // A missing column gives index -1, and reading index -1 throws.
        file_data = cursor.getBlob(cursor.getColumnIndex("file_data"));
        file_length = cursor.getInt(cursor.getColumnIndex("file_length"));
    }
}
