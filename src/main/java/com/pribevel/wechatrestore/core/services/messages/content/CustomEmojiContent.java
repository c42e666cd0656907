package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * An emoji sent as an app message (title, description and md5 of the app message XML).
 */
public class CustomEmojiContent extends MessageContent {

    private String title;
    private String des;
    private String md5;

    /**
     * Setters return this so a parser can chain them.
     */
    public CustomEmojiContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomEmojiContent setDes(String des) {
        this.des = des;
        return this;
    }

    public CustomEmojiContent setMd5(String md5) {
        this.md5 = md5;
        return this;
    }
}
