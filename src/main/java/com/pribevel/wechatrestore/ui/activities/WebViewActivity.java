package com.pribevel.wechatrestore.ui.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * Shows the page of the extra "url" under the extra "title"; links open in place, and back goes
 * back through the pages first.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle(getIntent().getStringExtra("title")).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
