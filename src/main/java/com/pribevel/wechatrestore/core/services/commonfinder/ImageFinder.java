/*
 * Accepts image files of at least 10 bytes by name extension or, when the name has none, by a
 * probed BMP, GIF, JPEG, PNG or TIFF type; roots are supplied by the caller.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.text.TextUtils;

import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

public class ImageFinder extends FileFinder {
    //按后缀过滤,文件名字
    static List<String> exts = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".tif", ".tiff", ".pcx", ".exif", ".svg", ".psd");

    public ImageFinder(String listName) {
        super(listName);
    }

    /**
     * 文件过滤
     */
    @Override
    public boolean filterFile(ExtFile f) {
        try {
            if (f.length() < 10)
                return false;
            String ext = FileUtil.getFileExtension(f.getAbsolutePath());
            // The match ignores case but records the extension as written, e.g. ".JPG" stays
            // ".JPG".
            if (exts.contains(ext.toLowerCase())) {
                f.setExtension(ext);
                return true;
            }
            if (TextUtils.isEmpty(ext)) {
                FileType type = FileUtil.getType(f.getAbsolutePath());
                if (type == null)
                    return false;
                switch (type) {
                    case BMP:
                    case GIF:
                    case JPEG:
                    case PNG:
                    case TIFF:
                        // The extension comes from the type name, e.g. JPEG gives ".jpeg"; files
                        // with an unlisted extension are never probed.
                        f.setExtension("." + type.name().toLowerCase());
                        return true;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
