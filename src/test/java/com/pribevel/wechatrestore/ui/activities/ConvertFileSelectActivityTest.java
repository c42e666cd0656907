package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pribevel.wechatrestore.TestDocs;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;


@RunWith(RobolectricTestRunner.class)
public class ConvertFileSelectActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        loggedInUser();
    }

    /**
     * Either list may be null. The convert type is always WORD_TO_PDF.
     */
    private ConvertFileSelectActivity open(ArrayList<String> paths, ArrayList<ContentResolveFile> files) {
        Intent intent = new Intent(app, ConvertFileSelectActivity.class)
                .putExtra(ConvertFileSelectActivity.EXTRA_CONVERT_TYPE, AbilityEnum.WORD_TO_PDF.name())
                .putStringArrayListExtra(ConvertFileSelectActivity.EXTRA_FILE_PATH_LSIT, paths)
                .putParcelableArrayListExtra(ConvertFileSelectActivity.EXTRA_CONTENT_RESOLOVE_FILE_LSIT, files);
        return Robolectric.buildActivity(ConvertFileSelectActivity.class, intent).setup().get();
    }

    @Test
    public void aSecondStartAfterAFailedConversionPollsUntilTheResult() throws Exception {
        File doc = new File(app.getExternalFilesDir(null), "draft.docx");
        // Plain text under a .docx name makes the first conversion fail.
        Files.write(doc.toPath(), "not a word file".getBytes());
        ConvertFileSelectActivity select = open(new ArrayList<>(Collections.singletonList(doc.getPath())), null);
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        waitFor(() -> "转换失败,请重试".equals(ShadowToast.getTextOfLatestToast()));

        // The same file becomes a real document and the same screen retries. The failed first run
        // must not stop the second from reaching the result.
        TestDocs.docx(doc, "Second draft");
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
        assertEquals(ConvertFileCompleteActivity.class.getName(), nextStarted(select).getComponent().getClassName());
    }

    @Test
    public void sizeLimits_theMaximumGetsADialog_aNonMembersBigFileTheBuyScreen() throws Exception {
        // MediaStore gives 60 MB, above the 50 MB anyone may convert: stopped before uploading
        ContentResolveFile huge = new ContentResolveFile().setFileName("huge").setFilePath("/sdcard/huge.docx")
                .setFileSize(60L << 20).setFileExtension(".docx");
        ConvertFileSelectActivity select = open(null, new ArrayList<>(Collections.singletonList(huge)));
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        // The dialog comes from the local size check, not from an upload.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("非常抱歉，目前最大只能转换50MB以内的文件"));

        // 2.5 MB, above the 2 MB a non-member may convert: the server answers "100"
        File big = new File(app.getExternalFilesDir(null), "big.docx");
        // 5 << 19 = 2,621,440 bytes, i.e. 2.5 MB: over 2 MB but under 50 MB.
        Files.write(big.toPath(), new byte[5 << 19]);
        ConvertFileSelectActivity again = open(new ArrayList<>(Collections.singletonList(big.getPath())), null);
        again.findViewById(R.id.tvBeginConvertFile).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent buy = nextStarted(again);
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(2, buy.getIntExtra("producttypeno", 0));
        // The toast comes along with the buy screen, so the user sees why it opened.
        assertEquals("非会员只能转换2MB以内的文件", ShadowToast.getTextOfLatestToast());
    }
}
