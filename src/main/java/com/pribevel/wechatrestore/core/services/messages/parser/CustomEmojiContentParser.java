/*
 * Turns a custom emoji message into CustomEmojiContent, taking the sender from parseRealUsername
 * and the title, description and md5 from the message's appmsg XML.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.CustomEmojiContent;

import java.util.Map;

public class CustomEmojiContentParser extends BaseContentParser<CustomEmojiContent> {

    public CustomEmojiContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public CustomEmojiContent parseContent(RMessage message) {
        CustomEmojiContent content = new CustomEmojiContent();
        String realUsername = parseRealUsername(message, getUserData().getUsername());
        content.setRealUsername(realUsername);

        String str = message.getContent();
        if (message.isInChatroom()) {
            // In a chat room the XML follows a "sender:\n" prefix, which is dropped, e.g.
            // "bob:\n<msg>" leaves "<msg>"; without the marker the whole string is parsed.
            int index = str.indexOf(":\n");
            if (index != -1)
                str = str.substring(index + 2);
        }
        try {
            Map<String, String> map = XmlUtil.readXml2Map(str);
            String title = map.get("//msg/appmsg/title");
            String detail = map.get("//msg/appmsg/des");
            String md5 = map.get("//msg/appmsg/md5");

            content.setTitle(title).setDes(detail)
                    .setMd5(md5);
        } catch (Exception ex) {
            // A parse failure is only logged; the content is still returned, with the sender set
            // and title, des and md5 never set.
            ex.printStackTrace();
        }
        return content;
    }
}
