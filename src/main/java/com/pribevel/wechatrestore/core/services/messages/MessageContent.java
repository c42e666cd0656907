package com.pribevel.wechatrestore.core.services.messages;

/**
 * Parsed content of one message; realUsername is the sender shown for it, and the chat view
 * compares it with the own username to pick the side.
 */
public abstract class MessageContent {

    /**
     * Null until a parser sets it; MessageContentParser replaces a null with the sender or "".
     */
    private String realUsername;

    public String getRealUsername() {
        return realUsername;
    }

    public void setRealUsername(String realUsername) {
        this.realUsername = realUsername;
    }
}
