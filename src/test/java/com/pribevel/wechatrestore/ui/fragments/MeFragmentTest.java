package com.pribevel.wechatrestore.ui.fragments;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.AboutMeActivity;
import com.pribevel.wechatrestore.ui.activities.FeedbackActivity;
import com.pribevel.wechatrestore.ui.activities.LocalWebviewActivity;
import com.pribevel.wechatrestore.ui.activities.LoginActivity;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.solneto.xbqad.csj.TTAdManagerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localapi.AccountApi;
import localapi.PayApi;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /** The main screen with its 我的 tab chosen. */
    public static DocMainActivity meTab() {
        // The last child of bottom_tab is the 我的 tab. Idling the main looper lets its fragment
        // come up before the views are read.
        DocMainActivity doc = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        ViewGroup tabs = doc.findViewById(R.id.bottom_tab);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return doc;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The class an intent the activity started names. */
    private static String started(DocMainActivity doc) {
        // The intent must name a component, or getComponent() returns null and this throws.
        waitFor(() -> shadowOf(doc).peekNextStartedActivity() != null);
        return nextStarted(doc).getComponent().getClassName();
    }

    /**
     * Idles the main looper after the click so the work the dialog posts has run.
     */
    private static void clickOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 注销账号, confirmed, with the given password. */
    private static void deleteAccount(DocMainActivity doc, String password) {
        // The first dialog is the confirmation. The second asks for the password and is checked by
        // its "确认删除" button so a wrong dialog fails early.
        doc.findViewById(R.id.btnDeleteUserBySelf).performClick();
        clickOk(ShadowDialog.getLatestDialog());
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        assertEquals("确认删除", text(((AlertDialog) passwordDialog).getButton(DialogInterface.BUTTON_POSITIVE)));
        ((EditText) passwordDialog.findViewById(R.id.tvTitle)).setText(password);
        clickOk(passwordDialog);
    }

    @Test
    public void showsTheUserAndWhatTheyBought_logsOut() throws Exception {
        // The ad holder is initialised before any screen is built. The banner check below waits
        // for an ad to show.
        TTAdManagerHolder.init(org.robolectric.RuntimeEnvironment.getApplication(), "csj_app_5001", () -> { });
        CacheUtil.logout();
        DocMainActivity doc = meTab();
        assertEquals("未登录,点击登录", text(doc.findViewById(R.id.tv_user_id)));
        assertEquals(View.GONE, doc.findViewById(R.id.btnExitLogin).getVisibility());
        doc.findViewById(R.id.userContainer).performClick();
        assertEquals(LoginActivity.class.getName(), started(doc));

        // The tab is rebuilt so it reads the new login state.
        String user = loggedInUser();
        doc = meTab();
        assertEquals("ID: " + user, text(doc.findViewById(R.id.tv_user_id)));
        assertEquals("普通用户", text(doc.findViewById(R.id.tv_vip_info)));
        // doc is reassigned later, so lambdas need this unchanging copy.
        DocMainActivity shown = doc;
        waitFor(() -> texts(shown.findViewById(R.id.bannerAdView)).contains("广告"));
        // back from another tab the banner shows one new ad, not one for each layout and visibility change
        ViewGroup banner = shown.findViewById(R.id.bannerAdView);
        List<View> ads = new ArrayList<>();
        // Counts every child the banner adds from here on.
        banner.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                ads.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        ViewGroup tabs = shown.findViewById(R.id.bottom_tab);
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor(() -> texts(banner).contains("广告"));
        // Leaving the tab and coming back adds exactly one ad.
        assertEquals(1, ads.size());

        for (String sku : new String[]{"doc_month", "ocr_forever"}) {
            // Each order is marked paid on the local server by its order number.
            PayApi.markPaid(HttpManager.pay(sku, "13800001111", PayEnum.ALIPAY, "").getData().getPayorderno());
        }
        LoginUtil.login(user, "pw123456");
        doc = meTab();
        // The forever membership is listed first, then the month one with its end time, e.g.
        // "[文档转换会员] 有效期:2025-01-31 12:00:00".
        assertTrue(text(doc.findViewById(R.id.tv_vip_info)),
                text(doc.findViewById(R.id.tv_vip_info)).matches("\\[文字识别会员] 永久有效\n\\[文档转换会员] 有效期:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        doc.findViewById(R.id.btnExitLogin).performClick();
        assertEquals("未登录,点击登录", text(doc.findViewById(R.id.tv_user_id)));
        assertFalse(CacheUtil.isLogin());
        assertEquals(LoginActivity.class.getName(), started(doc));
    }

    @Test
    public void deletingTheAccountTakesItsPassword() throws Exception {
        String user = loggedInUser();
        DocMainActivity doc = meTab();
        // An empty password is rejected at once without a request, so the toast is checked
        // directly. The next two answers come from the server and are waited for.
        deleteAccount(doc, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        deleteAccount(doc, "wrong");
        waitFor(() -> "注销失败，密码错误".equals(ShadowToast.getTextOfLatestToast()));
        deleteAccount(doc, "pw123456");
        waitFor(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), started(doc));
        // After deletion the old password no longer logs in.
        assertFalse(HttpManager.login(user, "pw123456").isOk());
    }

    @Test
    public void agreementPagesFeedbackAndAbout() throws Exception {
        // Logged out, the agreement pages still open, but feedback leads to the login screen.
        CacheUtil.logout();
        DocMainActivity doc = meTab();
        doc.findViewById(R.id.ll_user_agreenment).performClick();
        assertPage(nextStarted(doc), "用户协议");
        doc.findViewById(R.id.ll_privacy_policy).performClick();
        assertPage(nextStarted(doc), "隐私政策");

        doc.findViewById(R.id.ll_feed_back).performClick();
        assertEquals(LoginActivity.class.getName(), started(doc));
        String user = loggedInUser();
        doc.findViewById(R.id.ll_feed_back).performClick();
        Intent intent = nextStarted(doc);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((EditText) feedback.findViewById(R.id.etTitle)).setText("转换");
        feedback.findViewById(R.id.tvSubmit).performClick();
        // A title alone is refused. Both title and content are needed.
        assertEquals("请填写标题和内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etContent)).setText("表格转换后列宽不对");
        feedback.findViewById(R.id.tvSubmit).performClick();
        waitFor(feedback::isFinishing);
        // The local server must have stored the feedback under the logged-in user.
        assertTrue(AccountApi.FEEDBACKS.stream().anyMatch(f -> user.equals(f.get("username"))
                && "转换".equals(f.get("title")) && "表格转换后列宽不对".equals(f.get("content"))));

        doc.findViewById(R.id.ll_about_us).performClick();
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, nextStarted(doc)).setup().get();
        // The about screen shows exactly these texts in this order.
        assertEquals(java.util.Arrays.asList("关于我们", "文档转换", "版本 104"), texts(about.getWindow().getDecorView()));
    }

    /** The intent opens LocalWebviewActivity on a shipped page with this title. */
    private static void assertPage(Intent intent, String title) throws Exception {
        LocalWebviewActivity page = Robolectric.buildActivity(LocalWebviewActivity.class, intent).setup().get();
        assertEquals(title, text(page.findViewById(R.id.toolbar_title)));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL must start with the asset prefix. The rest is opened as an asset path, and the
        // page must carry the title as its h2.
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>" + title + "</h2>"));
        }
    }
}
