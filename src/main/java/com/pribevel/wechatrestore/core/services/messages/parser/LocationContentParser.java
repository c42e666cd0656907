/*
 * Reads the attributes of a location message's XML into LocationContent, with url taken from the
 * message's reserved column. Any parse failure logs the error and hands the message to
 * TextContentParser, so the declared MessageContent result may be either kind.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationContent;

import java.util.Map;

public class LocationContentParser extends BaseContentParser<MessageContent> {

    public LocationContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String realUsername = parseRealUsername(message, getUserData().getUsername());

        String str = message.getContent();
        if (message.isInChatroom()) {
            // Only the text up to the first colon is cut, so "bob:\n<msg>" leaves "\n<msg>" with
            // the newline kept.
            int index = str.indexOf(":");
            if (index > 0)
                str = str.substring(index + 1);
        }
        try {
            //得到map
            Map<String, String> map = XmlUtil.readXml2Map(str);
            //得到x y scale label maptype poiname
            String x = map.get("//msg/location/@x");
            String y = map.get("//msg/location/@y");
            String scale = map.get("//msg/location/@scale");
            String label = map.get("//msg/location/@label");
            String maptype = map.get("//msg/location/@maptype");
            String poiname = map.get("//msg/location/@poiname");

            LocationContent content = new LocationContent();
            content.setRealUsername(realUsername);
            // x and y must parse as double and scale as int; a missing or non-numeric value throws
            // and leads to the text fallback.
            content.setX(Double.parseDouble(x))
                    .setY(Double.parseDouble(y))
                    .setScale(Integer.parseInt(scale))
                    .setLabel(label)
                    .setMaptype(maptype)
                    .setPoiname(poiname)
                    .setUrl(message.getReserved());

            return content;
        } catch (Exception e) {
            e.printStackTrace();
            // Each fallback builds a fresh TextContentParser with the same UserData.
            return new TextContentParser(getUserData()).parseContent(message);
        }
    }
}
