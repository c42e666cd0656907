package com.pribevel.wechatrestore.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

public class TarUtil {
    private static final byte[] BACKUP_MAGIC = "ANDROID BACKUP\n".getBytes();

    /**
     * Turns a MIUI .bak (text header lines, then an Android backup stream: "ANDROID BACKUP",
     * version, compressed 1|0, encryption "none", then the tar, zlib-deflated when compressed) into
     * the plain tar file. Encrypted backups are not supported: ABE_PASSWD is read but not used.
     * Throws an unchecked exception when the file is no such backup.
     */
    public static void unpackBak2Tar(String bakFilePath, String destTarFilePath)
    {
        System.getenv("ABE_PASSWD");
        try (InputStream in = new BufferedInputStream(new FileInputStream(bakFilePath))) {
            // skip the MIUI header up to and including the magic line
            byte[] window = new byte[BACKUP_MAGIC.length];
            while (!Arrays.equals(window, BACKUP_MAGIC)) {
                int b = in.read();
                if (b == -1) {
                    throw new IOException("not an android backup: " + bakFilePath);
                }
                System.arraycopy(window, 1, window, 0, window.length - 1);
                window[window.length - 1] = (byte) b;
            }
            readLine(in); // version
            boolean compressed = "1".equals(readLine(in));
            String encryption = readLine(in);
            if (!"none".equals(encryption)) {
                throw new IOException("encrypted backup is not supported: " + encryption);
            }
            InputStream tar = compressed ? new InflaterInputStream(in) : in;
            File destFile = new File(destTarFilePath);
            destFile.getParentFile().mkdirs();
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile))) {
                byte[] data = new byte[8192];
                int n;
                while ((n = tar.read(data)) != -1) {
                    out.write(data, 0, n);
                }
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            sb.append((char) b);
        }
        return sb.toString().trim();
    }

    /**
     * Extracts only entries whose base name appears in shouldCopyFileNames and that resolve inside
     * destDir. A missing tar file is a silent no-op; a read or write failure throws an unchecked
     * exception.
     */
    public static void unpackTar2Dir(final String tarFile,final String destDir, List<String> shouldCopyFileNames)
    {
        File targetFile = new File(tarFile);

        if(!targetFile.exists()){
            return ;
        }

        try (TarInputStream tarInputStream = new TarInputStream(new BufferedInputStream(new FileInputStream(tarFile)) )) {

            TarEntry entry;

            File baseDir = new File(destDir + File.separator);

            while ((entry = tarInputStream.getNextEntry()) != null) {

                // The buffer is sized per entry; read() returns -1 at the end of the current
                // entry, not the end of the archive.
                byte[] data = new byte[2048];

                File destFile = new File(destDir + File.separator + entry.getName());

                // extract only files whose names are listed
                if (!entry.isDirectory() && shouldCopyFileNames.contains(destFile.getName())
                        && isInsideDir(baseDir, destFile)) {

                    // create parent directories
                    destFile.getParentFile().mkdirs();

                    // create new file output stream
                    FileOutputStream fos = new FileOutputStream(destFile.getPath());

                    // create buffered output stream
                    try (BufferedOutputStream dest = new BufferedOutputStream(fos)) {

                        // read and write until last byte is encountered
                        int b;
                        while ((b = tarInputStream.read(data)) != -1) {
                            dest.write(data, 0, b);
                        }
                        dest.flush();
                        dest.close();
                    }
                }
            }

            // close the input stream
            tarInputStream.close();

        } catch (IOException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Canonical paths resolve ".." and links; the trailing separator stops "/a/bc" from counting
     * as inside "/a/b".
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
