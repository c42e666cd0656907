package com.pribevel.wechatrestore.core.services;

/**
 * Turns user names and message texts into what the screens may show.
 */
public interface TextProcessor {
    void setCanViewText(boolean canView);

    String processUsername(String name);

    String processMessage(String msg);
}
