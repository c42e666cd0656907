/*
 * Lists document files found by a shell-based scan, filters them by keyword, and copies the
 * selected ones into the recovery directory. initView reads the intent extras through
 * parseArguments and wires the keyword box and list adapter. It then gives a ShellFinder the
 * extensions from convertType and the root directories and starts it; onFileFind and
 * onFindComplete feed results to the adapter and the toolbar count. onRecoverClick copies on a
 * background executor and posts MessageRecoverImageComplete, which onImageRecoverComplete receives
 * on the main thread to close the dialog and clear the selection. Glide requests pause on fast
 * flings and resume when scrolling stops.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.ShellFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.FileByExtentionListAdapter2;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileByExtensionListActivity extends BaseActivity implements FileByExtentionListAdapter2.FileByExtentionSelectChangedListener,
        ShellFinder.Listener {

    /**
     * EXTRA_CONVERT_TYPE must hold the exact name of an AbilityEnum constant, because
     * parseArguments passes it to valueOf. EXTRA_SEARCH_DIRS holds a string ArrayList.
     */
    public static final String EXTRA_SEARCH_DIRS = "EXTRA_SEARCH_DIRS";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";

    private EditText etKeyWord;
    private RecyclerView rvImageList;

    private TextView tvbtnRecoveredImage;

    private FileByExtentionListAdapter2 adapter;
    private AbilityEnum convertType;

    private ShellFinder shellFinder;

    private ArrayList<String> searchDirs;
    /**
     * The default title is also restored by parseArguments when the extra is empty, so after
     * parsing title is never empty; onFileFind appends the running count to it.
     */
    private String title = "全部文档";

    @Override
    protected void initView() {
        super.initView();
        parseArguments();
        // With no extras parseArguments has finished the screen and convertType stays null.
        if (convertType == null) {
            return;
        }
        EventBus.getDefault().register(this);
        setToolbarTitle(title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
        etKeyWord = (EditText) findViewById(R.id.etKeyWord);
        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, so the search icon only repeats the current
                // filter.
                adapter.filterFiles(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvbtnRecoveredImage = (TextView) findViewById(R.id.tvbtnRecoveredImage);

        rvImageList = (RecyclerView) findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileByExtentionListAdapter2(false, convertType);

        adapter.setDocumentSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Resumes the Glide loads that the fling listener paused, once the list comes to
                // rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });

        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Only vertical flings faster than 3000 pixels per second pause image loading.
                // Returning false lets RecyclerView carry out the fling as usual.
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        // The dialog stays up until onFindComplete dismisses it.
        showPgDialog("加载文档", "正在加载文档，请稍候...");

        shellFinder = new ShellFinder();
        // The scan filter comes from convertType, which parseArguments has set by now.
        shellFinder.setExtensions(convertType.getSrcFileType().getFileExtensionWithDot());
        shellFinder.setFileFindListener(this);

        // With no directories passed, the scan starts at the SD root, with a trailing slash, and
        // skips its DCIM folder. Directories that are passed are scanned with no exclusions.
        if (searchDirs == null || searchDirs.size() == 0) {
            ArrayList<String> dirs = new ArrayList<>();
            dirs.add(EnvironmentUtil.getSDPath() + "/");
            shellFinder.setRootDirs(dirs);

            shellFinder.addExcludeDir(EnvironmentUtil.getSDPath() + "/DCIM/");
        } else {
            shellFinder.setRootDirs(searchDirs);
        }

        shellFinder.start();

        tvbtnRecoveredImage.setOnClickListener(view -> {
            NavigateUtil.goRecoveredDocumentActivity(this);
        });

        findViewById(R.id.ivClearKeyword).setOnClickListener(view -> clearFilter());
        findViewById(R.id.ivSearch).setOnClickListener(view -> filterFiles());
    }

    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The type is read from the intent rather than the bundle, but both return the same
            // extras.
            convertType = AbilityEnum.valueOf(getIntent().getStringExtra(FileByExtensionListActivity.EXTRA_CONVERT_TYPE));
            searchDirs = bundle.getStringArrayList(FileByExtensionListActivity.EXTRA_SEARCH_DIRS);
            title = bundle.getString(FileByExtensionListActivity.EXTRA_TITLE);
            if (TextUtils.isEmpty(title)) {
                title = "全部文档";
            }
        } else {
            finish();
        }
    }

    private void clearFilter() {
        // Clearing the text already fires onTextChanged with an empty string; the explicit call
        // below then filters with "" again.
        etKeyWord.getText().clear();
        adapter.filterFiles("");
    }

    private void filterFiles() {
        String keyWord = etKeyWord.getText().toString();
        adapter.filterFiles(keyWord);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_by_extention_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    public void onRecoverClick(View v) {
        // At least one file must be selected. The purchase screen opens only when both CacheUtil
        // checks fail.
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的文档。");
            return;
        }

        if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverVideo()) {
            goBuyProductActivity(ProductTypeEnum.TYPE_FILE_RECOVER, "购买文档恢复服务", false);
            return;
        }

        showPgDialog("恢复文档", "正在恢复文档，请稍候...");
        // Each selected file is copied to a unique name from getRecoveredFilePath. The completion
        // event is posted after the whole loop.
        AppExecutors.runOnMulti(() -> {
            for (File file : adapter.getSelectedFiles()) {
                String newPath = getRecoveredFilePath(file.getAbsolutePath());
                FileUtil.copyFile(file.getAbsolutePath(), newPath);
            }
            postEvent(new MessageRecoverImageComplete());
        });
    }

    /**
     * Returns a free path in the recovery directory, numbering the base name on a clash. Example:
     * if "report.pdf" exists, the method tries "report1.pdf", then "report2.pdf", and so on. A
     * name without a dot, such as "notes", becomes "notes1".
     */
    public String getRecoveredFilePath(String path) {
        String fileName = new File(path).getName();

        String name;
        String ext;

        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            name = fileName.substring(0, index);
            ext = fileName.substring(index);
        } else {
            name = fileName;
            ext = "";
        }

        String fullPath = PathUtil.getFileRecoverDir() + File.separator + fileName;
        int i = 1;
        while (new File(fullPath).exists()) {
            // Stops counting at Integer.MAX_VALUE so that i cannot wrap around.
            if (i >= Integer.MAX_VALUE) {
                break;
            }
            String newFileName = name + i + ext;
            fullPath = PathUtil.getFileRecoverDir() + File.separator + newFileName;
            i++;
        }

        return fullPath;
    }

    @Override
    public void onFileFind(ExtFile foundFile, int allFindCount, List<ExtFile> allFindFiles) {
        // Receives the whole list found so far, not just foundFile. The title shows the total,
        // e.g. title(12个) after twelve hits.
        adapter.addFiles(allFindFiles);
        setToolbarTitle(title + "(" + allFindCount + "个)");
    }

    @Override
    public void onFindComplete(List<ExtFile> allFindFiles) {
        // Hands the final list to the adapter and closes the loading dialog opened in initView.
        adapter.addFiles(allFindFiles);
        dismissPgDialog();
    }

    /**
     * Carries no data and only signals that the copy loop has finished.
     */
    public class MessageRecoverImageComplete {

    }

    /**
     * Selection changes need no handling on this screen.
     */
    @Override
    public void onDocumentSelectChanged(boolean allSelected, int totalCount, ExtFile file, int selectCount) {

    }
}
