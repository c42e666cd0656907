package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Row model for a contact record. It is Serializable, so the cached displayname is written out
 * along with the mapped columns.
 */
public class RContact implements CursorMapper, Serializable{

    private String username;
    private String alias;
    private String nickname;
    private String pyInitial;
    private String quanPin;
    private String conRemark;
    private String conRemarkPYFull;
    private String conRemarkPYShort;
    private Integer showHead;
    private Integer type;
    private Integer verifyFlag;
    private Integer chatroomFlag;
    private Integer deleteFlag;
    private String contactLabelIds;

    /********** self define data************/
    private String displayname;

    public String getUsername() {
        return username;
    }

    public RContact setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public RContact setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public RContact setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getPyInitial() {
        return pyInitial;
    }

    public RContact setPyInitial(String pyInitial) {
        this.pyInitial = pyInitial;
        return this;
    }

    public String getQuanPin() {
        return quanPin;
    }

    public RContact setQuanPin(String quanPin) {
        this.quanPin = quanPin;
        return this;
    }

    public String getConRemark() {
        return conRemark;
    }

    public RContact setConRemark(String conRemark) {
        this.conRemark = conRemark;
        return this;
    }

    public String getConRemarkPYFull() {
        return conRemarkPYFull;
    }

    public RContact setConRemarkPYFull(String conRemarkPYFull) {
        this.conRemarkPYFull = conRemarkPYFull;
        return this;
    }

    public String getConRemarkPYShort() {
        return conRemarkPYShort;
    }

    public RContact setConRemarkPYShort(String conRemarkPYShort) {
        this.conRemarkPYShort = conRemarkPYShort;
        return this;
    }

    public Integer getShowHead() {
        return showHead;
    }

    public RContact setShowHead(Integer showHead) {
        this.showHead = showHead;
        return this;
    }

    public Integer getType() {
        return type;
    }

    public RContact setType(Integer type) {
        this.type = type;
        return this;
    }

    public Integer getVerifyFlag() {
        return verifyFlag;
    }

    public RContact setVerifyFlag(Integer verifyFlag) {
        this.verifyFlag = verifyFlag;
        return this;
    }

    public Integer getChatroomFlag() {
        return chatroomFlag;
    }

    public RContact setChatroomFlag(Integer chatroomFlag) {
        this.chatroomFlag = chatroomFlag;
        return this;
    }

    public Integer getDeleteFlag() {
        return deleteFlag;
    }

    public RContact setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
        return this;
    }

    public String getContactLabelIds() {
        return contactLabelIds;
    }

    public RContact setContactLabelIds(String contactLabelIds) {
        this.contactLabelIds = contactLabelIds;
        return this;
    }

    /**
     * Name to show for the contact, preferring conRemark, then nickname, then alias, then
     * username. The cache is keyed on null rather than emptiness. An empty string from the chain
     * is therefore kept for good, while a null username makes every call walk the chain again.
     */
    public String getDisplayName() {
        if (displayname == null) {
            displayname = getConRemark();
            if (TextUtils.isEmpty(displayname)) {
                displayname = getNickname();
            }
            if (TextUtils.isEmpty(displayname)) {
                displayname = getAlias();
            }
            if (TextUtils.isEmpty(displayname)) {
                // Last fallback is taken as-is, even when it is empty or null.
                displayname = username;
            }
        }
        return displayname;
    }

    /**
     * Every listed column must be in the cursor's projection. Integer fields read SQL NULL as 0.
     */
    @Override
    public void mapFromCursor(Cursor cursor) {
        username = cursor.getString(cursor.getColumnIndex("username"));
        alias = cursor.getString(cursor.getColumnIndex("alias"));
        nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        pyInitial = cursor.getString(cursor.getColumnIndex("pyInitial"));
        quanPin = cursor.getString(cursor.getColumnIndex("quanPin"));
        conRemark = cursor.getString(cursor.getColumnIndex("conRemark"));
        conRemarkPYFull = cursor.getString(cursor.getColumnIndex("conRemarkPYFull"));
        conRemarkPYShort = cursor.getString(cursor.getColumnIndex("conRemarkPYShort"));
        showHead = cursor.getInt(cursor.getColumnIndex("showHead"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        verifyFlag = cursor.getInt(cursor.getColumnIndex("verifyFlag"));
        chatroomFlag = cursor.getInt(cursor.getColumnIndex("chatroomFlag"));
        deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
        contactLabelIds = cursor.getString(cursor.getColumnIndex("contactLabelIds"));
    }
}
