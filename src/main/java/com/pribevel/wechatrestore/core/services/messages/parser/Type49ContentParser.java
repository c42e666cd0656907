/*
 * Reads the XML of an app message and builds a content object chosen by the appmsg type field: 4
 * or 5 give a LinkContent, 6 a FileContent, 19 a QunliaoRecordContent and 33 a
 * MiniProgramShareContent. Each of these carries the sender from parseRealUsername and the shared
 * title and description. If reading fails, if anything throws, or if the type is none of these,
 * the message goes to a new TextContentParser so it still appears as text.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.FileContent;
import com.pribevel.wechatrestore.core.services.messages.content.LinkContent;
import com.pribevel.wechatrestore.core.services.messages.content.MiniProgramShareContent;
import com.pribevel.wechatrestore.core.services.messages.content.QunliaoRecordContent;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.util.Map;

public class Type49ContentParser extends BaseContentParser<MessageContent> {
    public Type49ContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String realUsername = parseRealUsername(message, getUserData().getUsername());

        String xmlStr = message.getContent();
        // Only chat room content is stripped of its "sender:\n" prefix. For "abc:\n<msg>" the
        // index is 3, so the XML starts at 5. A prefix at position 0 is kept.
        if (message.isInChatroom()) {
            int existEnter = xmlStr.indexOf(":\n");
            if (existEnter > 0) {
                existEnter += 2;
                xmlStr = xmlStr.substring(existEnter);
            }
        }
        try {
            // Values are looked up by path strings. A path absent from the map gives null, which
            // is stored as is in the content setters.
            Map<String, String> map = XmlUtil.readXml2Map(xmlStr);
            String title = map.get("//msg/appmsg/title");
            String desc = map.get("//msg/appmsg/des");
            String type = map.get("//msg/appmsg/type");
            // The type string is compared directly, so a message without a type field throws here,
            // and the catch routes it to the text fallback.
            if (type.equals("5") || type.equals("4")) {
                String url = map.get("//msg/appmsg/url");
                String fromusername = map.get("//msg/fromusername");
                String sourceusername = map.get("//msg/appmsg/sourceusername");
                String sourcedisplayname = map.get("//msg/appmsg/sourcedisplayname");
                LinkContent linkContent = new LinkContent();
                linkContent.setRealUsername(realUsername);
                linkContent
                    .setTitle(title)
                    .setDesc(desc)
                    .setUrl(url)
                    .setFromusername(fromusername)
                    .setSourceusername(sourceusername)
                    .setSourcedisplayname(sourcedisplayname);
                return linkContent;
            } else if (type.equals("6")) {
                // The file extension is read only for type 6. The title serves as the file name.
                String fileext = map.get("//msg/appmsg/appattach/fileext");
                FileContent fileContent = new FileContent();
                fileContent.setRealUsername(realUsername);
                fileContent.setFilename(title).setFileext(fileext).setFiledesc(desc)
                        .setFilePath(EnvironmentUtil.getSDPath() + "/tencent/MicroMsg/Download/" + title);
                return fileContent;
            } else if (type.equals("19")) {
                QunliaoRecordContent qunliaoRecordContent = new QunliaoRecordContent();
                qunliaoRecordContent.setRealUsername(realUsername);
                // Only the title and description are kept for this type.
                qunliaoRecordContent.setTitle(title).setDesc(desc);
                return qunliaoRecordContent;
            } else if (type.equals("33")) {
                MiniProgramShareContent miniProgramShareContent = new MiniProgramShareContent();
                miniProgramShareContent.setRealUsername(realUsername);
                // Unlike LinkContent, this type also takes the icon URL from weappinfo.
                String sourceusername = map.get("//msg/appmsg/sourceusername");
                String sourcedisplayname = map.get("//msg/appmsg/sourcedisplayname");
                String weappiconurl = map.get("//msg/appmsg/weappinfo/weappiconurl");
                miniProgramShareContent
                    .setTitle(title)
                    .setDes(desc)
                    .setSourceusername(sourceusername)
                    .setSourcedisplayname(sourcedisplayname)
                    .setWeappiconurl(weappiconurl);
                return miniProgramShareContent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unknown types and every exception end here. The text parser then handles the raw
        // content, XML included, as an ordinary text message.
        TextContentParser parser = new TextContentParser(getUserData());
        return parser.parseContent(message);
    }
}
