package com.pribevel.wechatrestore.http.response;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;

import java.util.Locale;

/**
 * A conversion task on the server. targetPath is the result's path under the download URL once
 * the status is CONVERTED; convertedSavedFileName is the name to save the result under on the
 * device, with the result's extension. createTime is in epoch milliseconds, fileSize in bytes.
 */
public class FileTaskData {
    private long id;
    private AbilityEnum ability;
    private FileTaskStatusEnum status;
    private String targetPath;
    private long createTime;
    private long fileSize;
    private String convertedSavedFileName;

    public long getId() {
        return id;
    }

    public AbilityEnum getAbility() {
        return ability;
    }

    public FileTaskStatusEnum getStatus() {
        return status;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getConvertedSavedFileName() {
        return convertedSavedFileName;
    }

    /**
     * The save name numbered for a duplicate, two digits before the extension: "report.docx" with
     * n = 1 gives "report01.docx".
     */
    public String getConvertedSavedFileName(int n) {
        // Locale.ROOT keeps ASCII digits on every device locale. "%02d" pads to at least two
        // digits: n = 12 gives "12", and n = 123 gives "123".
        String number = String.format(Locale.ROOT, "%02d", n);
        // lastIndexOf keeps only the final extension: "a.tar.gz" with n = 1 gives "a.tar01.gz". A
        // null convertedSavedFileName throws NullPointerException.
        int dot = convertedSavedFileName.lastIndexOf('.');
        if (dot < 0) {
            // With no dot, the number goes at the end: "report" gives "report01".
            return convertedSavedFileName + number;
        }
        // A name that starts with its only dot gets the number in front: ".cfg" gives "01.cfg".
        return convertedSavedFileName.substring(0, dot) + number + convertedSavedFileName.substring(dot);
    }

    @Override
    public String toString() {
        return "FileTaskData{" +
                "id=" + id +
                ", ability=" + ability +
                ", status=" + status +
                ", targetPath='" + targetPath + '\'' +
                ", createTime=" + createTime +
                ", fileSize=" + fileSize +
                ", convertedSavedFileName='" + convertedSavedFileName + '\'' +
                '}';
    }
}
