/*
 * Finds MIUI backups, one per subfolder of MIUI/backup/AllBackup that holds a file named
 * 微信(com.tencent.mm).bak, and turns a chosen .bak file into a folder of selected files.
 * processBackupFile works in two steps through TarUtil. First the .bak becomes a tar in the unzip
 * folder from PathUtil. Then the tar is unpacked into a weixintar_unpacks folder beside it,
 * keeping only BackupFileNames.shouldCopyFileNames. Any exception in either step makes the result
 * null.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.FileComparator;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.TarUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MIUIBackupFinder implements IBackupFinder {
    @Override
    public BackupFileItem getNewestBackup() {
        List<BackupFileItem> files = listBackupFiles();
        if (files.size() == 0)
            return null;
        Collections.sort(files, new Comparator<BackupFileItem>() {
            @Override
            public int compare(BackupFileItem o1, BackupFileItem o2) {

                // Newest first: a later lastModified sorts ahead, so get(0) is the latest backup.
                return Long.compare(o2.getLastModified(), o1.getLastModified());
            }
        });
        return files.get(0);
    }

    @Override
    public List<BackupFileItem> listBackupFiles() {
        String backupDirPath = EnvironmentUtil.getSDPath() + "/MIUI/backup/AllBackup/";
        File filesDir = new File(backupDirPath);
        if (!filesDir.exists())
            return new ArrayList<>();
        // listFiles returns null if the path exists but cannot be listed: no backups then.
        File[] files = filesDir.listFiles();
        if (files == null)
            return new ArrayList<>();
        Arrays.sort(files, new FileComparator());
        List<BackupFileItem> ans = new ArrayList<>();
        for (File file : files) {
            File[] realBackupFiles = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The name must match exactly; other files in the same folder are ignored.
                    if (name.equals("微信(com.tencent.mm).bak"))
                        return true;
                    return false;
                }
            });
            if (realBackupFiles != null && realBackupFiles.length > 0) {
                // The name and time come from the backup folder, while the path points at the .bak
                // file.
                ans.add(new BackupFileItem(file.getName(), file.lastModified(), realBackupFiles[0].getAbsolutePath()));

            }
        }
        return ans;
    }

    @Override
    public File processBackupFile(String backupFile) {
        // 此时返回的是临时目录。
        File res;
        try {
            File tempTar = unpackBak2Tar(new File(backupFile));
            // If the first step throws, the tar step is never run and the catch below returns
            // null.
            res = unpackTar2Dir(tempTar);
        } catch (Exception ex) {
            ex.printStackTrace();
            res = null;
        }
        return res;
    }

    @Override
    public String getHelpIndexPath() {
        return "file:///android_asset/" + "help/miui/index.html";
    }

    @Override
    public List<List<String>> getHelpImagePaths() {
        return UseTextReader.getHelpImages("help/miui");
    }

    // region private helper functions
    private File unpackBak2Tar(File backupFile) {
        // 把bak文件解包为普通的tar包,放到临时目录，返回临时创建好的tar文件
        String tarPath = PathUtil.getWxBackupUnzipDir() + File.separator + backupFile.getName() + ".tar";
        TarUtil.unpackBak2Tar(backupFile.getAbsolutePath(), tarPath);
        return new File(tarPath);
    }

    private File unpackTar2Dir(File tarFile) {
        // 把普通的tar包解包到同目录下的weixintar_unpacks文件夹，返回这个文件夹。
        File dir = new File(tarFile.getParentFile().getAbsoluteFile() + File.separator + "weixintar_unpacks");
        dir.mkdirs();
        TarUtil.unpackTar2Dir(tarFile.getAbsolutePath(), dir.getAbsolutePath(), BackupFileNames.shouldCopyFileNames);
        return dir;
    }
}
