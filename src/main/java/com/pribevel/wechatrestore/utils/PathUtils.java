/*
 * Builds file locations for saved output and temporary files. Output goes under a folder named by
 * PublicUtil.getAppPackage() at the external storage root, with optional per-type subfolders;
 * temporary files go under a "temp" folder in the app's external files directory. Folders are
 * created on demand, and names come from newFileName.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PathUtils {

    public static File getPackageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(),
                PublicUtil.getAppPackage());
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static String newFileName(String fileExtention) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The timestamp gives 17 digits down to milliseconds. nanoTime % 1000 appends 1 to 3
        // unpadded digits to reduce clashes within the same millisecond. The extension is appended
        // as given, so the caller must include the dot, as in ".jpg".
        return sdf.format(new Date()) + String.valueOf(System.nanoTime() % 1000) + fileExtention;
    }

    public static File newPackageDirFile(String fileType, String fileExtention) {
        // fileType becomes a subfolder, for example <package dir>/image/<name>.jpg, and the parent
        // folders are created if missing.
        File file = new File(getPackageDir(), fileType + File.separator+ newFileName(fileExtention));
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file;
    }


    public static File getPackageDir(String fileType) {
        File dir = new File(getPackageDir(),fileType);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getTempDir(Context context) {
        File externalPath  = context.getExternalFilesDir(null);
        File fineDir = new File(externalPath, "temp");
        // mkdirs also covers an existing folder; its result is not checked, and the File is
        // returned either way.
        fineDir.mkdirs();
        return fineDir;
    }


    public static File newTempFile(Context context, String fileExtention) {
        File externalPath = context.getExternalFilesDir(null);
        File fineDir = new File(externalPath, "temp");
        if (!fineDir.exists()) fineDir.mkdirs();
        String fileName =  newFileName(fileExtention);
        // Only builds the path; the file itself is not created on disk.
        File file = new File(fineDir, fileName);
        return file;
    }
}
