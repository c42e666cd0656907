/*
 * Shows one file's name and type icon, opens the file in an external app, or copies it into the
 * recovery directory. initView reads the path and two flags from the intent. ARG_IS_FROM_RECOVERED
 * hides the recover button, and ARG_CAN_RECOVER_FILE decides whether that button copies the file
 * or shows a purchase prompt. The copy runs on the executor's database thread under a timestamped
 * name. Its completion message reaches onFileRecoverComplete on the main thread, which closes the
 * progress dialog and shows the new path. EventBus registration in initView is undone in
 * onDestroy.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileViewActivity extends BaseActivity {

    /**
     * Both flags are read as booleans and default to false when absent.
     */
    public static final String ARG_CAN_RECOVER_FILE = "ARG_CAN_RECOVER_FILE";
    public static final String ARG_IS_FROM_RECOVERED = "ARG_IS_FROM_RECOVERED";

    private String filepath;
    private ImageView vfileIcon;
    private TextView tvFileName;
    private TextView tvbtnViewFile;
    private TextView tvbtnOpenFileRecoverDir;
    private TextView tvbtnRecoverFile;

    private boolean canRecoverFile;
    private boolean isFromRecovered;

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("查看文件").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        EventBus.getDefault().register(this);

        vfileIcon = (ImageView) findViewById(R.id.vFileIcon);

        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvbtnViewFile = (TextView) findViewById(R.id.tvbtnViewFile);
        tvbtnRecoverFile = (TextView) findViewById(R.id.tvbtnRecoverFile);

        Intent intent = getIntent();
        if (intent != null) {
            // The path uses the literal key "filepath", with no constant.
            filepath = intent.getStringExtra("filepath");
            canRecoverFile = intent.getBooleanExtra(ARG_CAN_RECOVER_FILE, false);
            isFromRecovered = intent.getBooleanExtra(ARG_IS_FROM_RECOVERED, false);

            if (isFromRecovered) {
                tvbtnRecoverFile.setVisibility(View.GONE);
            }

            File file = new File(filepath);
            tvFileName.setText(file.getName());

            String extension = FileUtil.getFileExtension(filepath);
            int fileIcon = FileUtil.getFileIconByExtension(extension);
            // If the extension lookup yields the unknown icon, the icon is derived from the full
            // path instead.
            if (fileIcon == R.drawable.ic_f_unknown) {
                fileIcon = FileUtil.getFileIcon(filepath);
            }

            vfileIcon.setImageResource(fileIcon);
        }

        tvbtnRecoverFile.setOnClickListener(v -> {
            // The permission comes only from the intent flag and is not checked again here.
            if (!canRecoverFile) {
                NavigateUtil.showBuyVipTip(this, ProductTypeEnum.TYPE_FILE_RECOVER, "购买文档恢复服务");
                return;
            }

            File file = new File(filepath);
            if (!file.exists()) {
                showToast("无法恢复文件。文件不存在或者已被彻底删除。");
                return;
            }

            showPgDialog("请稍候", "正在恢复文件，请稍候...");

            AppExecutors.runDbThread(() -> {
                String fileName = new File(filepath).getName();

                // The 17-digit timestamp, accurate to milliseconds, gives each copy its own name,
                // so repeated recoveries do not overwrite one another.
                String timeSuffix = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));

                int index = fileName.lastIndexOf(".");
                String newFileName;
                // Example: "a.pdf" becomes "a_<timestamp>.pdf" and "notes" becomes
                // "notes_<timestamp>". A dot at index 0, as in ".cfg", gives "_<timestamp>.cfg".
                if (index == -1) {
                    newFileName = fileName + "_" + timeSuffix;
                } else {
                    newFileName = fileName.substring(0, index) + "_" + timeSuffix + fileName.substring(index);
                }
                String newFilePath = PathUtil.getFileRecoverDir() + File.separator + newFileName;
                FileUtil.copyFile(filepath, newFilePath);
                postEvent(new MessageFileRecoverComplete(newFilePath));
            });
        });

        tvbtnViewFile.setOnClickListener(v -> {
            // The purchase check applies only once the current time in seconds reaches this
            // constant; before then, viewing is open to everyone.
            if (System.currentTimeMillis() / 1000 >= 1552974002) {
                // Either permission is enough to view.
                if (!CacheUtil.canViewChat() && !CacheUtil.canRecoverFile()) {
                    NavigateUtil.showBuyVipTip(this, ProductTypeEnum.TYPE_FILE_RECOVER, "购买文档恢复服务");
                    return;
                }
            }

            File file = new File(filepath);
            if (!file.exists()) {
                showToast("无法打开文件。文件不存在或者已被彻底删除。");
                return;
            }

            Intent openFileIntent = OpenFileUtil.getOpenFileIntent(filepath);
            // getAndSet returns the previous value, so once redirecting is set, later taps return
            // without launching another activity.
            if (redirecting.getAndSet(true))
                return;

            if (openFileIntent == null) {
                showToast("无法打开文件");
                return;
            }
            startActivity(openFileIntent);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileRecoverComplete(MessageFileRecoverComplete data) {
        dismissPgDialog();
        // The message carries the path built on the worker thread, so the toast shows the exact
        // destination.
        showToast("文件已恢复至：" + data.newpath);
    }

    /**
     * Event posted after a copy; newpath is the full destination path.
     */
    public class MessageFileRecoverComplete {

        public final String newpath;

        public MessageFileRecoverComplete(String newpath) {
            this.newpath = newpath;
        }
    }
}
