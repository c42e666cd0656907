package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;

import java.util.List;

/**
 * 已恢复的视频：列出恢复目录中的视频，点击播放
 */
public class RecoveredVideoActivity extends RecoveredListActivity {
    private VideoListAdapter adapter;

    public RecoveredVideoActivity() {
        super("视频", "个");
    }

    @Override
    protected FileFinder initList(RecyclerView list) {
        // Three columns for videos.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        // true puts the adapter in its recovered mode.
        adapter = new VideoListAdapter(true);
        list.setAdapter(adapter);
        // The video filter also keeps out the play-count file VoicePlayCounter keeps in this folder.
        return new VideoFinder("recoveredvideolist");
    }

    @Override
    protected String getRecoveredDir() {
        return PathUtil.getRecoveredVideoDir();
    }

    @Override
    protected void showFiles(List<ExtFile> files) {
        adapter.addExtFiles(files);
    }
}
