package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A system notice shown centred in the chat, with link tags and templates already filled in.
 */
public class SystemMessageContent extends MessageContent {

    /**
     * Null until setMessage is called. Otherwise it is shown as it is.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public SystemMessageContent setMessage(String message) {
        this.message = message;
        return this;
    }
}
