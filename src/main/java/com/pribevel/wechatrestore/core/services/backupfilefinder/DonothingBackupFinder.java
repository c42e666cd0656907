/*
 * Backup finder that finds nothing: it lists no backups, reports no newest one and processes none,
 * returning null. Its help pages and images still come from the help/miui asset folder.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DonothingBackupFinder implements IBackupFinder {
    @Override
    public List<BackupFileItem> listBackupFiles() {
        return new ArrayList<>();
    }

    @Override
    public String getHelpIndexPath() {
        return "file:///android_asset/" + "help/miui/index.html";
    }

    @Override
    public List<List<String>> getHelpImagePaths() {
        return UseTextReader.getHelpImages("help/miui");
    }

    @Override
    public BackupFileItem getNewestBackup() {
        return null;
    }

    @Override
    public File processBackupFile(String backupFile) {
        // Returns null whatever the path is. Callers that check for null after processing will
        // treat the result as a failed unpack.
        return null;
    }
}
