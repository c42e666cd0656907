package com.pribevel.wechatrestore.core.services.messages;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.ChatRoom;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;

public abstract class BaseContentParser<T extends MessageContent> implements ContentParser<T> {

    public UserData getUserData() {
        return userData;
    }

    private UserData userData;

    public BaseContentParser(UserData userData) {
        this.userData = userData;
    }

    /**
     * Returns the sender of a message; selfUsername stands for the local user and is returned for
     * sent messages.
     */
    public String parseRealUsername(RMessage message, String selfUsername)
    {
        if (message.isInChatroom())
        {
            try {
                // In a chatroom, received content begins "sender:"; an index of 0 or -1 means no
                // sender prefix.
                int index = message.getContent().indexOf(":");
                ChatRoom room = getUserData().getChatRooms().get(message.getTalker());
                if (index <= 0)
                {
                    if (message.getIsSend() > 0)
                        return selfUsername;
                    else {
                        // Without a prefix, a received room message is credited to the room owner.
                        return room.getRoomowner();
                    }
                }
                else
                {
                    String sender = message.getContent().substring(0, index);
                    // A prefix naming someone outside the member list is ignored and falls through
                    // to the talker.
                    if (room.getMemberlist().contains(sender))
                        return sender;
                }
            } catch (Exception e) {
                // A room missing from the map gives a NullPointerException, caught here, so the
                // talker or selfUsername is used.
                e.printStackTrace();
            }
        }
        if (message.getIsSend() > 0)
            return selfUsername;
        else
            return message.getTalker();
    }
}
