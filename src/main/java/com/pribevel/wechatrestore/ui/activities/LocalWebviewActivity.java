package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * Shows a page shipped in the app's assets: the user agreement or the privacy policy.
 */
public class LocalWebviewActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_PAGE = "page";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_webview;
    }

    public static void startUserAgreement(Context context) {
        start(context, "用户协议", "user_agreement.html");
    }

    public static void startPrivacyPolicy(Context context) {
        start(context, "隐私政策", "privacy_policy.html");
    }

    /**
     * Only the two starters above call this, so the page is always one of the two shipped files.
     */
    private static void start(Context context, String title, String page) {
        Intent intent = new Intent(context, LocalWebviewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_PAGE, page);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setToolbarTitle(getIntent().getStringExtra(EXTRA_TITLE)).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra(EXTRA_PAGE));
    }
}
