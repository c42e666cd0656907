package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;

/**
 * Row model for a video record (table videoinfo2): filename equals the message's imgPath, and
 * reserved4 holds "sender:\n" followed by the video message XML.
 */
public class VideoInfo2 implements CursorMapper {

    private String filename;
    private String reserved4;

    public String getFilename() {
        return filename;
    }

    public String getReserved4() {
        return reserved4;
    }

    @Override
    public void mapFromCursor(Cursor cursor) {
        filename = cursor.getString(cursor.getColumnIndex("filename"));
        reserved4 = cursor.getString(cursor.getColumnIndex("reserved4"));
    }
}
