package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.os.Message;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.WxData;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;

/**
 * Unpacks the backup named by the extra "bakfilePath" with the device's backup finder and reads it
 * with WxData, then hands over to WxUserListActivity to pick an account. A failure is shown here.
 */
public class DoScanActivity extends BaseActivity {
    private final static int MSG_STATUS = 1;
    private final static int MSG_SUCCESS = 2;
    private final static int MSG_ERROR = 3;

    private TextView tvScanStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_do_scan;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("解析备份").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvScanStatus = findViewById(R.id.tvScanStatus);
        tvScanStatus.setText("正在解压文件,请稍候...");
        String bakfilePath = getIntent().getStringExtra("bakfilePath");
        // WxData gets the application context rather than the activity.
        Context context = getApplicationContext();
        AppExecutors.runDbThread(() -> {
            File wxDatadir;
            try {
                // Unpacking can throw on a bad or unsupported file. The exception's message is
                // shown to the user.
                wxDatadir = BackupFinderFactory.getBackupFinder().processBackupFile(bakfilePath);
            } catch (Exception ex) {
                postUIMessage(MSG_ERROR, "无法处理文件.\n" + ex.getMessage());
                return;
            }
            // A null or missing folder means nothing usable was unpacked, and it is reported
            // without a cause.
            if (wxDatadir == null || !wxDatadir.exists()) {
                postUIMessage(MSG_ERROR, "无法处理文件");
                return;
            }
            // Status update shown while the databases are read.
            postUIMessage(MSG_STATUS, "正在解析数据库,请稍候...");
            try {
                // WxData is built on this worker thread; only the finished object goes to the UI
                // thread.
                postUIMessage(MSG_SUCCESS, new WxData(context, wxDatadir.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                postUIMessage(MSG_ERROR, e.getMessage());
            }
        });
    }

    @Override
    public void processUIMessage(Message msg) {
        switch (msg.what) {
            case MSG_STATUS:
                tvScanStatus.setText((String) msg.obj);
                break;
            case MSG_SUCCESS:
                // Stored in AppData before the account list opens, so the recovery screens find it
                // there.
                AppData.setWxData((WxData) msg.obj);
                NavigateUtil.goWxUserListActivity(this);
                // Finished so that going back from the account list doesn't return to the
                // completed scan.
                finish();
                break;
            case MSG_ERROR:
                tvScanStatus.setText((String) msg.obj);
                showToast((String) msg.obj);
                break;
        }
    }
}
