package com.pribevel.wechatrestore.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Image paths, sizes and the system gallery.
 */
public class ImageUtil {

    /**
     * The file path behind an image uri: the path of a file:// uri, else the MediaStore DATA
     * column; null when the provider has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A uri with no scheme is taken as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider's result has no DATA column.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * {width, height} in pixels, read from the header only; {-1, -1} when it is not an image.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds no pixels are decoded, so only the out fields are filled and
        // this stays cheap for large files.
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Adds the image to MediaStore so the gallery shows it. Before Android 10 the row points at
     * the file itself; from 10 on a copy goes to Pictures/&lt;app name&gt;.
     */
    public static void saveImageToGallery(Context context, String path) {
        File file = new File(path);
        String mimeType = OpenFileUtil.getMimeType(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // An unknown extension falls back to JPEG so the row still has a type.
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType == null ? "image/jpeg" : mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + PublicUtil.getAppName());
        } else {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Before Android 10 the row already points at the file, so nothing is copied; a null uri
        // means the insert failed.
        if (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try {
            try (InputStream in = new FileInputStream(file)) {
                FileUtil.copyStream(in, resolver.openOutputStream(uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
