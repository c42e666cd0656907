/*
 * Builds SpeakContent for a voice message: the file name is the message's imgPath,
 * WxUtil.getVoice2Path turns it into a path in the user's directory, and the voice length is read
 * from the message content.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.SpeakContent;

public class SpeakContentParser extends BaseContentParser<SpeakContent> {

    public SpeakContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public SpeakContent parseContent(RMessage message) {
        SpeakContent content = new SpeakContent();
        String realUsername = parseRealUsername(message, getUserData().getUsername());
        String fileName = message.getImgPath();
        String filePath = WxUtil.getVoice2Path(getUserData().getUserDirName(), fileName);
        content.setFileName(fileName).setFilePath(filePath);
        content.setRealUsername(realUsername);
        try {
            // The length is the second colon-separated field, e.g. "x:3000:0" gives 3000. A
            // missing or non-numeric field is only logged, and the length keeps its default.
            content.setVoiceLength(Long.parseLong(message.getContent().split(":")[1]));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return content;
    }
}
