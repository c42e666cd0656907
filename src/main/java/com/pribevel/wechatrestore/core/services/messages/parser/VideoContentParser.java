/*
 * Builds a VideoContent whose thumbnail and video paths come from WxUtil, using the user directory
 * name and the message's imgPath as the video id. The thumbnail size starts at 100 by 100. It is
 * replaced by the cdnthumbwidth and cdnthumbheight attributes from the reserved4 XML of the
 * VideoInfo2 whose filename matches that id.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.beans.tables.VideoInfo2;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.VideoContent;
import com.pribevel.wechatrestore.utils.ListUtil;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.util.Map;

public class VideoContentParser extends BaseContentParser<VideoContent> {
    public VideoContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public VideoContent parseContent(RMessage message) {

        String realUsername = parseRealUsername(message, getUserData().getUsername());

        // imgPath serves as the display name and as the key for matching VideoInfo2 filenames.
        String videoInfoId = message.getImgPath();
        VideoContent videoContent = new VideoContent();
        videoContent.setRealUsername(realUsername);
        videoContent.setName(message.getImgPath());
        videoContent.setImgPath(WxUtil.getVideoImagePath(getUserData().getUserDirName(), videoInfoId));
        videoContent.setVideoPath(WxUtil.getVideoPath(getUserData().getUserDirName(), videoInfoId));
        videoContent.setImgWidth(100);
        videoContent.setImgHeight(100);
        // If no VideoInfo2 has this filename, the 100 by 100 default is kept.
        VideoInfo2 videoInfo2 = ListUtil.find(getUserData().getVideoInfo2s(), item -> item.getFilename().equals(videoInfoId));
        if (videoInfo2 != null) {
            String reserved4 = videoInfo2.getReserved4();
            if (!TextUtils.isEmpty(reserved4)) {
                int existEnter = reserved4.indexOf(":\n");
                // Unlike the other parsers, a prefix at index 0 is also stripped. Without ":\n"
                // the XML is not read at all.
                if (existEnter != -1) {
                    existEnter += 2;
                    String xmlStr = reserved4.substring(existEnter);
                    try {
                        Map<String, String> map = XmlUtil.readXml2Map(xmlStr);
                        String cdnThumbWidth = map.get("//msg/video/msg/@cdnthumbwidth");
                        String cdnThumbHeight = map.get("//msg/video/msg/@cdnthumbheight");
                        // 100 is passed as the fallback so that a missing attribute keeps the
                        // default size.
                        int width = TextUtil.parseInt(cdnThumbWidth, 100);
                        int height = TextUtil.parseInt(cdnThumbHeight, 100);
                        videoContent.setImgWidth(width).setImgHeight(height);
                    } catch (Exception e) {
                        // A read failure leaves the size at its 100 by 100 default.
                        e.printStackTrace();
                    }
                }
            }
        }
        return videoContent;
    }
}
