package com.pribevel.wechatrestore.ui.beans;

/**
 * A time row between chat messages, holding the formatted time shown.
 */
public class ChatTimeBean {

    /**
     * Set once in the constructor; there is no setter.
     */
    private String time;

    public ChatTimeBean(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
