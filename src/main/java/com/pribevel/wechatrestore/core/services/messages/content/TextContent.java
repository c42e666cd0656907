package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A plain text message; content is the text without the group-chat sender prefix.
 */
public class TextContent extends MessageContent {

    /**
     * Null until setContent is called. The setter returns this.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public TextContent setContent(String content) {
        this.content = content;
        return this;
    }
}
