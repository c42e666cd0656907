/*
 * Lists the backup files the backup finder reports and opens a tapped one in the scan screen, or
 * lets the user pick a file by hand and resolve it into a WxData. A manual pick shows a progress
 * dialog and calls resolveWxData on the database thread; that method unpacks the file, parses it
 * and posts progress, success or error objects. The main-thread subscribers then turn these into
 * dialog text, an account picker or a toast. Events are only delivered while the activity is
 * registered, from initView until onDestroy.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.WxData;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupFilesActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Shapes usernames in the account picker; created in initView before any event can arrive.
     */
    TextProcessor textProcessor;

    private TextView tvTopTip;
    private ListView lvBackupFiles;
    private TextView tvbtnManualSelectBakFile;

    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's titles, so a list position indexes straight into it.
     */
    List<BackupFileItem> backupFiles;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_backup_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle(PublicUtil.getAppName()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        textProcessor=new VipTextProcessor();
        // Pairs with unregister in onDestroy; without it none of the @Subscribe handlers below
        // receive events.
        EventBus.getDefault().register(this);

        lvBackupFiles = findViewById(R.id.lvBackupFiles);
        tvbtnManualSelectBakFile = findViewById(R.id.tvbtnManualSelectBakFile);
        tvTopTip = findViewById(R.id.tvTopTip);

        // Each row inflates lv_backup_file and writes its title string into tvBackupFileTitle.
        adapter = new ArrayAdapter<>(this, R.layout.lv_backup_file,R.id.tvBackupFileTitle);
        lvBackupFiles.setAdapter(adapter);
        lvBackupFiles.setOnItemClickListener(this);

        loadBackupFiles();

        tvbtnManualSelectBakFile.setOnClickListener(view-> onButtonManualSelectBakFileClick());
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadBackupFiles(){
        backupFiles = BackupFinderFactory.getBackupFinder().listBackupFiles();

        // Exactly one of the tip and the manual-select button is visible: an empty list shows only
        // the button, otherwise only the tip.
        if (backupFiles.size()==0){
            tvTopTip.setVisibility(View.GONE);
            tvbtnManualSelectBakFile.setVisibility(View.VISIBLE);
        }else {
            tvTopTip.setVisibility(View.VISIBLE);
            tvbtnManualSelectBakFile.setVisibility(View.GONE);

            for (BackupFileItem backupFileItem : backupFiles){
                adapter.add(backupFileItem.getDisplayname());
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onButtonManualSelectBakFileClick(){
        // The chooser starts at the SD card path, and the chosen file's absolute path is what gets
        // resolved.
        new ChooserDialog().with(this)
                .withStartFile(EnvironmentUtil.getSDPath())
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        showPgDialog("请稍后", "正在解析微信数据，请稍后...");
                        // resolveWxData is called directly on the database executor rather than
                        // posted, so the slow unpack and parse stay off the main thread while the
                        // progress dialog is shown.
                        AppExecutors.runDbThread(()->{
                            resolveWxData(new MsgResolveWxData(pathFile.getAbsolutePath(), BackupFilesActivity.this.getBaseContext()));
                        });
                    }
                })
                .build()
                .show();
    }
    public class MsgResolveWxData{
        private String bakFilePath;
        private WeakReference<Context> context; //避免内存泄漏。
        public MsgResolveWxData(String wxbakFilePath, Context context){
            this.bakFilePath=wxbakFilePath;
            this.context=new WeakReference<Context>(context);
        }

        public String getBakFilePath() {
            return bakFilePath;
        }

        public WeakReference<Context> getContext() {
            return context;
        }
    }
    public class MsgUpdatePgDialogContent{
        private String content;
        public MsgUpdatePgDialogContent(String newContent){
            this.content=newContent;
        }

        public String getContent() {
            return content;
        }
    }
    public class MsgResolveWxDataSuccess{
        private WxData wxData;
        public MsgResolveWxDataSuccess(WxData wxData){
            this.wxData=wxData;
        }

        public WxData getWxData() {
            return wxData;
        }
    }
    public class MsgResolveWxDataError{
        private String errMsg;
        public MsgResolveWxDataError(String errMsg){
            this.errMsg=errMsg;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }

    /**
     * Message code for progress text sent through postUIMessage; processUIMessage handles only
     * this code and ignores any other.
     */
    private final static int MSG_UPDATE_PGDIALOG=340;

    @Override
    public void processUIMessage(Message msg) {
        switch (msg.what){
            case MSG_UPDATE_PGDIALOG:
                // The cast relies on every message with this code carrying a
                // MsgUpdatePgDialogContent in obj.
                MsgUpdatePgDialogContent msgUpdatePgDialogContent = (MsgUpdatePgDialogContent) msg.obj;
                updatePgDialogContent(msgUpdatePgDialogContent.getContent());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions outside backupFiles are ignored, so only a real row starts the scan screen
        // with its backup path.
        if (i>=0&&i<backupFiles.size()){
            NavigateUtil.goDoScanActivity(this, backupFiles.get(i).getBakfilePath());
        }
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void resolveWxData(MsgResolveWxData msg){

        postUIMessage(MSG_UPDATE_PGDIALOG, 0, 0, new MsgUpdatePgDialogContent("正在解压文件,请稍候..."));
        File wxDatadir=null;
        try {
            wxDatadir=BackupFinderFactory.getBackupFinder().processBackupFile(msg.getBakFilePath());
        }catch (Exception ex){
            postEvent(new BackupFilesActivity.MsgResolveWxDataError("无法处理文件.\n"+ex.getMessage()));
            return;
        }
        if (wxDatadir!=null && wxDatadir.exists()){
            // The context is held weakly and may be gone by now; then no further event is posted.
            Context context=msg.getContext().get();
            if (context!=null){
                postEvent(new BackupFilesActivity.MsgUpdatePgDialogContent("正在解析数据库,请稍候..."));
                try {
                    // Parsing happens in the WxData constructor, so any failure there becomes an
                    // error event with the exception message.
                    WxData wxData = new WxData(context, wxDatadir.getAbsolutePath());
                    postEvent(new BackupFilesActivity.MsgResolveWxDataSuccess(wxData));
                }catch (Exception e){
                    e.printStackTrace();
                    postEvent(new BackupFilesActivity.MsgResolveWxDataError(e.getMessage()));
                }

            }
        }else {
            postEvent(new BackupFilesActivity.MsgResolveWxDataError("无法处理文件"));
        }
    }

    /**
     * MAIN_ORDERED delivers on the main thread in posting order, so background progress text can
     * safely reach the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void updatePgDialog(MsgUpdatePgDialogContent eventargs){
        updatePgDialogContent(eventargs.getContent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void resolveSuccess(MsgResolveWxDataSuccess eventargs){
        dismissPgDialog();
        // Stored before the picker opens because the positive button reads the chosen user back
        // from AppData.
        AppData.setWxData(eventargs.getWxData());
        List<String> titles = new ArrayList<>();
        for (UserData raw : eventargs.getWxData().getUserdatas()){
            // A user with nickname Tom and username u1 becomes "Tom(微信号：x)", where x is what
            // processUsername returns for u1.
            titles.add(String.format("%s(微信号：%s)", raw.getNickname(), textProcessor.processUsername(raw.getUsername())));
        }

        new MaterialDialog.Builder(this).title("微信账号").items(titles)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        return true;
                    }
                }).positiveText("查看内容").onPositive((dialog, which)-> {
            // Titles were built in getUserdatas order, so the selected index maps straight to a
            // user; with nothing chosen the index is -1 and the dialog stays open.
            int i = dialog.getSelectedIndex();
            if (i>=0){
                AppData.setCurrentUserData(AppData.getWxData().getUserdatas().get(i));
                goActivity(RecoverMainActivity.class);
            }
        }).autoDismiss(false).negativeText("取消").onNegative((dialog, which) -> {
            dialog.dismiss();
        }).canceledOnTouchOutside(false)
                .cancelable(false).show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void resolveError(MsgResolveWxDataError eventargs){
        // The progress dialog closes first, then the error text is shown as a toast.
        dismissPgDialog();
        showToast(eventargs.getErrMsg());
    }
}
