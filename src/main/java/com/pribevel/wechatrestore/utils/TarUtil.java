package com.pribevel.wechatrestore.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

public class TarUtil {
    public static void unpackBak2Tar(String bakFilePath, String destTarFilePath)
    {
        System.getenv("ABE_PASSWD");
    }

    /**
     * Extracts only entries whose base name appears in shouldCopyFileNames and that resolve inside
     * destDir. A missing tar file is a silent no-op.
     */
    public static void unpackTar2Dir(final String tarFile,final String destDir, List<String> shouldCopyFileNames)
    {
        File targetFile = new File(tarFile);

        if(!targetFile.exists()){
            return ;
        }

        try {
            TarInputStream tarInputStream = new TarInputStream(new BufferedInputStream(new FileInputStream(tarFile)) );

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
                    BufferedOutputStream dest = new BufferedOutputStream(fos);

                    // read and write until last byte is encountered
                    int b;
                    while ((b = tarInputStream.read(data)) != -1) {
                        dest.write(data, 0, b);
                    }
                    dest.flush();
                    dest.close();
                }
            }

            // close the input stream
            tarInputStream.close();

        } catch (IOException ex) {
            ex.printStackTrace();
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
