/*
 * Reads a contact card message into NameCardContent. parseContent takes six attributes of the root
 * msg element from the XML map and falls back to TextContentParser on any failure. readMsg reads
 * the same six attributes from an XmlPullParser, but sets no sender.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.NameCardContent;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NameCardContentParser extends BaseContentParser<MessageContent> {

    public NameCardContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String realUsername = parseRealUsername(message, getUserData().getUsername());
        String str = message.getContent();
        if (message.isInChatroom()) {
            // The cut here is after the first newline, so "bob:\n<msg/>" leaves "<msg/>"; content
            // that starts with a newline has index 0 and is kept whole.
            int index = str.indexOf("\n");
            if (index > 0)
                str = str.substring(index + 1);
        }
        try {
            //得到map
            Map<String, String> map = XmlUtil.readXml2Map(str);
            //得到 bigheadimgurl smallheadimgurl username nickname province city
            String bigHeadImgUrl = map.get("//msg/@bigheadimgurl");
            String smallHeadImgUrl = map.get("//msg/@smallheadimgurl");
            String username = map.get("//msg/@username");
            String nickname = map.get("//msg/@nickname");
            String province = map.get("//msg/@province");
            String city = map.get("//msg/@city");

            NameCardContent content = new NameCardContent();
            content.setRealUsername(realUsername);
            content.setBigheadimgurl(bigHeadImgUrl)
                    .setSmallheadimgurl(smallHeadImgUrl)
                    .setUsername(username)
                    .setNickname(nickname)
                    .setProvince(province)
                    .setCity(city);

            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return new TextContentParser(getUserData()).parseContent(message);
        }
    }

    private NameCardContent readMsg(XmlPullParser parser) throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the parser is on a start tag named msg; the
        // namespace is not checked.
        parser.require(XmlPullParser.START_TAG, null, "msg");

        // getAttributeValue returns null for an absent attribute, and the parser is not moved past
        // the tag.
        String bigHeadImgUrl = parser.getAttributeValue(null, "bigheadimgurl");
        String smallHeadImgUrl = parser.getAttributeValue(null, "smallheadimgurl");
        String username = parser.getAttributeValue(null, "username");
        String nickname = parser.getAttributeValue(null, "nickname");
        String province = parser.getAttributeValue(null, "province");
        String city = parser.getAttributeValue(null, "city");

        NameCardContent content = new NameCardContent();
        content.setBigheadimgurl(bigHeadImgUrl)
                .setSmallheadimgurl(smallHeadImgUrl)
                .setUsername(username)
                .setNickname(nickname)
                .setProvince(province)
                .setCity(city);
        return content;
    }
}
