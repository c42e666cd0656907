package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;

import java.io.File;
import java.util.List;

/**
 * 已恢复的视频：列出恢复目录中的视频，点击播放
 */
public class RecoveredVideoActivity extends BaseActivity implements FileFinder.FileFindListener {
    private VideoListAdapter adapter;
    private VideoFinder videoFinder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recovered_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("已恢复的视频").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VideoListAdapter(true);
        rvImageList.setAdapter(adapter);
        showPgDialog("加载视频", "正在加载视频，请稍候...");
        // The video filter also keeps out the play-count file VoicePlayCounter keeps in this folder.
        videoFinder = new VideoFinder("recoveredvideolist");
        videoFinder.setFileFindListener(this);
        videoFinder.startFind(PathUtil.getRecoveredVideoDir());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int count, List<ExtFile> findResult) {
        adapter.addExtFiles(findResult);
        setToolbarTitle("已恢复的视频(" + count + "个)");
    }

    @Override
    public void onFindComplete(List<ExtFile> findResult) {
        adapter.addExtFiles(findResult);
        dismissPgDialog();
    }
}
