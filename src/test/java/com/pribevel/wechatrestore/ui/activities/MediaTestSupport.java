package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

/** Shared steps of the media tests: files on the external storage, a finished scan. */
class MediaTestSupport {

    /** A file of the given size: an absolute path, or one under the external storage dir. */
    static File file(String path, int size) throws Exception {
        // Relative paths resolve against the external storage dir. The parent dirs are made first
        // because Files.write does not create them.
        File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** A real 16×16 image, PNG or JPEG. */
    static File image(String path, Bitmap.CompressFormat format) throws Exception {
        // file(path, 0) creates the dirs and an empty file, which the compressed bitmap then
        // overwrites.
        File file = file(path, 0);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    /** Starts the screen and waits until its finder is done (its progress dialog closes). */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // This relies on the screen having shown a dialog during setup. If it has not,
        // getLatestDialog returns null and the wait throws.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rvImagelist);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The server's is_charge setting as a login would cache it. */
    static void charging(boolean on) {
        // The value is the string "true" or "false", the same form the config map holds after a
        // login.
        CacheUtil.setConfigs(Collections.singletonMap("is_charge", String.valueOf(on)));
    }

    /** Like open, adding to inserted[0] the rows the screen's list is told were inserted. */
    static <T extends Activity> T open(Class<T> screen, Intent intent, int[] inserted) {
        // The observer is added after create, when the adapter exists, but before start. Inserts
        // made once the screen starts are then counted; registering after setup() could miss them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        grid(controller.get()).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // inserted is a one-element array so the anonymous observer can add to a count the
                // caller reads.
                inserted[0] += itemCount;
            }
        });
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return controller.get();
    }
}
