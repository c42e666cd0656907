package com.pribevel.wechatrestore.ui.fragments;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flask.colorpicker.ColorPickerView;
import com.pribevel.wechatrestore.TestDocs;
import com.pribevel.wechatrestore.TestMediaStore;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.activities.ConvertFileCompleteActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.FileByContentResolverListActivity;
import com.pribevel.wechatrestore.ui.activities.WatermarkSettingActivity;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.zhihu.matisse.ui.MatisseActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;
    private DocMainActivity home;

    /**
     * The activity is built last, so it starts with a logged-in user, storage permissions granted
     * and the test media store already installed.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        loggedInUser();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        home = Robolectric.buildActivity(DocMainActivity.class).setup().get();
    }

    /**
     * Fails here if the intent names another screen. An intent without a component throws on
     * getComponent() instead of being built.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows on screen once the list holds the given number of items and is laid out. */
    static List<View> rows(RecyclerView list, int count) {
        // Reads rows only once the adapter holds exactly count items and nothing is still pending
        // or waiting for layout. Only the children laid out on screen are returned, so an item
        // scrolled out of view is missing from the list.
        waitFor(() -> list.getAdapter().getItemCount() == count && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Starts the conversion and opens the result screen it ends in. */
    public static ConvertFileCompleteActivity convert(ConvertFileSelectActivity select) {
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        // Conversion ends asynchronously, so this waits until the select screen has started its
        // next activity.
        waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
        ConvertFileCompleteActivity complete = open(ConvertFileCompleteActivity.class, nextStarted(select));
        // The path label fills in later than the screen opens. savedFile needs it non-empty.
        waitFor(() -> ((TextView) complete.findViewById(R.id.tvFilePath)).length() > 0);
        return complete;
    }

    /** The converted file the result screen shows. */
    public static File savedFile(ConvertFileCompleteActivity complete) {
        // Strips the fixed label prefix, e.g. "文件已保存到:/x/a.pdf" gives "/x/a.pdf". A changed prefix
        // yields a wrong path, and a text shorter than the prefix throws.
        return new File(((TextView) complete.findViewById(R.id.tvFilePath)).getText().toString().substring("文件已保存到:".length()));
    }

    /**
     * Two docx files and one pdf are registered, and the pdf must not be listed. Names show
     * without their extension.
     */
    @Test
    public void wordToPdf_listsTheDocxFiles_searchesThem_convertsTheTappedOne() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File report = TestDocs.docx(new File(dir, "季度报告.docx"), "Quarterly report 季度报告");
        File notes = TestDocs.docx(new File(dir, "notes.docx"), "Meeting notes");
        File pdf = TestDocs.pdf(new File(dir, "other.pdf"), "not a word file");
        TestMediaStore.add(app, report, TestDocs.DOCX, report.length());
        TestMediaStore.add(app, notes, TestDocs.DOCX, notes.length());
        TestMediaStore.add(app, pdf, "application/pdf", pdf.length());

        home.findViewById(R.id.word2pdf).performClick();
        FileByContentResolverListActivity files = open(FileByContentResolverListActivity.class, nextStarted(home));
        RecyclerView list = files.findViewById(R.id.rvFileList);
        // The expected order here is 季度报告 before notes.
        List<View> rows = rows(list, 2);
        assertEquals("季度报告", texts(rows.get(0)).get(0));
        assertEquals("notes", texts(rows.get(1)).get(0));
        ((EditText) files.findViewById(R.id.etKeyWord)).setText("季度");
        files.findViewById(R.id.ivSearch).performClick();
        // The keyword 季度 matches only the report, so the list shrinks to one row before it is
        // tapped.
        rows(list, 1).get(0).performClick();

        ConvertFileSelectActivity select = open(ConvertFileSelectActivity.class, nextStarted(files));
        List<String> shown = texts(select.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("word转pdf", "非会员仅支持2M大小的文档", "季度报告")));
        ConvertFileCompleteActivity complete = convert(select);
        // The select screen closes itself once the result screen is started.
        assertTrue(select.isFinishing());
        File result = savedFile(complete);
        // The result keeps the source name with a .pdf extension, in the converted files
        // directory.
        assertEquals(new File(PathUtil.getConvertedFileDir(), "季度报告.pdf"), result);
        assertTrue(TestDocs.pdfText(result).contains("Quarterly report 季度报告"));
        complete.findViewById(R.id.tvViewFile).performClick();
        Intent view = nextStarted(complete);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        complete.findViewById(R.id.tvShareFile).performClick();
        // The share intent arrives wrapped in a chooser, so the ACTION_SEND is read from its
        // EXTRA_INTENT.
        Intent share = nextStarted(complete).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pdfWatermark_editedOnTheWatermarkScreen_isStampedOnThePdf() throws Exception {
        File pdf = TestDocs.pdf(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "contract.pdf"), "Contract text");
        TestMediaStore.add(app, pdf, "application/pdf", pdf.length());
        home.findViewById(R.id.pdfaddwater).performClick();
        FileByContentResolverListActivity files = open(FileByContentResolverListActivity.class, nextStarted(home));
        rows(files.findViewById(R.id.rvFileList), 1).get(0).performClick();
        ConvertFileSelectActivity select = open(ConvertFileSelectActivity.class, nextStarted(files));
        assertTrue(texts(select.getWindow().getDecorView()).contains("水印设置"));

        select.findViewById(R.id.tvWaterMarkSetting).performClick();
        // The setting screen is started for a result. The started list is cleared so that
        // convert() later sees only the result screen.
        ShadowActivity.IntentForResult forResult = shadowOf(select).getNextStartedActivityForResult();
        shadowOf(app).clearNextStartedActivities();
        WatermarkSettingActivity setting = open(WatermarkSettingActivity.class, forResult.intent);
        setting.findViewById(R.id.vbtnContent).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("CONFIDENTIAL 机密");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        setting.findViewById(R.id.vbtnColor).performClick();
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reached by fixed child positions inside the dialog's custom frame. A different dialog
        // layout breaks this cast.
        ColorPickerView picker = (ColorPickerView) ((ViewGroup) ((ViewGroup) colors.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        // The cell size below is derived from the width, which is 0 until laid out.
        waitFor(() -> picker.getWidth() > 0);
        float cell = picker.getWidth() / 12f;   // density 12: row 6, column 8 is pure blue
        long now = SystemClock.uptimeMillis();
        // Touches the centre of that cell, e.g. width 1200 gives cell 100 and the point (850,
        // 650).
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell * 8.5f, cell * 6.5f, 0));
        colors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The picked colour is read only after the dialog is gone.
        waitFor(() -> !colors.isShowing());
        ((SeekBar) setting.findViewById(R.id.seekbarOpacity)).setProgress(50);
        ((SeekBar) setting.findViewById(R.id.seekbarRotate)).setProgress(0);   // level text reads back whole
        setting.findViewById(R.id.vbtnAlignment).performClick();
        MaterialDialog alignments = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selected by label, so a change in the item order does not pick another alignment.
        alignments.setSelectedIndex(alignments.getItems().indexOf("居中"));
        // After confirming, progress 50 is expected to come back as the 0.5 fill alpha checked at
        // the end.
        alignments.getActionButton(DialogAction.POSITIVE).performClick();
        // the chosen alignment shows, and the spacing panels only go with 铺满整页
        assertEquals("居中", ((TextView) setting.findViewById(R.id.tvAlignment)).getText().toString());
        assertEquals(View.GONE, setting.findViewById(R.id.panelHorizontalSpace).getVisibility());
        setting.findViewById(R.id.tvMenuOk).performClick();
        assertTrue(setting.isFinishing());
        // Robolectric does not route a result between separately built activities, so the setting
        // screen's result is handed back here by hand.
        shadowOf(select).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());

        File result = savedFile(convert(select));
        assertTrue(TestDocs.pdfText(result).contains("CONFIDENTIAL 机密"));
        try (PDDocument doc = Loader.loadPDF(result)) {
            PDPage page = doc.getPage(0);
            // ISO-8859-1 maps each byte to one char, so the raw content operators can be searched
            // as text.
            String content = new String(page.getContents().readAllBytes(), "ISO-8859-1");
            // "0 0 1 sc" in the DeviceRGB colour space is pure blue, the colour picked above.
            assertTrue(content.contains("/DeviceRGB cs\n0 0 1 sc"));
            // Only the first graphics state is checked. Its non-stroking alpha must match the
            // opacity of 50.
            assertEquals(0.5f, page.getResources().getExtGState(page.getResources().getExtGStateNames().iterator().next())
                    .getNonStrokingAlphaConstant(), 0.001f);
        }
    }

    @Test
    public void imagesToPdf_thePickedImagesLessTheDeletedOne_makeOnePdfInPickOrder() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        for (int i = 1; i <= 3; i++) {
            // Widths are 100, 200 and 300, height 50. The page widths checked later identify each
            // image by these.
            File image = TestDocs.png(new File(dir, "photo" + i + ".png"), 100 * i, 50);
            // Times are 1_600_000_001_000, …002_000 and …003_000, so photo3 is newest.
            image.setLastModified(1_600_000_000_000L + i * 1000);   // the picker shows the newest first
            TestMediaStore.add(app, image, "image/png", image.length());
        }
        home.findViewById(R.id.image2pdf).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The picker was started for a result. The list is cleared so the next started activity is
        // the select screen.
        shadowOf(app).clearNextStartedActivities();
        MatisseActivity picker = open(MatisseActivity.class, pick.intent);
        // The grid is found by fixed child positions in the picker's layout.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Clicking 3, 2, 1 picks photo1, photo2, photo3 in that order.
        for (int position : new int[]{3, 2, 1}) {   // after the camera cell: photo3, photo2, photo1
            grid.performItemClick(null, position, position);
        }
        // "3/20" is the count picked so far over the picker's limit.
        TextView confirm = (TextView) ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(2);
        assertEquals("确定(3/20)", confirm.getText().toString());
        confirm.performClick();
        // The picker's result is handed back by hand, as with the watermark screen.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ConvertFileSelectActivity select = open(ConvertFileSelectActivity.class, nextStarted(home));
        RecyclerView list = select.findViewById(R.id.file_list);
        List<View> rows = rows(list, 3);
        // Row 1 must be photo2, the middle pick, so that deleting it leaves photo1 and photo3.
        assertEquals("photo2.png", texts(rows.get(1)).get(0));
        rows.get(1).findViewById(R.id.btnDelete).performClick();
        // Waits until the deletion shows before converting.
        rows(list, 2);
        ConvertFileCompleteActivity complete = convert(select);
        try (PDDocument doc = Loader.loadPDF(savedFile(complete))) {
            assertEquals(2, doc.getNumberOfPages());
            // 100 and 300 are the widths of photo1 and photo3. That shows photo2 is gone and the
            // pick order is kept.
            assertEquals(100f, doc.getPage(0).getMediaBox().getWidth(), 0.01f);
            assertEquals(300f, doc.getPage(1).getMediaBox().getWidth(), 0.01f);
        }
        // the zip's order is kept with the task
        long taskId = complete.getIntent().getLongExtra(ConvertFileCompleteActivity.EXTRA_TASK_ID, 0);
        // getLongExtra falls back to 0 when the extra is missing, which would look up task 0. The
        // query runs on the database executor and is awaited for at most 10 seconds.
        FutureTask<List<ZipItemOrder>> orders = new FutureTask<>(() -> WxRApplication.getDatabase().zipItemOrderDao().getByTaskId(taskId));
        AppExecutors.runDbThread(orders);
        List<ZipItemOrder> kept = orders.get(10, TimeUnit.SECONDS);
        assertEquals("photo1.png", kept.get(0).getFilename());
        assertEquals("photo3.png", kept.get(1).getFilename());
        // orderNo counts from 0, so the second kept image has 1.
        assertEquals(1, kept.get(1).getOrderNo());
    }

    @Test
    public void aSearchAddsItsFilesToTheListAsInsertedRows() throws Exception {
        File notes = TestDocs.docx(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "notes.docx"), "Meeting notes");
        TestMediaStore.add(app, notes, TestDocs.DOCX, notes.length());
        home.findViewById(R.id.word2pdf).performClick();
        FileByContentResolverListActivity files = open(FileByContentResolverListActivity.class, nextStarted(home));
        RecyclerView list = files.findViewById(R.id.rvFileList);
        rows(list, 1);
        // The observer is registered after the first load, so only rows inserted by the search are
        // counted.
        int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        ((EditText) files.findViewById(R.id.etKeyWord)).setText("notes");
        files.findViewById(R.id.ivSearch).performClick();
        assertEquals("notes", texts(rows(list, 1).get(0)).get(0));
        // Exactly one insertion. Rebuilding the whole list with notifyDataSetChanged would not
        // report onItemRangeInserted and leave this at 0.
        assertEquals(1, inserted[0]);
    }
}
