/*
 * Lists video files found by a finder in a three-column grid and copies the ones the user selects
 * into the recovered-video folder. initView builds the grid, picks a finder from the launch intent
 * and starts it, and the finder reports back through onFileFind and onFindComplete to fill the
 * adapter and close the loading dialog. The adapter reports selection changes back to update the
 * count label. A recovery copies files on a background executor and then posts
 * MessageRecoverImageComplete, which the EventBus subscriber handles on the main thread to close
 * the dialog and clear the selection.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVideoFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListActivity extends BaseActivity implements FileFinder.FileFindListener, VideoListAdapter.VideoSelectChangedListener {


    private VideoListAdapter adapter;
    private RecyclerView rvImageList;
    private List<File> tempImgs = new ArrayList<>();
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvSelectCount;
    private TextView tvbtnRecoveredImage;
    /**
     * Kept as a field so onDestroy can destroy the same finder that initView started; its
     * VideoFinder type lets it hold either the general finder or the WeixinVideoFinder subtype.
     */
    private VideoFinder weixinVideoFinder;
    /**
     * Serves both as the intent extra key and as the value that turns on the scan-all mode.
     */
    public static final String EXTRA_SCAN_ALL="EXTRA_SCAN_ALL";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videolist;
    }


    @Override
    protected void initView() {
        super.initView();
        // Needed for onImageRecoverComplete to receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setToolbarTitle("全部视频").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VideoListAdapter(false);
        adapter.setVideoSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        // Image loading is paused only on fast vertical flings and resumed when scrolling settles,
        // so a fling at 4500 px/s pauses requests while one at 2000 px/s leaves them running.
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                // Returning false leaves the fling to RecyclerView's normal handling.
                return false;
            }
        });

        // This dialog stays up until onFindComplete dismisses it.
        showPgDialog("加载视频", "正在加载视频，请稍候...");
       // Only an extra whose value equals "EXTRA_SCAN_ALL", ignoring case, selects the general
       // VideoFinder; a missing intent, missing extras or any other value falls back to
       // WeixinVideoFinder.
       if(getIntent()!=null&&getIntent().getExtras()!=null){
    	   String key = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
    	   if(EXTRA_SCAN_ALL.equalsIgnoreCase(key)){
    		   weixinVideoFinder = new VideoFinder("allvideolist");
    	   }else{
    		   weixinVideoFinder = new WeixinVideoFinder("wxvideolist");
    	   }
       }else{
    	   weixinVideoFinder = new WeixinVideoFinder("wxvideolist");
       }
       
        // The listener is attached before startFind, so callbacks have a target as soon as finding
        // begins.
        weixinVideoFinder.setFileFindListener(this);
        weixinVideoFinder.startFind();

        tvbtnSelectAll.setOnClickListener(view -> {
            onSelectAllClick(view);
        });
        tvbtnRecover.setOnClickListener(view -> {
            onRecoverClick(view);
        });
        tvbtnRecoveredImage.setOnClickListener(view -> {
            NavigateUtil.goRecoveredVideoActivity(this);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Relies on initView having assigned the finder, since every branch there sets it.
        weixinVideoFinder.destroy();
    }


    @Override
    public void onFileFind(File imgFile, int totalCount, List<ExtFile> list) {
        // Each call replaces the adapter's list with the finder's whole list so far, and totalCount
        // updates the title count as results arrive.
        adapter.addExtFiles(list);
        setToolbarTitle("全部视频(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(List<ExtFile> allImgs) {
        // The complete list replaces the one the batches built, and the progress dialog shown in
        // initView closes only here.
        adapter.addExtFiles(allImgs);
        dismissPgDialog();
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount + "个");
    }

    /**
     * The button's own label holds the toggle state: "全选" means nothing is fully selected yet, so
     * a tap selects all and switches the label, and the next tap clears the selection and switches
     * it back.
     */
    public void onSelectAllClick(View v) {
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    /**
     * MAIN mode delivers this on the UI thread even though the event is posted from the background
     * copy task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    /**
     * A distinct event class per activity, so EventBus only matches this activity's subscriber.
     */
    public class MessageRecoverImageComplete {

    }

    public void onRecoverClick(View v) {
        // An empty selection stops here before any purchase check or dialog.
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的视频。");
            return;
        }

        // The purchase screen opens only when it is not free time and video recovery is not
        // allowed; either condition alone lets the copy go ahead.
        if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverVideo()) {
            goBuyProductActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, "购买视频恢复服务", false);
            return;
        }

        showPgDialog("恢复视频", "正在恢复视频，请稍候...");

        // The copies run off the UI thread; the progress dialog stays up until the completion
        // event arrives.
        AppExecutors.runOnMulti(() -> {
            for (File tim : adapter.getSelectedFiles()) {
                String newName = UUID.randomUUID().toString().replace("-", "");
                // A 32-character dashless UUID is prefixed to the original name, so "a.mp4"
                // becomes that hex string followed by "a.mp4", and repeated recoveries of one file
                // get different names.
                String recoverFileName = newName + tim.getName();
                String recoverFilePath = PathUtil.getRecoveredVideoDir() + File.separator + recoverFileName;
                FileUtil.copyFile(tim.getAbsolutePath(), recoverFilePath);
            }
            // Posted once after the loop, so the dialog closes only when every selected file has
            // been handled.
            postEvent(new MessageRecoverImageComplete());
        });


    }
}
