package com.pribevel.wechatrestore.ui.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * Shows the page of the extra "url" under the extra "title"; links open in place.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle(getIntent().getStringExtra("title")).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links in this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
