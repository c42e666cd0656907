/*
 * Scans from the SD card root for office, text, archive and drawing files of at least 20 bytes,
 * matching the name extension first and falling back to a content probe only when the name has no
 * extension.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.text.TextUtils;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

public class DocumentFinder extends FileFinder {
    //按后缀过滤,文件名字
    static List<String> exts = Arrays.asList(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt", ".wps", ".et", ".dps", ".zip",
            ".rar", ".dwg", ".rtf");

    public DocumentFinder(String listName) {
        super(listName);
    }

    /**
     * Replaces any earlier roots with the SD root; the inherited startFind then ignores the call
     * while a search is running.
     */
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
            if (exts.contains(ext.toLowerCase())) {
                f.setExtension(ext);
                return true;
            }
            if (TextUtils.isEmpty(ext)) {
                FileType type = FileUtil.getType(f.getAbsolutePath());
                if (type == null)
                    return false;
                switch (type) {
                    case XLS_DOC:
                    case DWG:
                    case RTF:
                    case ZIP:
                        // The probed type names the extension, e.g. XLS_DOC gives ".xls_doc"; a
                        // file with an unlisted non-empty extension is never probed.
                        f.setExtension("." + type.name().toLowerCase());
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
