package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

import java.io.File;
import java.util.List;

/**
 * Lists what was recovered into one folder: a finder walks the folder and its results go to the
 * subclass's list, in the adapter's recovered mode.
 */
public abstract class RecoveredListActivity extends BaseActivity implements FileFinder.FileFindListener {
    private final String name;
    private final String unit;
    private FileFinder fileFinder;

    /**
     * Package-private, so only subclasses in this package pass the name and unit.
     */
    RecoveredListActivity(String name, String unit) {
        this.name = name;
        this.unit = unit;
    }

    /**
     * Sets up the list and returns the finder for the recovered folder.
     */
    protected abstract FileFinder initList(RecyclerView list);

    protected abstract String getRecoveredDir();

    protected abstract void showFiles(List<ExtFile> files);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recovered_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("已恢复的" + name).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // initList runs before the finder is used, so the subclass's adapter exists when results
        // arrive.
        fileFinder = initList(findViewById(R.id.rvImagelist));
        showPgDialog("加载" + name, "正在加载" + name + "，请稍候...");
        // The listener is set before startFind so no early result is missed.
        fileFinder.setFileFindListener(this);
        fileFinder.startFind(getRecoveredDir());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fileFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int count, List<ExtFile> findResult) {
        // Each find passes the finder's result list and a running count. The count feeds the
        // title: 12 images read 已恢复的图片(12张).
        showFiles(findResult);
        setToolbarTitle("已恢复的" + name + "(" + count + unit + ")");
    }

    @Override
    public void onFindComplete(List<ExtFile> findResult) {
        // The final list goes to the subclass once more, then the loading dialog closes.
        showFiles(findResult);
        dismissPgDialog();
    }
}
