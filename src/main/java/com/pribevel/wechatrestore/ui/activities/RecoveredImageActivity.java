package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ImageFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;

import java.io.File;
import java.util.List;

/**
 * 已恢复的图片：列出恢复目录中的图片，点击查看
 */
public class RecoveredImageActivity extends BaseActivity implements FileFinder.FileFindListener {
    private ImageListAdapter adapter;
    private ImageFinder imageFinder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recovered_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("已恢复的图片").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageListAdapter(true, getResources().getDisplayMetrics().widthPixels / 4);
        rvImageList.setAdapter(adapter);
        showPgDialog("加载图片", "正在加载图片，请稍候...");
        imageFinder = new ImageFinder("recoveredimagelist");
        imageFinder.setFileFindListener(this);
        imageFinder.startFind(PathUtil.getRecoveredImageDir());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int count, List<ExtFile> findResult) {
        adapter.addExtImages(findResult);
        setToolbarTitle("已恢复的图片(" + count + "张)");
    }

    @Override
    public void onFindComplete(List<ExtFile> findResult) {
        adapter.addExtImages(findResult);
        dismissPgDialog();
    }
}
