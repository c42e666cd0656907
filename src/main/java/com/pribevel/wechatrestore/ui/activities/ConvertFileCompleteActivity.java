package com.pribevel.wechatrestore.ui.activities;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ShareFileUtils;

import java.io.File;

/**
 * 转换完成界面: shows the converted file of one task from the local database, opens it and shares
 * it. The buttons work once the task is loaded.
 */
public class ConvertFileCompleteActivity extends BaseActivity {

    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    private static final int MSG_DATA_LOADED = 417;

    private AbilityEnum convertType;
    private Task task;

    @Override
    protected void initView() {
        super.initView();
        // 0 if the extra is missing.
        long taskId = getIntent().getLongExtra(EXTRA_TASK_ID, 0);
        // The extra must hold the name of an AbilityEnum constant. A missing or unknown name makes
        // valueOf throw.
        convertType = AbilityEnum.valueOf(getIntent().getStringExtra(EXTRA_CONVERT_TYPE));
        setToolbarTitle("转换成功").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // The lookup runs off the UI thread, and the result comes back through MSG_DATA_LOADED.
        AppExecutors.runDbThread(() -> {
            task = WxRApplication.getDatabase().taskDao().getById(taskId);
            postUIMessage(MSG_DATA_LOADED);
        });
    }

    @Override
    public void processUIMessage(Message msg) {
        // If no task is found, the screen stays empty and the buttons get no listeners, so
        // openFile never runs with a null task.
        if (msg.what == MSG_DATA_LOADED && task != null) {
            ((ImageView) findViewById(R.id.vFileIcon)).setImageResource(FileUtil.getFileIcon(task.getSavedPath()));
            ((TextView) findViewById(R.id.tvFileName)).setText(task.getFilename());
            ((TextView) findViewById(R.id.tvFileDesc)).setText(convertType.getDesc() + "  "
                    + FileUtil.formatFileSize(new File(task.getSavedPath()).length()));
            ((TextView) findViewById(R.id.tvFilePath)).setText("文件已保存到:" + task.getSavedPath());
            // The listeners are set only here, after loading, which is why the buttons do nothing
            // before.
            findViewById(R.id.tvViewFile).setOnClickListener(v -> openFile());
            findViewById(R.id.tvShareFile).setOnClickListener(v -> ShareFileUtils.shareFile(this, task.getSavedPath()));
        }
        super.processUIMessage(msg);
    }

    private void openFile() {
        // Checked at tap time, since the saved file can be gone by then.
        if (!new File(task.getSavedPath()).exists()) {
            showToast("文件不存在。");
        } else if (task.getAbility().endsWith("TO_IMAGE")) {
            // The page images come zipped, so they open in the image list.
            NavigateUtil.goZipImageListActivity(this, task.getSavedPath());
        } else {
            OpenFileUtil.openFile(this, task.getSavedPath());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_convert_file_complete;
    }
}
