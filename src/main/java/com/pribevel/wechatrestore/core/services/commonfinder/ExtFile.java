package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;

/**
 * A found file with the extension its finder settled on (dotted, e.g. ".jpg"), and the size and
 * time read when it was found.
 */
public class ExtFile extends File {
    private String extension;
    /**
     * Kept apart from length() and lastModified(), which read the disk again on each call.
     */
    private long fileSize;
    private long fileTime;

    public ExtFile(String pathname) {
        super(pathname);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }
}
