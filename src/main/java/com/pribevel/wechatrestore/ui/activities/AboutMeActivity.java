package com.pribevel.wechatrestore.ui.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.BuildConfig;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.PublicUtil;

/**
 * 关于我们: the app's icon, name and version.
 */
public class AboutMeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    protected void initView() {
        // The icon and name come from the installed app's info and the version from BuildConfig,
        // so they follow the build.
        setToolbarTitle("关于我们").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        ((ImageView) findViewById(R.id.iv_app_icon)).setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        ((TextView) findViewById(R.id.tv_app_name)).setText(PublicUtil.getAppName());
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + BuildConfig.VERSION_NAME);
    }
}
