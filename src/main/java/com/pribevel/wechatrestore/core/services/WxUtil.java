/*
 * Builds absolute paths into the WeChat storage tree on external storage, nesting each helper on
 * getWxCacheDir and the per-user folder. It also searches a user's voice folder recursively for a
 * recording by name.
 */
package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;

public class WxUtil {
    public static String getWxCacheDir() {
        return EnvironmentUtil.getSDPath() + File.separator + "tencent/MicroMsg";
    }

    /**
     * username is used directly as a folder name, with no checks.
     */
    public static String getWxUserCacheDir(String username) {
        return getWxCacheDir() + File.separator + username;
    }

    public static String getWxDownloadDir() {
        return getWxCacheDir() + File.separator + "Download";
    }

    public static String getImgDir(String username) {
        return getWxUserCacheDir(username) + File.separator + "image";
    }

    public static String getImg2Dir(String username) {
        return getWxUserCacheDir(username) + File.separator + "image2";
    }

    public static String getEmojiDir(String username) {
        return getWxUserCacheDir(username) + File.separator + "emoji";
    }

    public static String getVideoDir(String username) {
        return getWxUserCacheDir(username) + File.separator + "video";
    }

    public static String getVoice2Dir(String username) {
        return getWxUserCacheDir(username) + File.separator + "voice2";
    }

    // Images are stored in two directory levels named after the first four characters
    // of the name (without the "th_" thumbnail prefix); the file keeps its full name.
    public static String getImg2Path(String username, String md5) {
        String hash = md5;
        if (md5.startsWith("th_")) {
            hash = md5.substring(3);
        }
        // For "th_abcdef12" the folders are ab/cd and the file is th_abcdef12; a name shorter than
        // four characters after the prefix throws StringIndexOutOfBoundsException.
        String md5First = hash.substring(0, 2);
        String md5Second = hash.substring(2, 4);
        return getImg2Dir(username) + File.separator + md5First + File.separator + md5Second + File.separator + md5;
    }

    public static String getVideoImagePath(String username, String filename) {
        // Only appends the extension; whether the file exists is not checked here or in
        // getVideoPath.
        return getVideoDir(username) + File.separator + filename + ".jpg";
    }

    public static String getVideoPath(String username, String filename) {
        return getVideoDir(username) + File.separator + filename + ".mp4";
    }

    public static String getVoice2Path(String username, String filename) {
        File voiceDir = new File(getVoice2Dir(username));
        File file = findVoiceFile(voiceDir, filename);
        // An empty string, not null, means that no matching file was found.
        return file == null ? "" : file.getAbsolutePath();
    }


    public static File findVoiceFile(File root, String filename) {
        // listFiles returns null when root is not a readable directory, which ends the search at
        // this level.
        if (root.listFiles() == null) {
            return null;
        }
        // Files in the current folder are checked before any subfolder, so a shallow match wins; a
        // match needs the .amr suffix and filename anywhere in the name, and ties go to listing
        // order.
        for (File afile : root.listFiles()) {
            if (afile.isFile() && afile.getName().endsWith(".amr") && afile.getName().contains(filename)) {
                return afile;
            }
        }
        // The search goes depth-first, and the first subfolder that yields a match ends it.
        for (File afile : root.listFiles()) {
            if (afile.isDirectory()) {
                File ret = findVoiceFile(afile, filename);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }
}
