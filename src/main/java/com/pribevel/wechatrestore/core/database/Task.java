package com.pribevel.wechatrestore.core.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A conversion task, kept under the server's task id. ability and status hold AbilityEnum and
 * FileTaskStatusEnum names; times are epoch milliseconds.
 */
@Entity(tableName = "task")
public class Task {
    @PrimaryKey
    long id;
    private String username;
    private String filename;
    private String targetPath;
    /**
     * Holds the enum constant's name, so renaming a constant leaves rows stored under the old name
     * unmatched.
     */
    private String ability;
    private String status;
    private long createTime;
    /**
     * Stays 0 for a task that was never given a completion time.
     */
    private long completeTime;
    private String savedPath;
    private long fileSize;
    private String originalFilePath;
    private int originalFileCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    public int getOriginalFileCount() {
        return originalFileCount;
    }

    public void setOriginalFileCount(int originalFileCount) {
        this.originalFileCount = originalFileCount;
    }
}
