package com.pribevel.wechatrestore.core.services;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first by last-modified time.
 */
public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File o1, File o2) {
        // Long.compare avoids subtraction overflow. A missing file reports 0, so it sorts last.
        return Long.compare(o2.lastModified(), o1.lastModified());
    }
}
