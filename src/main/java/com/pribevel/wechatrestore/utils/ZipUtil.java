package com.pribevel.wechatrestore.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips files into one flat archive and unpacks archives.
 */
public class ZipUtil {

    /**
     * Each file becomes an entry named by its base name, in list order, e.g. "/a/b/1.jpg" is
     * stored as "1.jpg". Two files with the same base name make this throw.
     */
    public static void zipFiles(List<String> paths, String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        // A bare file name has no parent, so there is nothing to create.
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                File file = new File(path);
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing writes the archive's central directory; without it the zip cannot be read.
            out.close();
        }
    }

    /**
     * Unpacks every entry under destDir, keeping the entry paths. A read or write failure is
     * thrown as a RuntimeException.
     */
    public static void unzip(File zipFile, File destDir) {
        try {
            unzipEntries(zipFile, destDir, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unpacks only the entries whose base name is listed, keeping the entry paths.
     */
    public static void unzip(File zipFile, File destDir, List<String> names) throws IOException {
        unzipEntries(zipFile, destDir, names);
    }

    private static void unzipEntries(File zipFile, File destDir, List<String> names) throws IOException {
        destDir.mkdirs();
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File dest = new File(destDir, entry.getName());
                // Entries such as "../x" that would land outside destDir are skipped.
                if (!isInsideDir(destDir, dest)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // A selective unzip makes only the folders its chosen files need, through the
                    // parent mkdirs below.
                    if (names == null) {
                        dest.mkdirs();
                    }
                    continue;
                }
                // Matched by base name, so "a/1.jpg" and "b/1.jpg" both match "1.jpg".
                if (names != null && !names.contains(dest.getName())) {
                    continue;
                }
                dest.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
                try {
                    int read;
                    // in.read stops at the end of the current entry, not at the end of the
                    // archive.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // The trailing separator stops "/data/out2" from passing as inside "/data/out"; canonical
        // paths resolve ".." first.
        return file.getCanonicalPath().startsWith(basePath);
    }
}
