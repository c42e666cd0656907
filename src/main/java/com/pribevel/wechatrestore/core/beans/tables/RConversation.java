package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;

/**
 * Row model for a conversation (table rconversation). digest may hold a "%s" that takes the
 * contact name of digestUser; conversationTime is in milliseconds.
 */
public class RConversation implements CursorMapper {

    private String username;
    private String digest;
    private String digestUser;
    private long conversationTime;

    public String getUsername() {
        return username;
    }

    public String getDigest() {
        return digest;
    }

    public String getDigestUser() {
        return digestUser;
    }

    public long getConversationTime() {
        return conversationTime;
    }

    @Override
    public void mapFromCursor(Cursor cursor) {
        username = cursor.getString(cursor.getColumnIndex("username"));
        digest = cursor.getString(cursor.getColumnIndex("digest"));
        digestUser = cursor.getString(cursor.getColumnIndex("digestUser"));
        conversationTime = cursor.getLong(cursor.getColumnIndex("conversationTime"));
    }
}
