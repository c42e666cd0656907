// Stand-in for Luban (top.zibin.luban), not served on Maven Central: only what this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image compressor: {@code Luban.with(ctx).load(files).ignoreBy(kb).setTargetDir(dir).get()}.
 */
public final class Luban {
    /** Longest side, in pixels, of a compressed image. */
    private static final int MAX_SIDE = 1920;
    private static final int JPEG_QUALITY = 75;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private final List<File> files = new ArrayList<>();
        private int ignoreSizeKb = 100;
        private String targetDir;

        private Builder() {
        }

        public Builder load(List<File> list) {
            files.addAll(list);
            return this;
        }

        /**
         * Images of at most this many KB are copied as they are instead of re-encoded.
         */
        public Builder ignoreBy(int size) {
            this.ignoreSizeKb = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        /**
         * Writes one file per input into the target directory, in input order: a larger image is
         * decoded, turned upright by its EXIF orientation, scaled to at most {@value #MAX_SIDE}
         * pixels on its longest side and saved as JPEG; a small one (or one that does not decode
         * as an image) is copied byte for byte.
         */
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            // targetDir must be set: a null one throws here, whereas Luban falls back to the app's
            // image cache folder.
            File dir = new File(targetDir);
            dir.mkdirs();
            for (File file : files) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                if (file.length() <= ((long) ignoreSizeKb << 10) || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    // Luban returns the source file itself for an image under the ignoreBy size.
                    // This stub copies it into the target directory, so every result is a new file
                    // there.
                    File out = new File(dir, uniqueName(results.size(), extensionOf(file)));
                    copy(file, out);
                    results.add(out);
                } else {
                    File out = new File(dir, uniqueName(results.size(), ".jpg"));
                    compress(file, bounds.outWidth, bounds.outHeight, out);
                    results.add(out);
                }
            }
            return results;
        }

        private static void compress(File src, int width, int height, File out) throws IOException {
            int longSide = Math.max(width, height);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + src);
            }
            Matrix matrix = new Matrix();
            float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            matrix.postScale(scale, scale);
            matrix.postRotate(rotationOf(src));
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (OutputStream os = new FileOutputStream(out)) {
                result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
            } finally {
                if (result != bitmap) {
                    result.recycle();
                }
                bitmap.recycle();
            }
        }

        private static int rotationOf(File file) {
            try {
                int orientation = new ExifInterface(file.getAbsolutePath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }

        private static void copy(File src, File out) throws IOException {
            try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
        }

        private static String extensionOf(File file) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            return dot >= 0 ? name.substring(dot) : "";
        }

        private static String uniqueName(int index, String extension) {
            return System.currentTimeMillis() + "_" + index + extension;
        }
    }
}
