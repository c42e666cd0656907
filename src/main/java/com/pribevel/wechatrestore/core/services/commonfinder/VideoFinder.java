/*
 * Scans from the SD card root for video files of at least 1024 bytes, matching by name extension
 * or, for names without one, by a probed AVI, MOV or RM type.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.text.TextUtils;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

public class VideoFinder extends FileFinder {
    //需要过滤的目录下
    static final List<String> imgdirs = Arrays.asList("video");
    //按后缀过滤,文件名字
    static final List<String> videoExts = Arrays.asList(".vob", ".ifo", ".mpg", ".mpeg", ".mp4", ".3gp", ".mov", ".rm", ".ram", ".rmvb", ".wmv", ".as", ".av", ".as");

    public VideoFinder(String listName) {
        super(listName);
    }

    /**
     * Clears earlier roots before adding the SD root; the inherited guard ignores the call during
     * a running search.
     */
    public void startFind() {
        rootDirs.clear();
        rootDirs.add(EnvironmentUtil.getSDPath() + "/");
        startFind(rootDirs);
    }

    @Override
    public boolean filterFile(ExtFile f) {
        if (f.length() < 1024)
            return false;
        // The size and extension checks sit outside the try, so an exception there reaches
        // FileRunner, which prints it and skips the file.
        String ext = FileUtil.getFileExtension(f.getAbsolutePath());
        // The extension is lowercased, and a match does not set the file's extension.
        if (videoExts.contains(ext.toLowerCase())) {
            return true;
        }

        if (TextUtils.isEmpty(ext)) {
            try {
                FileType type = FileUtil.getType(f.getAbsolutePath());
                if (type == null)
                    return false;
                switch (type) {
                    case AVI:
                    case MOV:
                    case RM:
                        // e.g. a probed MOV gives ".mov".
                        f.setExtension("." + type.name().toLowerCase());
                        return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
