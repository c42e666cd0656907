/*
 * Lists voice files found by a finder in a four-column grid, lets the user play and select them,
 * and copies the selected ones into the recovered-voice folder. initView sets up the grid and an
 * adapter that shares this activity's Mp3Palyer2, chooses a finder from the launch intent and
 * starts it; the finder's callbacks fill the adapter and close the loading dialog. A recovery
 * copies the selected files on a background executor and posts MessageRecoverImageComplete, which
 * the main-thread EventBus subscriber uses to close the dialog and clear the selection. Playback
 * stops in onPause, and onDestroy unregisters from EventBus and destroys the finder.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVoiceFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceListActivity extends BaseActivity implements FileFinder.FileFindListener, VoiceListAdapter.ImageSelectChangedListener {

    private VoiceListAdapter adapter;
    private RecyclerView rvImageList;
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvSelectCount;
    private TextView tvbtnRecoveredImage;
    /**
     * Kept so onDestroy can destroy the finder started in initView; its VoiceFinder type holds
     * either the general finder or the WeixinVoiceFinder subtype.
     */
    private VoiceFinder weixinVoiceFinder;
    /**
     * One player instance is created per activity and handed to the adapter, so onPause can stop
     * whatever the list is playing.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();
    /**
     * Acts both as the intent extra key and as the value that enables scan-all mode.
     */
    public static final String EXTRA_SCAN_ALL="EXTRA_SCAN_ALL";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicelist;
    }


    @Override
    protected void initView() {
        super.initView();
        // Lets onImageRecoverComplete receive the completion event; balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        setToolbarTitle("全部语音").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        adapter = new VoiceListAdapter(this, false, mp3Palyer);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        // Requests are paused only when vertical fling speed exceeds 3000 px/s and resumed once
        // scrolling is idle; returning false keeps RecyclerView's normal fling.
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        // Closed only by onFindComplete.
        showPgDialog("加载语音文件", "正在加载语音文件，请稍候...");
       // Scan-all applies only when the extra's value equals "EXTRA_SCAN_ALL" ignoring case; no
       // intent, no extras or another value give the WeixinVoiceFinder.
       if(getIntent()!=null&&getIntent().getExtras()!=null){
    	   String key = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
    	   if(EXTRA_SCAN_ALL.equalsIgnoreCase(key)){
    		   weixinVoiceFinder = new VoiceFinder("allvoicelist");
    	   }else{
    		   weixinVoiceFinder = new WeixinVoiceFinder("wxviocelist");
    	   }
       }else{
    	   weixinVoiceFinder = new WeixinVoiceFinder("wxviocelist");
       }
       
        // The listener is set before startFind so the first callbacks have somewhere to go.
        weixinVoiceFinder.setFileFindListener(this);
        weixinVoiceFinder.startFind();


        tvbtnSelectAll.setOnClickListener(view -> {
            onSelectAllClick(view);
        });
        tvbtnRecover.setOnClickListener(view -> {
            onRecoverClick(view);
        });
        tvbtnRecoveredImage.setOnClickListener(view -> {
            NavigateUtil.goRecoveredVoiceActivity(this);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        weixinVoiceFinder.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the activity leaves the foreground.
        mp3Palyer.stop();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, List<ExtFile> list) {
        // Each call replaces the list with the finder's whole list so far, and the title shows its
        // running total.
        adapter.addVoices(list);
        setToolbarTitle("全部语音(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(List<ExtFile> allImgs) {
        // The complete list replaces the one the batches built, and the loading dialog closes only
        // here.
        adapter.addVoices(allImgs);
        dismissPgDialog();
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {
        // Driven by the adapter after each selection change, with selectCount as the new total.
        tvSelectCount.setText("已选择" + selectCount + "张");
    }

    public void onSelectAllClick(View v) {
        // The label itself records the toggle state: while it reads "全选" a tap selects everything
        // and flips the label; otherwise a tap clears the selection and flips it back.
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    /**
     * Runs on the UI thread although the event comes from the background copy task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    /**
     * Separate from the video screen's event class of the same name, so each activity only
     * receives its own completion event.
     */
    public class MessageRecoverImageComplete {

    }

    public void onRecoverClick(View v) {
        // With nothing selected the method returns before the purchase check.
        if (adapter.getSelectedImages().size() == 0) {
            showToast("请选择要恢复的语音。");
            return;
        }

        // The purchase screen appears only when it is neither free time nor allowed by
        // canRecoverImage; either one permits the copy.
        if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverImage()) {
            goBuyProductActivity(ProductTypeEnum.TYPE_VOICE_RECOVER, "购买语音恢复服务", false);
            return;
        }
        showPgDialog("恢复语音", "正在恢复语音，请稍候...");

        // Copying happens off the UI thread; the dialog remains until the completion event is
        // handled.
        AppExecutors.runOnMulti(() -> {
            for (File tim : adapter.getSelectedImages()) {
                // The cast requires every selected entry to be an ExtFile, which holds when the
                // adapter's items come from the finder's ExtFile lists.
                ExtFile voiceFile = (ExtFile) tim;
                String newName = UUID.randomUUID().toString().replace("-", "");
                // The new name is a 32-character dashless UUID plus the file's extension, so the
                // original base name is dropped and each copy gets a fresh name.
                String recoverFileName = newName + voiceFile.getExtension();
                String recoverFilePath = PathUtil.getRecoveredVoiceDir() + File.separator + recoverFileName;
                FileUtil.copyFile(voiceFile.getAbsolutePath(), recoverFilePath);
            }
            // Sent once after the loop, so the dialog closes only after all selected files have
            // been handled.
            postEvent(new MessageRecoverImageComplete());
        });


    }
}
