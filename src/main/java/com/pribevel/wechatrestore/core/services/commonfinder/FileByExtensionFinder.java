/*
 * Scans from the SD card root for files of at least 20 bytes whose extension exactly matches a
 * caller-supplied list, recording the extension and size on each match.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 按后缀扫描
 */
public class FileByExtensionFinder extends FileFinder {
    //按后缀过滤,文件名字
    private List<String> fileExtensions = new ArrayList<>();

    public FileByExtensionFinder(String listName) {
        super(listName);
    }

    public FileByExtensionFinder(String listName, List<String> fileExts) {
        super(listName);
        // The list is kept by reference and compared case-sensitively; with the one-argument
        // constructor it stays empty and no file is accepted.
        this.fileExtensions = fileExts;
    }

    public void startFind() {
        rootDirs.clear();
        rootDirs.add(EnvironmentUtil.getSDPath() + "/");
        startFind(rootDirs);
    }

    @Override
    public boolean filterFile(ExtFile f) {
        if (f.length() < 20) {
            return false;
        }
        try {
            String ext = FileUtil.getFileExtension(f.getAbsolutePath());
            if (fileExtensions.contains(ext)) {
                f.setExtension(ext);
                // Size is read from a new File on the same path.
                f.setFileSize(new File(f.getAbsolutePath()).length());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
