/*
 * Resolves an image message to a thumbnail path, a full-size path and the sizes of both. The
 * thumbnail comes from the message's imgPath. The full-size file is searched for in three ways, in
 * order, and only a file that exists is accepted. Sizes are then read from the message XML. Where
 * nothing is found, the thumbnail stands in for the big image and fixed sizes replace zeros. The
 * sender is set last through parseRealUsername.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.ImgInfo2;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.ImageContent;
import com.pribevel.wechatrestore.utils.ListUtil;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.io.File;
import java.util.Map;

public class ImageContentParser extends BaseContentParser<ImageContent> {

    public ImageContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public ImageContent parseContent(RMessage message) {
        ImageContent content = new ImageContent();
        // With no imgPath there is nothing to locate, so only the sender is filled in.
        if (TextUtils.isEmpty(message.getImgPath())) {
            content.setRealUsername(parseRealUsername(message, getUserData().getUsername()));
            return content;
        }
        String imgName = TextUtil.trimStart(message.getImgPath(), "THUMBNAIL_DIRPATH://");
        String imagePath = WxUtil.getImg2Path(getUserData().getUserDirName(), imgName);
        content.setThumbPath(imagePath);

        // First try: the ImgInfo2 record whose thumbImgPath equals the raw imgPath, prefix
        // included; its big path is resolved the same way.
        ImgInfo2 imgInfo = ListUtil.find(getUserData().getImgInfo2s(), ii -> ii.getThumbImgPath().equals(message.getImgPath()));
        if (imgInfo != null)
        {
            String bigImgPath = WxUtil.getImg2Path(getUserData().getUserDirName(), imgInfo.getBigImgPath());
            if (new File(bigImgPath).exists())
                content.setBigImgPath(bigImgPath);
        }

        if (TextUtils.isEmpty(content.getBigImgPath()))
        {
            // Second try: "th_" dropped and ".jpg" added, in the thumbnail's own folder, e.g.
            // th_abc becomes abc.jpg.
            String path2 = TextUtil.trimStart(imgName, "th_") + ".jpg";
            String path3 = new File(content.getThumbPath()).getParent() + File.separator + path2;
            if (new File(path3).exists())
                content.setBigImgPath(path3);
        }

        if (TextUtils.isEmpty(content.getBigImgPath()))
        {
            // Third try: the thumbnail path with "hd" appended, e.g. th_abc becomes th_abchd.
            String path2 = content.getThumbPath() + "hd";
            if (new File(path2).exists())
                content.setBigImgPath(path2);
        }

        String xmlStr = message.getContent();
        if (!TextUtils.isEmpty(xmlStr)) {
            int start = xmlStr.indexOf(":\n");
            // A positive index means a "sender:\n" prefix in front of the XML, which is cut off.
            if (start > 0)
                xmlStr = xmlStr.substring(start + 2);
            try {

                Map<String, String> map = XmlUtil.readXml2Map(xmlStr);

                String widthStr = map.get("//msg/img/@cdnthumbwidth");
                String heightStr = map.get("//msg/img/@cdnthumbheight");

                String bigWidthStr = map.get("//msg/img/@cdnhdwidth");
                String bigHeightStr = map.get("//msg/img/@cdnhdheight");

                // Full-size sizes fall back to the cdnmid attributes when the cdnhd ones are empty
                // or "0".
                if (TextUtils.isEmpty(bigWidthStr) || bigWidthStr.equals("0")) {
                    bigWidthStr = map.get("//msg/img/@cdnmidwidth");
                }
                if (TextUtils.isEmpty(bigHeightStr) || bigHeightStr.equals("0")) {
                    bigHeightStr = map.get("//msg/img/@cdnmidheight");
                }
                // TextUtil.parseInt gets a default: 150 for the thumbnail sizes and the thumbnail
                // value for the full-size ones. Example: cdnthumbwidth 120, cdnhdwidth absent,
                // cdnmidwidth "0": w is 120, bw parses as 0 and the check below turns it into 120.
                int w = TextUtil.parseInt(widthStr, 150);
                int h = TextUtil.parseInt(heightStr, 150);
                int bw = TextUtil.parseInt(bigWidthStr, w);
                int bh = TextUtil.parseInt(bigHeightStr, h);
                if (bw == 0) {
                    bw = w;
                }
                if (bh == 0) {
                    bh = h;
                }

                content
                        .setThumbWidth(w)
                        .setThumbHeight(h)
                        .setBigWidth(bw)
                        .setBigHeight(bh);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(content.getBigImgPath()))
        {
            // The sizes are copied from the thumbnail, so any full-size values read from the XML
            // are dropped when the thumbnail stands in.
            content.setBigImgPath(content.getThumbPath());
            content.setBigWidth(content.getThumbWidth());
            content.setBigHeight(content.getThumbHeight());
        }
        // These run after the copy above: with no big file and a thumbnail width of 0, the big
        // width is also 0 and ends as 200, while the thumbnail width becomes 80.
        if (content.getThumbWidth() == 0)
        {
            content.setThumbWidth(80);
        }
        if (content.getThumbHeight() == 0)
        {
            content.setThumbHeight(80);
        }
        if (content.getBigWidth() == 0)
        {
            content.setBigWidth(200);
        }
        if (content.getBigHeight() == 0)
        {
            content.setBigHeight(200);
        }
        String realUsername = parseRealUsername(message, getUserData().getUsername());
        content.setRealUsername(realUsername);
        return content;
    }
}
