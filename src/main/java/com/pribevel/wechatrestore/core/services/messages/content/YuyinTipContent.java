package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A voice or video call notice (message type 50), shown centred as a tip.
 */
public class YuyinTipContent extends MessageContent {

    /**
     * Null until setMessage is called. The setter returns this.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public YuyinTipContent setMessage(String message) {
        this.message = message;
        return this;
    }
}
