/*
 * Finds Flyme backups by searching the whole backup folder on shared storage, at any depth, for
 * files named com.tencent.mm.zip. A chosen file is unzipped into weixintar_unpacks under
 * PathUtil's unzip folder, keeping only the entries in BackupFileNames.shouldCopyFileNames. Every
 * match has the same file name, so each item's label adds its modification time to tell them
 * apart.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MeizuBackupFinder implements IBackupFinder {
    List<List<String>> stepImgs = new ArrayList<>();

    @Override
    public BackupFileItem getNewestBackup() {
        List<BackupFileItem> files = listBackupFiles();
        if (files.size() == 0)
            return null;
        Collections.sort(files, new Comparator<BackupFileItem>() {
            @Override
            public int compare(BackupFileItem o1, BackupFileItem o2) {

                // Newest first, so get(0) holds the latest zip.
                return Long.compare(o2.getLastModified(), o1.getLastModified());
            }
        });
        return files.get(0);
    }

    @Override
    public List<BackupFileItem> listBackupFiles() {
        List<BackupFileItem> ans = new ArrayList<>();
        File backupRoot = new File(EnvironmentUtil.getSDPath() + "/backup/");
        if (!backupRoot.exists())
            return ans;
        findFile(backupRoot,ans);
        return ans;
    }
    /**
     * The search is depth-first. A folder's matching files are added before its subfolders are
     * searched, so matches near the top of the tree come earlier in the list.
     */
    void findFile(File parentdir,List<BackupFileItem> arr){
        // listFiles returns null on unreadable folders, which hold nothing to search.
        File[] files = parentdir.listFiles();
        if (files == null)
            return;
        for(File file : files) {
            if(file.isFile()) {
                if(file.getName().equals("com.tencent.mm.zip")) {
                    // The pattern gives the time as year-month-day and 24-hour clock, in the
                    // device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(file.lastModified());
                    arr.add(new BackupFileItem(file.getName()+"("+sdf.format(date)+")", //用修改时间代替命名
                            file.lastModified(),
                            file.getAbsolutePath()));
                }
            }

        }

        for(File file : files) {
            if(file.isDirectory()) {
            findFile(file,arr);
            }
        }
    }
    @Override
    public File processBackupFile(String backupFile) {
        // 此时返回的是临时目录。
        File unpackDir = null;
        try {
            File file = new File(backupFile);
            // The unzip target is not emptied here, so files left from an earlier unpack can
            // remain next to the new ones.
            unpackDir = new File(PathUtil.getWxBackupUnzipDir() + File.separator + "weixintar_unpacks");
            ZipUtil.unzip(file, unpackDir, BackupFileNames.shouldCopyFileNames);
        } catch (Exception ex) {
            ex.printStackTrace();
            unpackDir = null;
        }
        // null if the unzip failed, so no empty or partial folder is taken for the backup.
        return unpackDir;
    }

    @Override
    public String getHelpIndexPath() {
        return "file:///android_asset/" + "help/flyme/index.html";
    }

    @Override
    public List<List<String>> getHelpImagePaths() {
        return UseTextReader.getHelpImages("help/flyme");
    }
}
