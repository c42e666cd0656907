/*
 * Builds EmojiContent from content stored as colon-separated fields: the sender, two fields not
 * read here, the md5 and an XML tail. Values come first from the user's EmojiInfo with the same
 * md5. The XML's cdnurl and thumburl then override them when non-empty, and its width and height
 * fill in only values still at 0.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.EmojiInfo;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.EmojiContent;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.ListUtil;

import java.io.File;
import java.util.Map;

public class EmojiContentParser extends BaseContentParser<EmojiContent> {

    public EmojiContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public EmojiContent parseContent(RMessage message) {
        // The limit of 5 keeps any colons inside the XML in the last field: "bob:0:1:abcd:<msg/>"
        // gives params[0] "bob", params[3] "abcd" and params[4] "<msg/>". Content with fewer than
        // four colons yields fewer than five parts, and indexing params[4] then throws outside any
        // try.
        String[] params = message.getContent().split(":", 5);
        // The sender is the first field as stored, not a result of parseRealUsername.
        String realUsername = params[0];

        String md5 = params[3];
        String xml = params[4];

        EmojiContent content = new EmojiContent();
        content.setRealUsername(realUsername);

        // The first EmojiInfo with a matching md5 is used; with none, only the XML below fills in
        // the content.
        EmojiInfo emoji = ListUtil.find(getUserData().getEmojiInfos(), e -> md5 != null && md5.equals(e.getMd5()));

        if (emoji != null)
        {
            // The user directory comes from AppData.getCurrentUserData(), not from this parser's
            // getUserData(); the file sits at emoji/<groupId>/<md5> under that directory.
            String filePath = EnvironmentUtil.getSDPath() + File.separator + "/tencent/MicroMsg/" + AppData.getCurrentUserData().getUserDirName()
                    + File.separator + "emoji" + File.separator + emoji.getGroupId() + File.separator + md5;
            content
                    .setName(emoji.getName())
                    .setGroupId(emoji.getGroupId())
                    .setFilepath(filePath)
                    .setThumburl(emoji.getThumbUrl())
                    .setCdnurl(emoji.getCdnUrl())
                    .setWidth(emoji.getWidth())
                    .setHeight(emoji.getHeight())
                    .setMd5(md5);
        }

        if (!TextUtils.isEmpty(xml))
        {
            try {
                Map<String, String> map = XmlUtil.readXml2Map(xml);
                String cdnUrl = map.get("//msg/emoji/@cdnurl");
                String thumbUrl = map.get("//msg/emoji/@thumburl");
                String width = map.get("//msg/emoji/@width");
                String height = map.get("//msg/emoji/@height");

                if (!TextUtils.isEmpty(cdnUrl))
                    content.setCdnurl(cdnUrl);
                if (!TextUtils.isEmpty(thumbUrl))
                    content.setThumburl(thumbUrl);
                // Integer.parseInt throws on a missing or non-numeric attribute; the catch below
                // then logs it, and if width failed, height is never filled in.
                if (content.getWidth() == 0)
                    content.setWidth(Integer.parseInt(width));
                if (content.getHeight() == 0)
                    content.setHeight(Integer.parseInt(height));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }
}
