package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.TranslateActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.pribevel.wechatrestore.TestDocs;
import com.pribevel.wechatrestore.TestMediaStore;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.zhihu.matisse.ui.MatisseActivity;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.stream.Collectors;

import localapi.PayApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrFileCompleteActivityTest {
    /**
     * This is the same separator the translate test uses, so saved text files split into pages the
     * same way here.
     */
    private static final String PAGE_BREAKER = OcrTranslateActivityTest.PAGE_BREAKER;

    /** A photo of a printed line of text, in the pictures folder the picker shows. */
    private static File printed(String name, String line, long modified) throws Exception {
        // The picker lists what the media store reports, so the file is written to the pictures
        // folder and also added to TestMediaStore.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        // The 900×180 white canvas holds 64 px black text: large, high-contrast letters that
        // tesseract reads reliably.
        Bitmap bitmap = Bitmap.createBitmap(900, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        canvas.drawText(line, 40, 110, paint);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Modification times fix the picker order. page1 (…2000) is 1 s newer than page2 (…1000),
        // so page1 sits at grid position 1 and page2 at 2.
        file.setLastModified(modified);
        TestMediaStore.add(RuntimeEnvironment.getApplication(), file, "image/png", file.length());
        return file;
    }

    @Test
    public void recognisesThePickedPhotos_pageByPage_savesEdits_copiesAndExports() throws Exception {
        loggedInUser();
        TestMediaStore.install();
        printed("page1.png", "HELLO OCR WORLD", 1_600_000_002_000L);
        printed("page2.png", "SECOND PAGE 42", 1_600_000_001_000L);
        DocMainActivity doc = ocrTab();
        doc.findViewById(R.id.vbtnCommonOCR).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(doc).getNextStartedActivityForResult();
        // Clearing here means the next started activity the test reads is the select screen, not
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick.intent).setup().get();
        // These indexes follow the picker's own layout: child 1 is the grid, and child 0's third
        // child is the confirm button. A layout change in the picker breaks them.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        grid.performItemClick(null, 1, 1);   // after the camera cell, newest first
        grid.performItemClick(null, 2, 2);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // The picker's result is handed back to the doc screen as the system would deliver it.
        shadowOf(doc).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        OcrFileSelectActivity select = follow(doc, OcrFileSelectActivity.class);
        // Wait until both picked photos are listed before converting.
        waitFor(() -> ((RecyclerView) select.findViewById(R.id.file_list)).getChildCount() == 2);
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        OcrFileCompleteActivity result = follow(select, OcrFileCompleteActivity.class);
        assertTrue(select.isFinishing());
        // Recognition runs in the background; the text field stays empty until page 1 is done.
        waitFor(() -> text(result, R.id.etText).length() > 0);
        // tesseract reads the printed words (its spacing may vary from build to build)
        assertTrue(text(result, R.id.etText), text(result, R.id.etText).matches("(?is)\\s*HELLO\\s*OCR\\s*WORLD\\s*"));
        result.findViewById(R.id.tvNextImage).performClick();
        String page2 = text(result, R.id.etText);
        assertTrue(page2, page2.matches("(?is)\\s*SECOND\\s*PAGE\\s*42\\s*"));
        // Paging past the last page shows a toast instead of wrapping around.
        result.findViewById(R.id.tvNextImage).performClick();
        assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());
        // Go back to page 1 so the edit below lands on the first page.
        result.findViewById(R.id.tvPreImage).performClick();

        ((TextView) result.findViewById(R.id.etText)).setText("HELLO EDITED");
        result.findViewById(R.id.tvCopyText).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO EDITED", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File docx = new File(OcrTranslateActivityTest.export(result.findViewById(R.id.tvAll2Word), DialogAction.POSITIVE));
        try (XWPFDocument word = new XWPFDocument(new FileInputStream(docx))) {
            // The docx holds one paragraph per page: the edited page 1, then page 2 as recognised.
            assertEquals("HELLO EDITED|" + page2, word.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.joining("|")));
        }
        // Exporting also saves the current text beside the docx. Its path is the docx path with
        // "-exportword.docx" replaced by ".txt", and its pages are joined by PAGE_BREAKER.
        File saved = new File(docx.getPath().replace("-exportword.docx", ".txt"));
        assertEquals("HELLO EDITED" + PAGE_BREAKER + page2, FileUtil.readToString(saved.getPath()));
        // The positive answer opens the share chooser; the neutral answer for the PDF opens a
        // viewer.
        Intent share = nextStarted(result);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        File pdf = new File(OcrTranslateActivityTest.export(result.findViewById(R.id.tvAll2Pdf), DialogAction.NEUTRAL));
        assertEquals("HELLO EDITED\n" + page2 + "\n", TestDocs.pdfText(pdf));   // one page per page
        assertEquals(Intent.ACTION_VIEW, nextStarted(result).getAction());
    }

    @Test
    public void aNonMembersLargeUploadLeadsToTheOcrPurchase_anUnreadableImageFails_twice() throws Exception {
        loggedInUser();
        File big = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "big.jpg");
        // 3 × 1024 × 1024 = 3,145,728 random bytes. That is over the 2 MB non-member limit and
        // cannot be decoded as an image. The fixed seed keeps the bytes the same on every run.
        byte[] noise = new byte[3 * 1024 * 1024];
        new Random(6).nextBytes(noise);
        Files.write(big.toPath(), noise);
        // These extra keys must match what the select screen reads, spelling included.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrFileSelectActivity.class)
                .putParcelableArrayListExtra("EXTRA_IMAGE_URIS", new ArrayList<>(Collections.singletonList(Uri.fromFile(big))))
                .putStringArrayListExtra("EXTRA_FILE_PATH_LSIT", new ArrayList<>(Collections.singletonList(big.getPath())))
                .putExtra("EXTRA_CONVERT_TYPE", "OCR_COMMON_TEXT");
        OcrFileSelectActivity select = Robolectric.buildActivity(OcrFileSelectActivity.class, intent).setup().get();
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("非会员只能转换2MB以内的文件", ShadowToast.getTextOfLatestToast());
        Intent buy = nextStarted(select);
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1, buy.getIntExtra("producttypeno", 0));
        assertEquals("购买文字识别会员", buy.getStringExtra("title"));

        // Buying and paying for an OCR month membership lifts the size limit, so the next attempts
        // reach recognition and fail on the unreadable bytes.
        PayApi.markPaid(HttpManager.pay("ocr_month", "13800001111", PayEnum.ALIPAY, "").getData().getPayorderno());
        for (int i = 0; i < 2; i++) {
            // The toast is reset so each round waits for a new failure toast rather than the
            // previous one.
            ShadowToast.reset();
            select.findViewById(R.id.tvBeginConvertFile).performClick();
            waitFor(() -> "转换失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Once the user is a member, a failure must not lead to the purchase screen again.
        assertNull(nextStarted(select));
    }
}
