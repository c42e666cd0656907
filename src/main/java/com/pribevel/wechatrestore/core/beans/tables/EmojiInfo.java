package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;

/**
 * Row model for a stored emoji (table EmojiInfo), looked up by md5 from emoji messages.
 */
public class EmojiInfo implements CursorMapper {

    private String md5;
    private String groupId;
    private String name;
    private String thumbUrl;
    private String cdnUrl;
    private int width;
    private int height;

    public String getMd5() {
        return md5;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * width and height read SQL NULL as 0, which the emoji parser treats as unknown.
     */
    @Override
    public void mapFromCursor(Cursor cursor) {
        md5 = cursor.getString(cursor.getColumnIndex("md5"));
        groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        thumbUrl = cursor.getString(cursor.getColumnIndex("thumbUrl"));
        cdnUrl = cursor.getString(cursor.getColumnIndex("cdnUrl"));
        width = cursor.getInt(cursor.getColumnIndex("width"));
        height = cursor.getInt(cursor.getColumnIndex("height"));
    }
}
