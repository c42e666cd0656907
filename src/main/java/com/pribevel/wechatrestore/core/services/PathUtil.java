package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.utils.PathUtils;

/**
 * Working and result folders, all under &lt;external storage&gt;/&lt;package&gt;/. Each getter
 * creates its folder and returns its absolute path without a trailing slash.
 */
public class PathUtil {

    /**
     * Converted documents downloaded from the server.
     */
    public static String getConvertedFileDir() {
        // These folder names are where earlier results live on disk, so renaming one strands what
        // was saved under it.
        return PathUtils.getPackageDir("converted").getAbsolutePath();
    }

    /**
     * Zips built for upload.
     */
    public static String getConvertFileTempDir() {
        // Kept apart from the converted folder so temporary zips and results never mix.
        return PathUtils.getPackageDir("convert_temp").getAbsolutePath();
    }

    /**
     * Each recovered kind has its own folder; listing one folder never shows files of another
     * kind.
     */
    public static String getFileRecoverDir() {
        return PathUtils.getPackageDir("recovered_files").getAbsolutePath();
    }

    public static String getRecoveredImageDir() {
        return PathUtils.getPackageDir("recovered_images").getAbsolutePath();
    }

    public static String getRecoveredVideoDir() {
        return PathUtils.getPackageDir("recovered_videos").getAbsolutePath();
    }

    public static String getRecoveredVoiceDir() {
        return PathUtils.getPackageDir("recovered_voices").getAbsolutePath();
    }

    /**
     * Chat backups unpacked for reading.
     */
    public static String getWxBackupUnzipDir() {
        return PathUtils.getPackageDir("backup_unpack").getAbsolutePath();
    }

    /**
     * Voice messages decoded for playing.
     */
    public static String getVoiceFileUnzipDir() {
        return PathUtils.getPackageDir("voice_unpack").getAbsolutePath();
    }
}
