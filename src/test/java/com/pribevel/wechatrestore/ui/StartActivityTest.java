package com.pribevel.wechatrestore.ui;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.ui.activities.LoginActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstLaunchAsksConsentThenLoginThenShowsTabs_secondLaunchLogsInByItself() throws Exception {
        String user = "starter" + System.nanoTime();
        assertTrue(HttpManager.registerByUser(user, "secret1").isOk());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tvContent);
        String text = content.getText().toString();
        assertTrue(text.contains("欢迎使用文档转换") && !text.contains("APP_NAME"));
        Spanned spanned = (Spanned) content.getText();
        ClickableSpan[] links = spanned.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            String linked = text.substring(spanned.getSpanStart(link), spanned.getSpanEnd(link));
            assertTrue(linked.equals("《用户协议》") || linked.equals("《隐私政策》"));
        }

        dialog.findViewById(R.id.btnAgree).performClick();
        // configs come from the local server, then the splash stand-in runs its countdown
        waitFor(() -> "true".equals(CacheUtil.getConfigs().get("is_charge")));
        waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forLogin = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((TextView) login.findViewById(R.id.etUserName)).setText(user);
        ((TextView) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.tvLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(start).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(DocMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(start.isFinishing());
        DocMainActivity doc = Robolectric.buildActivity(DocMainActivity.class, main).setup().get();
        assertEquals(java.util.Arrays.asList("文档转换", "文字识别", "我的任务", "我的"),
                texts(doc.findViewById(R.id.bottom_tab)));

        // a new process: consent and the saved user are remembered, so no dialog and no login screen
        coldStart();
        shadowOf(doc.getApplication()).clearNextStartedActivities();
        ActivityController<StartActivity> again = Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(again.get()).peekNextStartedActivity() != null);
        assertEquals(DocMainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CacheUtil.isLogin());
    }

    @Test
    public void rejectingThePrivacyPolicyFinishes() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReject).performClick();
        assertTrue(start.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
