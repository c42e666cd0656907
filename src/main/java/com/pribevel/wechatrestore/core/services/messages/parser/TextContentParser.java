/*
 * Turns a text message into a TextContent holding the sender's username and the shown text. Chat
 * room messages are resolved against the room taken from UserData.getChatRooms by talker, using
 * its member list and owner. A prefix that names no member, a non chat room message, or any
 * exception falls back to getDefaultContent.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.ChatRoom;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.TextContent;
import com.pribevel.wechatrestore.utils.TextUtil;

/**
 * Splits group chat text of the form "sender:\ncontent" into sender and content; other messages
 * are credited to the user when sent, else to the talker.
 */
public class TextContentParser extends BaseContentParser<TextContent> {

    public TextContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public TextContent parseContent(RMessage message) {
        if (message.isInChatroom()) {
            try {
                // Only the first colon counts. "abc:\nhi: there" gives sender "abc" and, after
                // leading newlines are trimmed, the content "hi: there".
                int index = message.getContent().indexOf(":");
                ChatRoom room = getUserData().getChatRooms().get(message.getTalker());
                // Only received messages with a colon after the first character are split. Sent
                // messages, and those with no such colon, take the else branch.
                if (index > 0 && message.getIsSend() == 0) {
                    //获取真实用户名，如果获取不到默认用会话者代替
                    String realUserName = message.getContent().substring(0, index);
                    String content = TextUtil.trimStart(message.getContent().substring(index + 1), "\n");
                    // A prefix that is not a room member is not treated as a sender. Control then
                    // falls through to the default content with the text unsplit.
                    if (room.getMemberlist().contains(realUserName)) {
                        TextContent messageContent = new TextContent();
                        messageContent.setRealUsername(realUserName);
                        messageContent.setContent(content);
                        return messageContent;
                    }
                } else {
                    //判断当前消息是否是本人发送的
                    if (message.getIsSend() > 0) {
                        // The user's own username is used as the sender.
                        TextContent textContent = new TextContent();
                        textContent.setRealUsername(getUserData().getUsername());
                        textContent.setContent(message.getContent());
                        return textContent;
                    } else {
                        //默认显示群主
                        TextContent textContent = new TextContent();
                        // A received group message with no sender prefix is credited to the room
                        // owner.
                        textContent.setRealUsername(room.getRoomowner());
                        textContent.setContent(message.getContent());
                        return textContent;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is reached for non chat room messages, for unmatched prefixes and after any
        // exception.
        return getDefaultContent(message);
    }

    private TextContent getDefaultContent(RMessage message) {
        TextContent textContent = new TextContent();
        // The sender comes from parseRealUsername, given the user's own username. The content is
        // kept whole.
        textContent.setRealUsername(parseRealUsername(message, getUserData().getUsername()));
        textContent.setContent(message.getContent());
        return textContent;
    }

}
