/*
 * Accepts a scanned file as audio when its name ends in one of the listed extensions or, failing
 * that, when FileUtil reports a MID, WAV, ASF or RAM content type; the directory walk itself is
 * done by FileFinder.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

public class AudioFinder extends FileFinder {

    //需要过滤的目录下
    static final List<String> imgdirs = Arrays.asList("video");
    static final List<String> audioExts = Arrays.asList(".mp3", ".wma", ".wav", ".ogg", ".amr");

    public AudioFinder(String listName) {
        super(listName);
    }

    @Override
    public boolean filterFile(ExtFile f) {
        int lastIndex = f.getName().lastIndexOf(".");
        if (lastIndex != -1) {
            String ext = f.getName().substring(lastIndex);
            // The extension match ignores case, so ".MP3" passes too.
            if (audioExts.contains(ext.toLowerCase())) {
                return true;
            }
        }

        // Unlike the image, document, voice and video filters, this content probe runs for any
        // file whose extension did not match, not only for names without one; a probe error is
        // printed and the file is rejected.
        try {
            FileType type = FileUtil.getType(f.getAbsolutePath());
            if (type == null)
                return false;
            switch (type) {
                case MID:
                case WAV:
                case ASF:
                case RAM:
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
