package com.pribevel.wechatrestore.core.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An extra file belonging to an OCR task, with what it is used for.
 */
@Entity(tableName = "ocr_extra_file")
public class OcrExtraFile {
    @PrimaryKey
    long id;
    private long taskId;
    private String filename;
    private String filePath;
    private String fileUsage;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUsage() {
        return fileUsage;
    }

    public void setFileUsage(String fileUsage) {
        this.fileUsage = fileUsage;
    }
}
