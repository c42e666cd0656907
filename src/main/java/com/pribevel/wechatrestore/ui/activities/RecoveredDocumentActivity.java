package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.adapters.DocumentListAdapter;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.List;

/**
 * 已恢复的文档：列出恢复目录中的文件，点击查看
 */
public class RecoveredDocumentActivity extends RecoveredListActivity {
    private DocumentListAdapter adapter;

    public RecoveredDocumentActivity() {
        // Name and unit for the title. For example, 5 files read 已恢复的文档(5个).
        super("文档", "个");
    }

    @Override
    protected FileFinder initList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(this));
        // true puts the adapter in its recovered mode, as in the other recovered lists.
        adapter = new DocumentListAdapter(true);
        list.setAdapter(adapter);
        // Every recovered file is listed, whatever its kind; the extension picks the row's icon.
        return new FileFinder("recovereddocumentlist") {
            @Override
            public boolean filterFile(ExtFile f) {
                f.setExtension(FileUtil.getFileExtension(f.getAbsolutePath()));
                return true;
            }
        };
    }

    @Override
    protected String getRecoveredDir() {
        return PathUtil.getFileRecoverDir();
    }

    @Override
    protected void showFiles(List<ExtFile> files) {
        adapter.addFiles(files);
    }
}
