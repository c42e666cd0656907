package com.pribevel.wechatrestore.ui.fragments;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.TestDocs;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.activities.ImageViewActivity;
import com.pribevel.wechatrestore.ui.activities.ZipImageListActivity;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import localapi.ApiServer;
import localapi.TaskApi;

// the image viewer decodes its file through ImageDecoder, which the legacy graphics shadows cannot
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskFragmentTest {

    /** Saves a task in Room as the convert screen does after its upload. */
    private static Task save(FileTaskData data, String status, String savedPath) {
        // Without server data this is a local-only task: id 1, name and size taken from the file,
        // create time 0. The username comes from the login data, so a user must be logged in.
        Task task = new Task();
        task.setId(data == null ? 1 : data.getId());
        task.setFilename(data == null ? new File(savedPath).getName() : data.getConvertedSavedFileName());
        task.setAbility(AbilityEnum.PDF_TO_IMAGE.name());
        task.setTargetPath(data == null ? null : data.getTargetPath());
        task.setSavedPath(savedPath);
        task.setStatus(status);
        task.setCreateTime(data == null ? 0 : data.getCreateTime());
        task.setUsername(CacheUtil.getLoginData().getUsername());
        task.setFileSize(data == null ? new File(savedPath).length() : data.getFileSize());
        task.setOriginalFileCount(1);
        AtomicBoolean saved = new AtomicBoolean();
        // The insert runs on the database executor. The flag lets the caller wait until the row
        // exists.
        AppExecutors.runDbThread(() -> {
            WxRApplication.getDatabase().taskDao().insertAll(task);
            saved.set(true);
        });
        waitFor(saved::get);
        return task;
    }

    /**
     * The task is saved with an empty saved path, as one not yet downloaded.
     */
    private static FileTaskData upload(File file) {
        FileTaskData data = HttpManager.uploadTask(AbilityEnum.PDF_TO_IMAGE, file.getPath(), null, null).getData();
        save(data, data.getStatus().name(), "");
        return data;
    }

    /**
     * Returns the rows on screen now, each row's texts joined with "|". Callers wait on it until
     * it matches.
     */
    private static List<String> rows(RecyclerView list) {
        waitFor(() -> true);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /**
     * Down, move halfway and up within 20 ms from (300, 300). A negative dx swipes left.
     */
    private static void fling(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
    }

    @Test
    public void listsTasksNewestFirst_downloadsConvertedOnes_searchesSharesAndOpensTheirPageImages() throws Exception {
        loggedInUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // an earlier result of the same file keeps its name, so the new one is numbered
        File earlier = new File(PathUtil.getConvertedFileDir(), "slides.zip");
        // 2048 bytes show as "2.00KB". With create time 0 this row sorts last.
        Files.write(earlier.toPath(), new byte[2048]);
        save(null, "DOWNLOADED", earlier.getPath());
        // Eleven pages give two-digit page numbers, so 10 and 11 must sort after 9.
        String[] pages = new String[11];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = "page " + (i + 1);
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        FileTaskData slides = upload(TestDocs.pdf(new File(dir, "slides.pdf"), pages));
        File broken = new File(dir, "broken.pdf");
        // These 9 bytes show as "9B" and cannot convert, so this task ends failed.
        Files.write(broken.toPath(), "not a pdf".getBytes());
        FileTaskData failed = upload(broken);

        DocMainActivity doc = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        ViewGroup tabs = doc.findViewById(R.id.bottom_tab);
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = doc.findViewById(R.id.recyclerView);
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Waits until both uploads reach their final state. Newest first puts the failed one first
        // and the time-0 task last.
        waitFor(() -> rows(list).size() == 3 && rows(list).get(0).endsWith("转换失败") && rows(list).get(1).endsWith("已转换"));
        // slides.zip already exists, so the new result is named slides01.zip.
        assertEquals(Arrays.asList("broken.zip|pdf转图片|9B|" + minutes.format(new Date(failed.getCreateTime())) + "|转换失败",
                "slides01.zip|pdf转图片|" + FileUtil.formatFileSize(slides.getFileSize()) + "|" + minutes.format(new Date(slides.getCreateTime())) + "|已转换",
                "slides.zip|pdf转图片|2.00KB|" + minutes.format(new Date(0)) + "|已转换"), rows(list));
        assertEquals(R.drawable.ic_f_zip, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.ivFileIcon)).getDrawable()).getCreatedFromResId());
        list.getChildAt(0).performClick();
        assertEquals("该文件没完成转换,无法打开", ShadowToast.getTextOfLatestToast());
        // A failed task shows a toast and opens nothing.
        assertNull(nextStarted(doc));

        // the search keeps the names holding the keyword, case as typed; the clear button restores all
        EditText keyword = doc.findViewById(R.id.etKeyWord);
        keyword.setText("Slides");
        doc.findViewById(R.id.ivSearch).performClick();
        // The match is case-sensitive, so "Slides" finds nothing.
        assertEquals(0, rows(list).size());
        keyword.setText("slides0");
        doc.findViewById(R.id.ivSearch).performClick();
        // "slides0" matches slides01.zip but not slides.zip.
        assertEquals(1, rows(list).size());
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("分享文件", texts(menu.getChildAt(0)).get(0));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent share = nextStarted(doc).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/slides01.zip"));
        doc.findViewById(R.id.ivClearKeyword).performClick();
        assertEquals("", keyword.getText().toString());
        assertEquals(3, rows(list).size());

        // Row 1 is slides01.zip. It opens the page list with the zip's full path.
        list.getChildAt(1).performClick();
        Intent open = nextStarted(doc);
        assertEquals(new File(PathUtil.getConvertedFileDir(), "slides01.zip").getPath(), open.getStringExtra(ZipImageListActivity.EXTRA_ZIP_FILE_PATH));
        ZipImageListActivity zip = Robolectric.buildActivity(ZipImageListActivity.class, open).setup().get();
        RecyclerView grid = zip.findViewById(R.id.rvImagelist);
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        Intent view = nextStarted(zip);
        List<String> names = new ArrayList<>();
        for (String path : view.getStringArrayListExtra("allImagePaths")) {
            names.add(new File(path).getName());
        }
        assertEquals(Arrays.asList("1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png", "8.png", "9.png", "10.png", "11.png"), names);

        // The second page is overwritten with another size, so the swipe below can be told apart
        // by its size line.
        TestDocs.png(new File(view.getStringArrayListExtra("allImagePaths").get(1)), 666, 346);   // a page of another size
        ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        File first = new File(view.getStringExtra("imgpath"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(first.getPath(), size);
        // The size line uses ".##", e.g. 1536 bytes gives "1.5" and 512 bytes gives ".5" with no
        // leading zero.
        assertEquals(Arrays.asList("1.png", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(first.lastModified()),
                "文件大小：" + new DecimalFormat(".##").format(first.length() / 1024f) + "KB", "图片尺寸：" + size.outWidth + "*" + size.outHeight),
                texts(image.getWindow().getDecorView()));
        // The shader layer is hidden when the viewer opens.
        assertEquals(View.GONE, image.findViewById(R.id.shaderLayer).getVisibility());
        // A 250 px left swipe moves to the next page.
        fling(image.findViewById(R.id.photo_view), -250);
        List<String> shown = texts(image.getWindow().getDecorView());
        assertEquals("2.png", shown.get(0));
        assertEquals("图片尺寸：666*346", shown.get(3));
    }

    @Test
    public void aConvertedTaskIsDownloadedOnceHoweverOftenItIsPolledOrTheTabIsShown() throws Exception {
        loggedInUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the server reports the task converted while its result is not yet there to download
        TaskApi.Ability pdfToImage = TaskApi.ABILITIES.put("PDF_TO_IMAGE", new TaskApi.Ability("zip", 2, (r, in, out) -> { }));
        // ABILITIES is shared by all tests, so the replaced entry is put back in finally.
        try {
            FileTaskData notes = upload(TestDocs.pdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf"), "page 1"));
            DocMainActivity doc = Robolectric.buildActivity(DocMainActivity.class).setup().get();
            ViewGroup tabs = doc.findViewById(R.id.bottom_tab);
            // The task tab is shown three times while the result is still missing. None of these
            // visits may start a second download.
            for (int i = 0; i < 3; i++) {
                tabs.getChildAt(2).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                tabs.getChildAt(0).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Gives the pollers time to run while nothing can be downloaded.
            Thread.sleep(6000);
            File result = new File(ApiServer.dataDir("static"), notes.getTargetPath());
            // The result now exists at the task's target path on the local server, so it can be
            // downloaded.
            Files.write(result.toPath(), new byte[1024]);
            tabs.getChildAt(2).performClick();
            RecyclerView list = doc.findViewById(R.id.recyclerView);
            waitFor(() -> rows(list).size() == 1 && rows(list).get(0).endsWith("已转换"));
            // Waits for any further download to end. Only notes.zip may exist, with no numbered
            // copy.
            Thread.sleep(6000);
            assertEquals(Arrays.asList("notes.zip"), Arrays.asList(new File(PathUtil.getConvertedFileDir()).list((dir, name) -> name.startsWith("notes"))));
        } finally {
            TaskApi.ABILITIES.put("PDF_TO_IMAGE", pdfToImage);
        }
    }

    @Test
    public void pageImagesNamedByNumberComeFirstInNumberOrder_otherNamesAfter() throws Exception {
        List<String> pages = new ArrayList<>();
        for (String name : new String[]{"10", "1a", "2", "cover", "1", "9b", "3"}) {
            pages.add(TestDocs.png(new File(PathUtil.getConvertFileTempDir(), "pages/" + name + ".png"), 20, 20).getPath());
        }
        String zip = PathUtil.getConvertedFileDir() + "/pages.zip";
        ZipUtil.zipFiles(pages, zip);
        ZipImageListActivity list = Robolectric.buildActivity(ZipImageListActivity.class,
                new Intent().putExtra(ZipImageListActivity.EXTRA_ZIP_FILE_PATH, zip)).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvImagelist);
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        List<String> names = new ArrayList<>();
        for (String path : nextStarted(list).getStringArrayListExtra("allImagePaths")) {
            names.add(new File(path).getName());
        }
        // Names that are a plain number sort first, by value, so 10 follows 3. Other names like
        // 1a, 9b and cover follow after them.
        assertEquals(Arrays.asList("1.png", "2.png", "3.png", "10.png", "1a.png", "9b.png", "cover.png"), names);
    }
}
