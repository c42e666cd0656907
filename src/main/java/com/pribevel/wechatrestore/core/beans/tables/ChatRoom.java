package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * Row model for a group-chat record, filled column by column from a database cursor.
 */
public class ChatRoom implements CursorMapper {

    private String chatroomname;
    private Long addtime;
    private String memberlist;
    private String displayname;
    private String chatroomnick;
    private Integer roomflag;
    private String roomowner;
    private Integer isShowname;
    private String selfDisplayName;
    private Integer style;
    /**
     * Starts as "" rather than null so getContactName sees it as unresolved and computes it on
     * first call.
     */
    private String contactName = "";

    private Integer chatroomdataflag;
    private Long modifytime;

    public String getChatroomname() {
        return chatroomname;
    }

    public ChatRoom setChatroomname(String chatroomname) {
        this.chatroomname = chatroomname;
        return this;
    }

    public Long getAddtime() {
        return addtime;
    }

    public ChatRoom setAddtime(Long addtime) {
        this.addtime = addtime;
        return this;
    }

    public String getMemberlist() {
        return memberlist;
    }

    public ChatRoom setMemberlist(String memberlist) {
        this.memberlist = memberlist;
        return this;
    }

    public String getDisplayname() {
        return displayname;
    }

    public ChatRoom setDisplayname(String displayname) {
        this.displayname = displayname;
        return this;
    }

    public String getChatroomnick() {
        return chatroomnick;
    }

    public ChatRoom setChatroomnick(String chatroomnick) {
        this.chatroomnick = chatroomnick;
        return this;
    }

    public Integer getRoomflag() {
        return roomflag;
    }

    public ChatRoom setRoomflag(Integer roomflag) {
        this.roomflag = roomflag;
        return this;
    }

    public String getRoomowner() {
        return roomowner;
    }

    public ChatRoom setRoomowner(String roomowner) {
        this.roomowner = roomowner;
        return this;
    }

    public Integer getIsShowname() {
        return isShowname;
    }

    public ChatRoom setIsShowname(Integer isShowname) {
        this.isShowname = isShowname;
        return this;
    }

    public String getSelfDisplayName() {
        return selfDisplayName;
    }

    public ChatRoom setSelfDisplayName(String selfDisplayName) {
        this.selfDisplayName = selfDisplayName;
        return this;
    }

    public Integer getStyle() {
        return style;
    }

    public ChatRoom setStyle(Integer style) {
        this.style = style;
        return this;
    }

    public Integer getChatroomdataflag() {
        return chatroomdataflag;
    }

    public ChatRoom setChatroomdataflag(Integer chatroomdataflag) {
        this.chatroomdataflag = chatroomdataflag;
        return this;
    }

    public Long getModifytime() {
        return modifytime;
    }

    public ChatRoom setModifytime(Long modifytime) {
        this.modifytime = modifytime;
        return this;
    }

    /**
     * Name to show for the room, preferring chatroomnick, then displayname, then chatroomname. A
     * non-empty result is cached in contactName and never recomputed, even if those fields change
     * later. If all three are empty, this returns that empty or null value and tries again on the
     * next call.
     */
    public String getContactName() {
        if (TextUtils.isEmpty(contactName)) {
            // The assignment inside the condition matters: the nick is stored first and only
            // replaced if it is empty.
            if (TextUtils.isEmpty(contactName = getChatroomnick())) {
                contactName = getDisplayname();
            }
            if (TextUtils.isEmpty(contactName)) {
                contactName = chatroomname;
            }
        }
        return contactName;
    }

    /**
     * Reads every column by name, so the cursor must include all twelve. getInt and getLong return
     * 0 for SQL NULL, so after mapping the boxed numeric fields hold 0 and are never null.
     */
    @Override
    public void mapFromCursor(Cursor cursor) {
        chatroomname = cursor.getString(cursor.getColumnIndex("chatroomname"));
        addtime = cursor.getLong(cursor.getColumnIndex("addtime"));
        memberlist = cursor.getString(cursor.getColumnIndex("memberlist"));
        displayname = cursor.getString(cursor.getColumnIndex("displayname"));
        chatroomnick = cursor.getString(cursor.getColumnIndex("chatroomnick"));
        roomflag = cursor.getInt(cursor.getColumnIndex("roomflag"));
        roomowner = cursor.getString(cursor.getColumnIndex("roomowner"));
        isShowname = cursor.getInt(cursor.getColumnIndex("isShowname"));
        selfDisplayName = cursor.getString(cursor.getColumnIndex("selfDisplayName"));
        style = cursor.getInt(cursor.getColumnIndex("style"));
        chatroomdataflag = cursor.getInt(cursor.getColumnIndex("chatroomdataflag"));
        modifytime = cursor.getLong(cursor.getColumnIndex("modifytime"));
    }

    /**
     * Prints every declared field name, including contactName, which has no matching column.
     */
    public static void main(String[] args) {
        Class<?> aClass = ChatRoom.class;
        Field[] declaredFields = aClass.getDeclaredFields();
        for (Field field : declaredFields) {
            System.out.println("field:" + field.getName());
        }
    }
}
