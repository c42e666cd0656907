package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;

import com.pribevel.wechatrestore.ui.BaseActivity;

// SHELL: compile-only placeholder, to be filled by its issue.
public class LocalWebviewActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    public static void startUserAgreement(Context context) {
    }

    public static void startPrivacyPolicy(Context context) {
    }
}
