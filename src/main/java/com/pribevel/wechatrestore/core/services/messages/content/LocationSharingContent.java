package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A live location sharing notice: the app message title and type.
 */
public class LocationSharingContent extends MessageContent {

    private String text;
    /**
     * The app message type; 0 until set.
     */
    private int type;

    public String getText() {
        return text;
    }

    /**
     * Setters return this so a parser can chain them.
     */
    public LocationSharingContent setText(String text) {
        this.text = text;
        return this;
    }

    public LocationSharingContent setType(int type) {
        this.type = type;
        return this;
    }
}
