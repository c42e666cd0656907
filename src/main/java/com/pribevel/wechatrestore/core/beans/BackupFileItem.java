package com.pribevel.wechatrestore.core.beans;

/**
 * One backup found on the device: the name shown in the list, its modification time and the path
 * of the backup file.
 */
public class BackupFileItem {

    private String displayname;
    private long lastModified;
    private String bakfilePath;

    public BackupFileItem(String displayname, long lastModified, String bakfilePath) {
        this.displayname = displayname;
        this.lastModified = lastModified;
        this.bakfilePath = bakfilePath;
    }

    public String getDisplayname() {
        return displayname;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getBakfilePath() {
        return bakfilePath;
    }
}
