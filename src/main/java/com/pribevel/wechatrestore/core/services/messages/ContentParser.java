package com.pribevel.wechatrestore.core.services.messages;

import com.pribevel.wechatrestore.core.beans.tables.RMessage;

/**
 * Turns the raw message row into the content shown for its type.
 */
public interface ContentParser<T extends MessageContent> {
    /**
     * May return null; MessageContentParser then falls back to the text parser.
     */
    T parseContent(RMessage message);
}
