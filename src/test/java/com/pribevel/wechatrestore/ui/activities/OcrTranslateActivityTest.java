package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.activities.TranslateActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTranslateActivityTest {
    /**
     * This separator goes between pages in saved text files; it ends in a newline.
     */
    static final String PAGE_BREAKER = "==123_PAGE_BREAKER_PAGE_BREAKER_123==\n";

    /** A recognised OCR task as the select screen stores it: the uploaded zip and the text got back. */
    private static long ocrTask(String... pages) throws Exception {
        // Ids fall in 900000–999999 (the nanoTime remainder is 0–99999), so tasks made in one run
        // rarely share an id.
        long id = 900000 + System.nanoTime() % 100000;
        List<String> images = new ArrayList<>();
        for (int i = 0; i < pages.length; i++) {
            // The image contents do not matter: the page text comes from the saved .txt file. The
            // zip only has to exist and list the pages.
            images.add(MediaTestSupport.image("ocr" + id + "/p" + i + ".png", Bitmap.CompressFormat.PNG).getPath());
        }
        String zip = PathUtil.getConvertFileTempDir() + "/" + id + ".zip";
        ZipUtil.zipFiles(images, zip);
        String saved = PathUtil.getConvertedFileDir() + "/ocr" + id + ".txt";
        // The pages are joined with the separator, with no separator after the last page.
        FileUtil.writeString(saved, String.join(PAGE_BREAKER, pages));
        // The rows are inserted on the database thread. When busyDbThread holds it, they wait in
        // its queue.
        AppExecutors.runDbThread(() -> {
            Task task = new Task();
            task.setId(id);
            task.setAbility("OCR_COMMON_TEXT");
            task.setStatus("DOWNLOADED");
            task.setSavedPath(saved);
            task.setOriginalFilePath(zip);
            task.setOriginalFileCount(pages.length);
            WxRApplication.getDatabase().taskDao().insertAll(task);
            for (int i = 0; i < pages.length; i++) {
                ZipItemOrder order = new ZipItemOrder();
                order.setTaskId(id);
                order.setFilename("p" + i + ".png");
                // orderNo gives each zipped image its page position.
                order.setOrderNo(i);
                WxRApplication.getDatabase().zipItemOrderDao().insertAll(order);
            }
        });
        return id;
    }

    /**
     * The intent names its component explicitly and carries the task id and convert type the
     * screens read.
     */
    private static Intent screen(Class<?> screen, long taskId) {
        return new Intent().setClassName("com.examplevendor.docconverter", screen.getName())
                .putExtra("EXTRA_TASK_ID", taskId).putExtra("EXTRA_CONVERT_TYPE", "OCR_COMMON_TEXT");
    }

    /** Taps an export button and answers the dialog that offers the file; returns the file. */
    static String export(View button, DialogAction answer) {
        button.performClick();
        // The content view can still be null while the dialog is built, hence the null check
        // before reading its text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("导出成功"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The file path is whatever follows the fixed success prefix, so a change to that message
        // breaks this.
        String path = dialog.getContentView().getText().toString().substring("导出成功,文件已保存到:".length());
        dialog.getActionButton(answer).performClick();
        return path;
    }

    @Test
    public void translatesTheOcrPagesPerLanguagePair_savesEdits_andExportsTheTranslation() throws Exception {
        loggedInUser();
        long id = ocrTask("第一页 hello", "第二页 world");
        OcrFileCompleteActivity result = Robolectric.buildActivity(OcrFileCompleteActivity.class,
                screen(OcrFileCompleteActivity.class, id)).setup().get();
        waitFor(() -> text(result, R.id.etText).equals("第一页 hello"));
        result.findViewById(R.id.tvTranslate).performClick();
        OcrTranslateActivity tr = follow(result, OcrTranslateActivity.class);
        // The translation backend used by these tests answers "[lang] " plus the source text.
        waitFor(() -> text(tr, R.id.etTranlatedText).equals("[en] 第一页 hello"));
        assertEquals("第一页 hello", text(tr, R.id.tvSourceText));
        tr.findViewById(R.id.tvNextImage).performClick();
        assertEquals("[en] 第二页 world", text(tr, R.id.etTranlatedText));

        ((TextView) tr.findViewById(R.id.etTranlatedText)).setText("edited");
        // Edits are saved automatically to a per-language file, "-tran-en", with the pages joined
        // by PAGE_BREAKER.
        String saved = PathUtil.getConvertedFileDir() + "/ocr" + id + "-tran-en.txt";
        waitFor(() -> ("[en] 第一页 hello" + PAGE_BREAKER + "edited").equals(FileUtil.readToString(saved)));
        // In the target spinner, index 2 gives "ja" and index 3 gives "en", as the expected
        // prefixes show.
        choose(tr, R.id.spinTarget, 2);
        waitFor(() -> text(tr, R.id.etTranlatedText).equals("[ja] 第二页 world"));
        // back to English: the pair's cached pages, with the edit, come back untranslated
        choose(tr, R.id.spinTarget, 3);
        waitFor(() -> text(tr, R.id.etTranlatedText).equals("edited"));

        String docx = export(tr.findViewById(R.id.tvAll2Word), DialogAction.NEUTRAL);
        assertEquals(PathUtil.getConvertedFileDir() + "/ocr" + id + "-tran-en-exportword.docx", docx);
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(docx))) {
            List<XWPFParagraph> paragraphs = doc.getParagraphs();
            assertEquals("[en] 第一页 hello|edited", paragraphs.stream().map(XWPFParagraph::getText).collect(Collectors.joining("|")));
            // The second page starts on a new page of the document.
            assertTrue(paragraphs.get(1).isPageBreak());
        }
        Intent open = nextStarted(tr);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("-tran-en-exportword.docx"));
    }

    /** Keeps the database thread busy until the returned latch is counted down. */
    private static CountDownLatch busyDbThread() {
        CountDownLatch hold = new CountDownLatch(1);
        AppExecutors.runDbThread(() -> {
            try {
                // An interrupt is rethrown so the worker does not return early and release the
                // database thread by accident.
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return hold;
    }

    @Test
    public void spinnerSelectionsBeforeThePagesLoad_waitForThem() throws Exception {
        loggedInUser();
        // The hold is taken before ocrTask, so the task rows and the screen's loads all queue
        // behind it.
        CountDownLatch hold = busyDbThread();
        long id = ocrTask("一", "二");
        OcrTranslateActivity tr = Robolectric.buildActivity(OcrTranslateActivity.class, screen(OcrTranslateActivity.class, id)).setup().get();
        // the spinners report their first selection while the database is still busy
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep lets background work run into the blocked database thread before it is
        // released.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        waitFor(() -> text(tr, R.id.etTranlatedText).equals("[en] 一"));
        // The page bar is shown because the task has two pages.
        assertEquals(View.VISIBLE, tr.findViewById(R.id.ll_page).getVisibility());
        tr.findViewById(R.id.tvNextImage).performClick();
        assertEquals("[en] 二", text(tr, R.id.etTranlatedText));
    }

    @Test
    public void translateViewOrShareTappedBeforeTheTaskLoads_andExportWithoutATranslation_doNothing() throws Exception {
        loggedInUser();
        CountDownLatch hold = busyDbThread();
        long id = ocrTask("一");
        OcrFileCompleteActivity result = Robolectric.buildActivity(OcrFileCompleteActivity.class,
                screen(OcrFileCompleteActivity.class, id)).setup().get();
        // The hold is released in finally so the database thread is freed even if a click throws;
        // otherwise later work on it would hang.
        try {
            result.findViewById(R.id.tvTranslate).performClick();
            result.findViewById(R.id.tvViewFile).performClick();
            result.findViewById(R.id.tvShareFile).performClick();
        } finally {
            hold.countDown();
        }
        // Taps made before the task loaded must start no screen.
        assertNull(nextStarted(result));
        waitFor(() -> text(result, R.id.etText).equals("一"));

        // the uploaded archive is gone, so nothing gets translated
        assertTrue(new File(PathUtil.getConvertFileTempDir() + "/" + id + ".zip").delete());
        result.findViewById(R.id.tvTranslate).performClick();
        OcrTranslateActivity tr = follow(result, OcrTranslateActivity.class);
        waitFor(() -> "文件不存在,可能已被删除".equals(ShadowToast.getTextOfLatestToast()));
        tr.findViewById(R.id.tvAll2Word).performClick();
        // With no translation, export refuses at once with a toast; no wait is needed.
        assertEquals("翻译失败,请选择语言重试.", ShadowToast.getTextOfLatestToast());
    }
}
