package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.views.PayShadeLayer;
import com.pribevel.wechatrestore.utils.CacheUtil;

import java.io.File;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * 视频播放界面
 */
public class VideoViewActivity extends BaseActivity {
    /**
     * Null when the screen closed at once for lack of a path.
     */
    private JZVideoPlayerStandard videoplayer;
    private PayShadeLayer shadeLayer;
    private String filepath;
    private boolean isRecoverd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videoview;
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        filepath = intent.getStringExtra("filepath");
        isRecoverd = intent.getBooleanExtra("isRecoverd", false);
        // Without a path there is nothing to play, so the screen closes before the toolbar and
        // player are set up.
        if (TextUtils.isEmpty(filepath)) {
            finish();
            return;
        }
        setToolbarTitle(new File(filepath).getName())
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        videoplayer = findViewById(R.id.videoplayer);
        shadeLayer = findViewById(R.id.shaderLayer);
        // Plays the file path as given, with an empty title, and starts at once.
        videoplayer.setUp(filepath, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
        videoplayer.startVideo();
    }

    /**
     * Checked on every resume, so a purchase made on another screen lifts the shade on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //是否购买视频恢复功能：与图片预览相同，已恢复的视频或已购买时不加遮罩
        if (isRecoverd || CacheUtil.canRecoverVideo()) {
            shadeLayer.setVisibility(View.GONE);
        } else {
            shadeLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees every player when the screen leaves the foreground, so playback does not go on
        // behind another screen.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The player first leaves full screen, if it is in it.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
