package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * Row model for a chat message (table message). createTime is in milliseconds; in a chatroom the
 * talker is the room and received content starts with "sender:".
 */
public class RMessage implements CursorMapper {

    private int type;
    private int isSend;
    private long createTime;
    private String talker;
    private String content;
    private String imgPath;
    private String reserved;

    /********** self define data************/
    private MessageContent messageContent;

    public int getType() {
        return type;
    }

    public int getIsSend() {
        return isSend;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTalker() {
        return talker;
    }

    public String getContent() {
        return content;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getReserved() {
        return reserved;
    }

    /**
     * Group chats are the talkers whose name ends in "@chatroom".
     */
    public boolean isInChatroom() {
        return talker != null && talker.endsWith("@chatroom");
    }

    /**
     * The content parsed for this message's type; set by UserData.getChatMessage.
     */
    public MessageContent getMessageContent() {
        return messageContent;
    }

    public RMessage setMessageContent(MessageContent messageContent) {
        this.messageContent = messageContent;
        return this;
    }

    /**
     * Every listed column must be in the cursor's projection. A NULL content reads as null.
     */
    @Override
    public void mapFromCursor(Cursor cursor) {
        type = cursor.getInt(cursor.getColumnIndex("type"));
        isSend = cursor.getInt(cursor.getColumnIndex("isSend"));
        createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        talker = cursor.getString(cursor.getColumnIndex("talker"));
        content = cursor.getString(cursor.getColumnIndex("content"));
        imgPath = cursor.getString(cursor.getColumnIndex("imgPath"));
        reserved = cursor.getString(cursor.getColumnIndex("reserved"));
    }
}
