package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A forwarded chat record (app message type 19).
 */
public class QunliaoRecordContent extends MessageContent {

    /**
     * Both fields stay null until set. Setters return this so they can be chained.
     */
    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public QunliaoRecordContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public QunliaoRecordContent setDesc(String desc) {
        this.desc = desc;
        return this;
    }
}
