package com.pribevel.wechatrestore.utils;

/**
 * File-name helpers for the shell finder.
 */
public class FileUtils {

    /**
     * Same as FileUtil.getFileExtension: the dotted extension, or "" when there is none.
     */
    public static String getFileExtension(String path) {
        // All behaviour, including the empty result for no extension, comes from FileUtil.
        return FileUtil.getFileExtension(path);
    }
}
