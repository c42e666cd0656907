package com.pribevel.wechatrestore;

import static com.pribevel.wechatrestore.TestSupport.texts;
import static com.pribevel.wechatrestore.TestSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pribevel.wechatrestore.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches StartActivity as the launcher would, with the local API
 * server up, prints the texts of the screen it reaches and saves it as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // Two seconds of real time while waitFor keeps the main looper moving, so the splash and
        // the server's answers can arrive before the screen is captured.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        View screen = activity.getWindow().getDecorView();
        // At xxhdpi (3 px per dp) the 360x640dp qualifiers give a 1080x1920 px screen to draw
        // into.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(screen));
        // A dialog has its own window outside the activity's decor view, so it is drawn on top
        // separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("== dialog: " + texts(window));
            // Alpha 128 of 255 is half-transparent black, dimming the screen under the dialog.
            canvas.drawARGB(128, 0, 0, 0);
            // Centres the dialog, e.g. a 900 px wide dialog on a 1080 px screen starts at x = 90.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target/screens/start.png");
        // The folder may not exist yet, and FileOutputStream fails without it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }
}
