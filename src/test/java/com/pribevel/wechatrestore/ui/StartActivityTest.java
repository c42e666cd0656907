package com.pribevel.wechatrestore.ui;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.TestDocs;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.ui.activities.ConvertFileCompleteActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.LoginActivity;
import com.pribevel.wechatrestore.ui.activities.ZipImageListActivity;
import com.pribevel.wechatrestore.ui.fragments.HomeFragmentTest;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The intent the launcher sends, so StartActivity takes its normal start path.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstLaunchAsksConsentThenLoginThenShowsTabs_secondLaunchLogsInByItself() throws Exception {
        String user = "starter" + System.nanoTime();
        // The account must exist on the local server before the login screen can use it.
        assertTrue(HttpManager.registerByUser(user, "secret1").isOk());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        // A fresh test has no consent stored, so the first launch shows the privacy dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tvContent);
        String text = content.getText().toString();
        // The APP_NAME placeholder must have been replaced by the real name.
        assertTrue(text.contains("欢迎使用文档转换") && !text.contains("APP_NAME"));
        Spanned spanned = (Spanned) content.getText();
        ClickableSpan[] links = spanned.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // each bracketed title opens its page
            String linked = text.substring(spanned.getSpanStart(link), spanned.getSpanEnd(link));
            link.onClick(content);
            // Each link's text is the title extra of the page it opens, wrapped in 《》.
            assertEquals("《" + nextStarted(start).getStringExtra("title") + "》", linked);
        }
        // Cleared so the later checks see only what starts after consent.
        shadowOf(start.getApplication()).clearNextStartedActivities();

        dialog.findViewById(R.id.btnAgree).performClick();
        // configs come from the local server, then the splash stand-in runs its countdown
        waitFor(() -> "true".equals(CacheUtil.getConfigs().get("is_charge")));
        waitFor(() -> texts(start.findViewById(R.id.adView)).contains("广告"));
        // a window resized while the splash shows keeps the one splash
        start.getWindow().setLayout(500, 700);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly these two texts means the resize did not add a second splash.
        assertEquals(Arrays.asList("广告", "跳过"), texts(start.findViewById(R.id.adView)));
        // Peek waits without taking the intent; the next line then takes it.
        waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forLogin = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((TextView) login.findViewById(R.id.etUserName)).setText(user);
        ((TextView) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.tvLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result is not passed back by itself here; receiveResult hands LoginActivity's result
        // to StartActivity.
        shadowOf(start).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(DocMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(start.isFinishing());
        DocMainActivity doc = Robolectric.buildActivity(DocMainActivity.class, main).setup().get();
        // After login the package config shows all four tabs.
        assertEquals(java.util.Arrays.asList("文档转换", "文字识别", "我的任务", "我的"),
                texts(doc.findViewById(R.id.bottom_tab)));

        // a new process: consent and the saved user are remembered, so no dialog and no login screen
        coldStart();
        shadowOf(doc.getApplication()).clearNextStartedActivities();
        ActivityController<StartActivity> again = Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        // Passes when the latest dialog is still the old one or is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // The automatic login goes through the server, so the start of the main screen is awaited.
        waitFor(() -> shadowOf(again.get()).peekNextStartedActivity() != null);
        assertEquals(DocMainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CacheUtil.isLogin());
    }

    @Test
    public void rejectingThePrivacyPolicyFinishes() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReject).performClick();
        assertTrue(start.isFinishing());
        // Runs the work the finish posted before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private StartActivity start;

    /**
     * Opens the app with a file as another app would, agrees to the privacy policy if asked, and
     * returns the dialog the app then shows.
     */
    private Dialog openWith(Intent intent) {
        // Remembered so the consent dialog, if any, and the app's answer dialog can be told apart.
        Dialog before = ShadowDialog.getLatestDialog();
        start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Consent is asked only once per test, so later calls in the same test get no consent
        // dialog.
        if (consent != before) {
            consent.findViewById(R.id.btnAgree).performClick();
        }
        // Waits for a dialog that is neither the earlier one nor the consent dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != consent);
        return ShadowDialog.getLatestDialog();
    }

    private ConvertFileSelectActivity choose(MaterialDialog choices, String choice) {
        // A choice that is not offered gives index -1.
        choices.setSelectedIndex(choices.getItems().indexOf(choice));
        choices.getActionButton(DialogAction.POSITIVE).performClick();
        // StartActivity finishes as soon as a conversion is chosen.
        assertTrue(start.isFinishing());
        return HomeFragmentTest.open(ConvertFileSelectActivity.class, nextStarted(start));
    }

    @Test
    public void aPdfOpenedFromAnotherApp_offersPdfToChoices_andBecomesPageImages() throws Exception {
        loggedInUser();
        // Two texts give a two-page PDF in the app's external files folder.
        File pdf = TestDocs.pdf(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "slides.pdf"), "Page one", "Page two");
        MaterialDialog choices = (MaterialDialog) openWith(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"));
        assertEquals("[pdf转word, pdf转excel, pdf转ppt, pdf转图片]", choices.getItems().toString());
        ConvertFileSelectActivity select = choose(choices, "pdf转图片");
        assertTrue(texts(select.getWindow().getDecorView()).containsAll(Arrays.asList("pdf转图片", "slides.pdf")));

        ConvertFileCompleteActivity complete = HomeFragmentTest.convert(select);
        // PDF to images yields a zip named after the PDF.
        assertEquals("slides.zip", HomeFragmentTest.savedFile(complete).getName());
        complete.findViewById(R.id.tvViewFile).performClick();
        ZipImageListActivity images = HomeFragmentTest.open(ZipImageListActivity.class, nextStarted(complete));
        RecyclerView grid = images.findViewById(R.id.rvImagelist);
        // One image per page, so two.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aSharedImageBecomesAPdf_unsupportedOrMissingFilesGetTheirDialogs() throws Exception {
        loggedInUser();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File png = TestDocs.png(new File(dir, "scan.png"), 120, 80);
        MaterialDialog choices = (MaterialDialog) openWith(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png)));
        assertEquals("[word转pdf, excel转pdf, ppt转pdf, 图片转pdf]", choices.getItems().toString());
        ConvertFileSelectActivity select = choose(choices, "图片转pdf");
        try (PDDocument doc = Loader.loadPDF(HomeFragmentTest.savedFile(HomeFragmentTest.convert(select)))) {
            // The 120 px wide image gives a 120 pt wide page, one point per pixel.
            assertEquals(120f, doc.getPage(0).getMediaBox().getWidth(), 0.01f);
        }

        File txt = new File(dir, "notes.txt");
        Files.write(txt.toPath(), "text".getBytes());
        // Consent was given above, so this goes straight to the unsupported-file dialog.
        Dialog unsupported = openWith(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain"));
        assertTrue(texts(unsupported.getWindow().getDecorView()).toString().contains("非常抱歉，暂时不支持.txt文件转换"));
        // gone.pdf is never written, so the app cannot get a path for it.
        Dialog missing = openWith(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(dir, "gone.pdf")), "application/pdf"));
        assertTrue(texts(missing.getWindow().getDecorView()).contains("很抱歉，没有获取到文件路径，无法打开，程序即将退出。"));
        ((MaterialDialog) missing).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(start.isFinishing());
    }
}
