/*
 * Reads the wcpayinfo fields of a red envelope message into RedEnvelopContent, with the sender
 * from parseRealUsername, and on any failure logs it and returns TextContentParser's result.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.RedEnvelopContent;

import java.util.Map;

public class RedEnvelopContentParser extends BaseContentParser<MessageContent> {

    public RedEnvelopContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String realUsername = parseRealUsername(message, getUserData().getUsername());

        String str = message.getContent();
        String wxml = str;
        // Only the exact text of the resolved sender followed by ":\n" is removed, at every place
        // it occurs: with realUsername "bob", "bob:\n<msg>" becomes "<msg>". If parseRealUsername
        // settled on another name, such as the talker, the prefix stays in the XML.
        if (message.isInChatroom()) {
            int index = str.indexOf(":");
            if (index > 0)
                wxml = str.replace(realUsername + ":\n", "");
        }

        try {
            Map<String, String> map = XmlUtil.readXml2Map(wxml);
            // All seven values are kept as strings, sceneid included, so only a failure in reading
            // the XML itself leads to the fallback.
            String iconurl = map.get("//msg/appmsg/wcpayinfo/iconurl");
            String receivertitle = map.get("//msg/appmsg/wcpayinfo/receivertitle");
            String sendertitle = map.get("//msg/appmsg/wcpayinfo/sendertitle");
            String senderdesc = map.get("//msg/appmsg/wcpayinfo/senderdes");
            String receiverdesc = map.get("//msg/appmsg/wcpayinfo/receiverdes");
            String sceneId = map.get("//msg/appmsg/wcpayinfo/sceneid");
            String scenetext = map.get("//msg/appmsg/wcpayinfo/scenetext");

            RedEnvelopContent content = new RedEnvelopContent();
            content.setRealUsername(realUsername);
            content.setIconUrl(iconurl)
                    .setReceivertitle(receivertitle)
                    .setReceiverdesc(receiverdesc)
                    .setSendertitle(sendertitle)
                    .setSenderdesc(senderdesc)
                    .setSceneid(sceneId)
                    .setScenetext(scenetext);
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return new TextContentParser(getUserData()).parseContent(message);
        }
    }
}
