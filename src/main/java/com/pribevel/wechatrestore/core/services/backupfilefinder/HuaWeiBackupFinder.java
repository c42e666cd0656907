/*
 * Finds Huawei backups on shared storage and rebuilds selected app files from them.
 * listBackupFiles keeps each subfolder of Huawei/Backup/backupFiles that holds a com.tencent.mm.db
 * file, and getNewestBackup picks the one with the latest folder time. processBackupFile opens
 * that database through SqlChipherDb and finds the apk_file_info rows whose file_path ends with a
 * name in BackupFileNames.shouldCopyFileNames. It writes each such file into a freshly emptied
 * weixintar_unpacks folder by joining its apk_file_data chunks in order, and returns that folder.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import android.util.Log;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.FileComparator;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.SqlChipherDb;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sqlcipher.Cursor;

public class HuaWeiBackupFinder implements IBackupFinder {
    @Override
    public BackupFileItem getNewestBackup() {
        List<BackupFileItem> files = listBackupFiles();
        if (files.size() == 0) {
            return null;
        }
        Collections.sort(files, new Comparator<BackupFileItem>() {
            @Override
            public int compare(BackupFileItem o1, BackupFileItem o2) {

                // o2 is compared before o1, so the order is newest first: times 200 and 100 sort
                // as 200, 100. get(0) is then the newest.
                return Long.compare(o2.getLastModified(), o1.getLastModified());
            }
        });
        return files.get(0);
    }

    @Override
    public List<BackupFileItem> listBackupFiles() {
        String backupDirPath = EnvironmentUtil.getSDPath() + "/Huawei/Backup/backupFiles/";
        File filesDir = new File(backupDirPath);
        if (!filesDir.exists()) {
            return new ArrayList<>();
        }
        // listFiles returns null if the path is not a readable directory: no backups then.
        File[] files = filesDir.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        // getNewestBackup sorts the list again by time, so FileComparator only sets the order that
        // listBackupFiles returns.
        Arrays.sort(files, new FileComparator());
        List<BackupFileItem> ans = new ArrayList<>();
        for (File file : files) {
            // Entries that are plain files give null here, and folders without the db give an
            // empty array; the check below skips both.
            File[] realBackupFiles = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.equals("com.tencent.mm.db")) {
                        return true;
                    }
                    return false;
                }
            });
            if (realBackupFiles != null && realBackupFiles.length > 0) {
                // The item takes its name and time from the backup folder, not from the db file,
                // but its path points at the db file itself.
                ans.add(new BackupFileItem(file.getName(), file.lastModified(), realBackupFiles[0].getAbsolutePath()));
            }
        }
        return ans;
    }

    @Override
    public File processBackupFile(String backupFile) {
        File unzipdir = new File(PathUtil.getWxBackupUnzipDir() + File.separator + "weixintar_unpacks");
        // Output from an earlier run is removed first. This happens even when the open below then
        // fails, which leaves an empty folder.
        FileUtil.deleteFile(unzipdir);
        unzipdir.mkdirs();
        SqlChipherDb db = new SqlChipherDb(WxRApplication.getContext(), backupFile, "");
        if (!db.open()) {
            return null;
        }
        for (String fileName : BackupFileNames.shouldCopyFileNames) {
            // The leading % makes LIKE match any stored path that ends with fileName, so entries
            // under any parent folder are found.
            List<HwApkFileInfo> fileInfos = db.query("apk_file_info", HwApkFileInfo.class, "file_path like ? ",
                    new String[]{"%" + fileName});
            for (HwApkFileInfo info : fileInfos) {
                copyFile(unzipdir, db, info);
            }
        }
        db.close();
        return unzipdir;
    }

    private void copyFile(File destDir, SqlChipherDb sqlChipherDb, HwApkFileInfo apkfileinfo) {
        // TextUtil.trimStart is given the /data/data/ prefix, and the rest of the stored path is
        // placed under destDir.
        String filepath = TextUtil.trimStart(apkfileinfo.getFile_path(), "/data/data/");
        File file = new File(destDir.getAbsolutePath() + File.separator + filepath);
        Log.d("wx-hwdir", "file path:" + destDir.getAbsolutePath() + File.separator + filepath);
        // Canonical paths are compared, so a stored path whose .. parts resolve outside destDir is
        // skipped without writing anything.
        if (!isInsideDir(destDir, file)) {
            return;
        }
        // A file_index of -1 marks a folder entry. It has no data chunks, so only the folder is
        // created.
        if (apkfileinfo.getFile_index() == -1) {
            file.mkdirs();
        } else {
            file.getParentFile().mkdirs();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file);) {
                Cursor cursor = null;
                try {
                    // Chunks are read in ascending data_index order so that writing them one after
                    // another rebuilds the file's bytes in order.
                    cursor = sqlChipherDb.query("apk_file_data", null, "file_index=?", new String[]{apkfileinfo.getFile_index() + ""},
                            null, null, "data_index asc");
                    while (cursor.moveToNext()){
                        HwApkFileData data = new HwApkFileData();
                        data.mapFromCursor(cursor);
                        // Only the first file_length bytes of each chunk are written.
                        fileOutputStream.write(data.getFile_data(), 0, data.getFile_length());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                fileOutputStream.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            file.setReadable(true);
        }
    }

    /**
     * A file counts as inside only if it equals the folder or starts with the folder plus a
     * separator. This way /x/ab is not taken as inside /x/a. If a path cannot be resolved, the
     * file counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    @Override
    public String getHelpIndexPath() {
        return "file:///android_asset/" + "help/emui/index.html";
    }

    @Override
    public List<List<String>> getHelpImagePaths() {
        return UseTextReader.getHelpImages("help/emui");
    }
}
