package com.pribevel.wechatrestore.ui.activities;

import com.pribevel.wechatrestore.ui.BaseActivity;

// SHELL: compile-only placeholder, to be filled by its issue.
public class AboutMeActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }
}
