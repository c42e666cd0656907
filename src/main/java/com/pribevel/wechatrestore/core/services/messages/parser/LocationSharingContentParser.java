/*
 * Reads the title and type of a location sharing message from its appmsg XML into
 * LocationSharingContent, and on any failure logs it and returns what TextContentParser makes of
 * the message instead.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationSharingContent;

import java.util.Map;

public class LocationSharingContentParser extends BaseContentParser<MessageContent> {

    public LocationSharingContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String realUsername = parseRealUsername(message, getUserData().getUsername());
        String str = message.getContent();
        if (message.isInChatroom()) {
            // As in the location parser, the content is cut after the first colon, so a newline
            // after the sender stays in front of the XML.
            int index = str.indexOf(":");
            if (index > 0)
                str = str.substring(index + 1);
        }
        try {
            Map<String, String> map = XmlUtil.readXml2Map(str);
            String title = map.get("//msg/appmsg/title");
            String type = map.get("//msg/appmsg/type");
            LocationSharingContent content = new LocationSharingContent();
            content.setText(title);
            content.setRealUsername(realUsername);
            // A missing or non-numeric type throws here and the title already read is discarded in
            // favour of the text fallback.
            content.setType(Integer.parseInt(type));

            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return new TextContentParser(getUserData()).parseContent(message);
        }
    }
}
