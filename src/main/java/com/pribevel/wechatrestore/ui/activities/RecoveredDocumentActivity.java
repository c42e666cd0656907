package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.DocumentListAdapter;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.io.File;
import java.util.List;

/**
 * 已恢复的文档：列出恢复目录中的文件，点击查看
 */
public class RecoveredDocumentActivity extends BaseActivity implements FileFinder.FileFindListener {
    private DocumentListAdapter adapter;
    private FileFinder fileFinder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recovered_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("已恢复的文档").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        RecyclerView rvFileList = findViewById(R.id.rvImagelist);
        rvFileList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DocumentListAdapter(true);
        rvFileList.setAdapter(adapter);
        showPgDialog("加载文档", "正在加载文档，请稍候...");
        // Every recovered file is listed, whatever its kind; the extension picks the row's icon.
        fileFinder = new FileFinder("recovereddocumentlist") {
            @Override
            public boolean filterFile(ExtFile f) {
                f.setExtension(FileUtil.getFileExtension(f.getAbsolutePath()));
                return true;
            }
        };
        fileFinder.setFileFindListener(this);
        fileFinder.startFind(PathUtil.getFileRecoverDir());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fileFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int count, List<ExtFile> findResult) {
        adapter.addFiles(findResult);
        setToolbarTitle("已恢复的文档(" + count + "个)");
    }

    @Override
    public void onFindComplete(List<ExtFile> findResult) {
        adapter.addFiles(findResult);
        dismissPgDialog();
    }
}
