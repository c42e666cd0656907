package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;

import java.io.File;
import java.util.List;

/**
 * Finds the messaging app's backups made by one phone maker's backup tool and unpacks one of them.
 */
public interface IBackupFinder {
    List<BackupFileItem> listBackupFiles();

    /**
     * Unpacks the files named in BackupFileNames from the backup; returns the folder holding them,
     * or null when the backup cannot be processed.
     */
    File processBackupFile(String backupFile);

    BackupFileItem getNewestBackup();

    String getHelpIndexPath();

    List<List<String>> getHelpImagePaths();
}
