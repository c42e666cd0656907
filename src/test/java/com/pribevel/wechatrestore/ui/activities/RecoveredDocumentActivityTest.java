package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.MediaTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecoveredDocumentActivityTest {

    @Test
    public void listsRecoveredFilesAndOpensThemAsRecovered() throws Exception {
        File report = file(PathUtil.getFileRecoverDir() + "/report_20240101120000123.pdf", 3000);
        RecoveredDocumentActivity done = open(RecoveredDocumentActivity.class, null);
        assertEquals(Arrays.asList("已恢复的文档(1个)", "report_20240101120000123.pdf", FileUtil.formatFileSize(3000)), texts(done.getWindow().getDecorView()));
        grid(done).getChildAt(0).performClick();
        Intent view = nextStarted(done);
        assertEquals(FileViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(report.getAbsolutePath(), view.getStringExtra("filepath"));
        assertTrue(view.getBooleanExtra(FileViewActivity.ARG_IS_FROM_RECOVERED, false));
    }
}
