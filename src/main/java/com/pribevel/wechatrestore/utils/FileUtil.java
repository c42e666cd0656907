package com.pribevel.wechatrestore.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.pribevel.wechatrestore.ui.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File names, icons, sizes, copying, text reading and writing, and content sniffing.
 */
public class FileUtil {
    /**
     * Used for both writing and reading, so text written here reads back unchanged.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The extension of the last name in the path with its dot, e.g. "a/b.c.pdf" gives ".pdf";
     * "" when the name has no dot.
     */
    public static String getFileExtension(String path) {
        // Only the last name counts, so "a.b/c" gives "". A name starting with a dot, e.g.
        // ".nomedia", is all extension.
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        if (index == -1) {
            return "";
        }
        return name.substring(index);
    }

    /**
     * A file:// uri gives its file. A content:// uri is copied into the cache dir under its
     * display name and that copy is returned; the copy may not exist if reading failed.
     */
    public static File getFileFromUri(Uri uri, Context context) {
        // Any other scheme is taken as a file path, whatever the scheme.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver resolver = context.getContentResolver();
            String name = null;
            Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            // Falls back to the last path segment when the provider gives no display name.
            if (name == null) {
                name = uri.getLastPathSegment();
            }
            // getName keeps the copy directly in the cache dir. A later copy with the same name
            // overwrites the earlier one.
            File file = new File(context.getCacheDir(), new File(name).getName());
            InputStream in = null;
            try {
                in = resolver.openInputStream(uri);
                copyStream(in, file);
            } catch (Exception e) {
                e.printStackTrace();
                // Removes a partial copy; the File is still returned.
                file.delete();
            } finally {
                closeQuietly(in);
            }
            return file;
        }
        return new File(uri.getPath());
    }

    /**
     * Icon for a dotted extension, case ignored; R.drawable.ic_f_unknown when it has no own icon.
     */
    public static int getFileIconByExtension(String extension) {
        if (extension == null) {
            return R.drawable.ic_f_unknown;
        }
        // Locale.US keeps lower-casing independent of the device language.
        switch (extension.toLowerCase(Locale.US)) {
            case ".pdf":
                return R.drawable.ic_f_pdf;
            case ".doc":
            case ".docx":
            case ".wps":
            case ".rtf":
                return R.drawable.ic_f_word;
            case ".xls":
            case ".xlsx":
            case ".et":
            case ".csv":
                return R.drawable.ic_f_excel;
            case ".ppt":
            case ".pptx":
            case ".dps":
                return R.drawable.ic_f_ppt;
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".gif":
            case ".bmp":
            case ".webp":
            case ".tif":
            case ".tiff":
                return R.drawable.ic_f_image;
            case ".zip":
            case ".rar":
            case ".7z":
            case ".tar":
            case ".gz":
                return R.drawable.ic_f_zip;
            case ".txt":
            case ".log":
                return R.drawable.ic_f_txt;
            case ".mp4":
            case ".3gp":
            case ".mov":
            case ".avi":
            case ".rm":
            case ".rmvb":
            case ".wmv":
            case ".mpg":
            case ".mpeg":
            case ".mkv":
            case ".flv":
                return R.drawable.ic_f_video;
            case ".mp3":
            case ".wav":
            case ".amr":
            case ".wma":
            case ".ogg":
            case ".aac":
            case ".m4a":
            case ".mid":
                return R.drawable.ic_f_audio;
            default:
                return R.drawable.ic_f_unknown;
        }
    }

    /**
     * Icon for a file: by its extension, else by its content when the file can be read.
     */
    public static int getFileIcon(String path) {
        // Extension first; the content is read only when the extension gives no icon.
        int icon = getFileIconByExtension(getFileExtension(path));
        if (icon != R.drawable.ic_f_unknown) {
            return icon;
        }
        FileType type;
        try {
            type = getType(path);
        } catch (IOException e) {
            return icon;
        }
        if (type == null) {
            return icon;
        }
        switch (type) {
            case XLS_DOC:
            case RTF:
                return R.drawable.ic_f_word;
            case ZIP:
                return R.drawable.ic_f_zip;
            case BMP:
            case GIF:
            case JPEG:
            case PNG:
            case TIFF:
                return R.drawable.ic_f_image;
            case MOV:
            case ASF:
            case RM:
            case AVI:
                return R.drawable.ic_f_video;
            case MID:
            case WAV:
            case RAM:
                return R.drawable.ic_f_audio;
            default:
                return icon;
        }
    }

    /**
     * E.g. 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
     */
    public static String formatFileSize(long size) {
        // Built with the default locale, so the decimal separator may be a comma.
        DecimalFormat df = new DecimalFormat("0.00");
        // Bytes stay whole; from 1024 on there are two decimals, and 1048575 rounds to
        // "1024.00KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // Everything from 1 GiB up stays in GB, however large.
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Replaces the file's content with the text in UTF-8, creating parent dirs. Failures are only
     * logged.
     */
    public static void writeString(String path, String content) {
        File file = new File(path);
        // A bare file name has no parent, so no dirs are made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates, so old content longer than the new text does not remain.
            out = new FileOutputStream(file);
            out.write(content.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readToString(String path) {
        File file = new File(path);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from length() before reading; bytes added after that are not read.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            // Decodes only the bytes read, in case the file shrank.
            return new String(data, 0, offset, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies src over dest, creating dest's parent dirs. Failures are only logged.
     */
    public static void copyFile(String src, String dest) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            copyStream(in, new File(dest));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(File file) {
        // Children go first because File.delete removes only an empty directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // The result is ignored, so a failed delete leaves the file in place without notice.
        file.delete();
    }

    /**
     * The kind of file its first bytes show, or null when none of FileType matches.
     */
    public static FileType getType(String path) throws IOException {
        // 28 bytes is more than the longest FileType header. A single read may return fewer, and
        // headers longer than what came back do not match.
        byte[] header = new byte[28];
        int length;
        InputStream in = new FileInputStream(path);
        try {
            length = in.read(header);
        } finally {
            in.close();
        }
        // An empty file gives -1 here and matches nothing.
        if (length <= 0) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Two upper-case digits per byte, e.g. 0x8F gives "8F"; & 0xFF keeps negative bytes
            // from sign-extending.
            hex.append(String.format("%02X", header[i] & 0xFF));
        }
        // values() is in declaration order, so the first match wins.
        for (FileType type : FileType.values()) {
            if (headerMatches(hex, type.getValue())) {
                return type;
            }
        }
        return null;
    }

    private static boolean headerMatches(CharSequence hex, String pattern) {
        // Fewer bytes than the header never match.
        if (hex.length() < pattern.length()) {
            return false;
        }
        for (int i = 0; i < pattern.length(); i++) {
            char p = pattern.charAt(i);
            // '?' matches any digit; the comparison is case-sensitive, so patterns must be upper
            // case.
            if (p != '?' && p != hex.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static void copyStream(InputStream in, File dest) throws IOException {
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // copyStream closes this output even when copying fails; the caller closes the input.
        copyStream(in, new FileOutputStream(dest));
    }

    /**
     * Copies the stream to the end and closes the output.
     */
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Closed in finally, so a failed copy still releases the output.
            out.close();
        }
    }

    /**
     * Close errors are logged, not thrown, so they never replace the result or exception of the
     * work done.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
