package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.FileTypeEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    @Test
    public void walksIntoFoldersShowingOnlyTheTypeAndReturnsTheChosenPath() throws Exception {
        // report.pdf and the Zed folder should show. The .jpg is of the wrong type and the
        // dot-file is hidden.
        File report = file("Download/report.pdf", 2048);
        file("Download/Zed/a.pdf", 10);
        file("Download/photo.jpg", 10);
        file("Download/.hidden.pdf", 10);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NavigateUtil.goFileChooserActivity(caller, FileTypeEnum.PDF, 7);
        // The request code given to goFileChooserActivity must come back on the request.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, request.intent).setup().get();
        Toolbar toolbar = chooser.findViewById(R.id.tool_bar);
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("手机存储", toolbar.getTitle());
        // Every row gives two texts: its name, then "文件夹" for a folder or a size for a file.
        assertTrue(texts(list).containsAll(Arrays.asList("Download", "文件夹")));

        // Two texts per row, so halving the text index gives the row index.
        int download = texts(list).indexOf("Download") / 2;
        list.getChildAt(download).performClick();
        waitFor(() -> true);
        assertEquals("Download", toolbar.getTitle());
        // Folders come before files, so in Download row 0 is Zed and row 1 is report.pdf.
        assertEquals(Arrays.asList("Zed", "文件夹", "report.pdf", FileUtil.formatFileSize(2048)), texts(list));

        // back goes up a folder before it closes the screen
        chooser.onBackPressed();
        waitFor(() -> true);
        assertEquals("手机存储", toolbar.getTitle());
        // Going up from a subfolder must leave the screen open.
        assertFalse(chooser.isFinishing());
        list.getChildAt(download).performClick();
        waitFor(() -> true);
        list.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        // Choosing a file finishes with RESULT_OK and the file's absolute path.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(report.getAbsolutePath(), result.getStringExtra(FileChooserActivity.RESULT_FILE_PATH));
    }

    @Test
    public void afterARotationOneBrowserStillReturnsTheChosenPath() throws Exception {
        File report = file("Download/report.pdf", 2048);
        Intent intent = new Intent().putExtra(FileChooserActivity.EXTRA_FILE_TYPE, FileTypeEnum.PDF.name());
        ActivityController<FileChooserActivity> controller = Robolectric.buildActivity(FileChooserActivity.class, intent).setup();
        // Recreating the activity simulates a rotation. Afterwards exactly one browser fragment
        // must exist, not one stacked over another.
        controller.recreate();
        FileChooserActivity chooser = controller.get();
        assertEquals(1, chooser.getSupportFragmentManager().getFragments().size());
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(texts(list).indexOf("Download") / 2).performClick();
        waitFor(() -> true);
        // Only report.pdf is in this Download, so it is row 0.
        list.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(report.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra(FileChooserActivity.RESULT_FILE_PATH));
    }
}
