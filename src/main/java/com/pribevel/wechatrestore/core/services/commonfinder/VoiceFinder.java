/*
 * Scans from the SD card root for voice and sound files of at least 512 bytes, by name extension
 * or, for names without one, by a probed WAV, RAM or MID type.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.text.TextUtils;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

public class VoiceFinder extends FileFinder {
    //按后缀过滤,文件名字
    static List<String> exts = Arrays.asList(".amr", ".mp3",  ".wav", ".au", ".ram", ".mid");

    public VoiceFinder(String listName) {
        super(listName);
    }

    public void startFind() {
        rootDirs.clear();
        rootDirs.add(EnvironmentUtil.getSDPath() + "/");
        startFind(rootDirs);
    }

    @Override
    public boolean filterFile(ExtFile f) {
        // Files under 512 bytes are rejected before any extension or content probe.
        if (f.length() < 512)
            return false;
        try {
            String ext = FileUtil.getFileExtension(f.getAbsolutePath());
            // Lowercased only for the comparison; the recorded extension keeps its original case.
            if (exts.contains(ext.toLowerCase())) {
                f.setExtension(ext);
                return true;
            }
            if (TextUtils.isEmpty(ext)) {
                FileType type = FileUtil.getType(f.getAbsolutePath());
                if (type == null)
                    return false;
                switch (type) {
                    case WAV:
                    case RAM:
                    case MID:
                        // The type name sets the extension, e.g. MID gives ".mid"; names with an
                        // unlisted extension are never probed.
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
