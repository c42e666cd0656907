package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ImageFinder;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;

import java.util.List;

/**
 * 已恢复的图片：列出恢复目录中的图片，点击查看
 */
public class RecoveredImageActivity extends RecoveredListActivity {
    private ImageListAdapter adapter;

    public RecoveredImageActivity() {
        // 张 is the counting unit for images in the title.
        super("图片", "张");
    }

    @Override
    protected FileFinder initList(RecyclerView list) {
        list.setLayoutManager(new GridLayoutManager(this, 4));
        // Each cell is a quarter of the screen width, matching the 4 columns. A 1080 px wide
        // screen gives 270 px cells.
        adapter = new ImageListAdapter(true, getResources().getDisplayMetrics().widthPixels / 4);
        list.setAdapter(adapter);
        return new ImageFinder("recoveredimagelist");
    }

    @Override
    protected String getRecoveredDir() {
        return PathUtil.getRecoveredImageDir();
    }

    @Override
    protected void showFiles(List<ExtFile> files) {
        adapter.addExtImages(files);
    }
}
