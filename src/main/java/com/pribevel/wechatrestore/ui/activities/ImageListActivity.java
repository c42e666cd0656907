/*
 * Shows images located by a background finder in a four-column grid where they can be selected,
 * then copies the chosen ones into a recovery folder and the gallery. initView registers with
 * EventBus, builds the grid and starts a WeixinImageFinder. Its find and complete callbacks fill
 * the adapter and the toolbar count while a progress dialog is shown. Recovery needs free time or
 * bought access from CacheUtil. It copies on a worker thread and posts
 * MessageRecoverImageComplete, and the main-thread subscriber then closes the dialog and clears
 * the selection. onDestroy unregisters and destroys the finder.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinImageFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片列表界面
 */
public class ImageListActivity extends BaseActivity implements FileFinder.FileFindListener, ImageListAdapter.ImageSelectChangedListener {
    private TextView tvbtnSelectAll,tvbtnRecover,tvSelectCount,tvbtnRecoveredImage;
    private RecyclerView rvImageList;
    private ImageListAdapter adapter;
    private List<File> tempImgs = new ArrayList<>();
    private ViewGroup loadingView;
    /**
     * Kept as a field so onDestroy can call destroy on the same finder that initView started.
     */
    private WeixinImageFinder weixinImageFinder;

    @Override
    protected void initView() {
        super.initView();
        // Without this registration the @Subscribe method would never get the recovery event, and
        // it pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setToolbarTitle("全部照片")
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = findViewById(R.id.rvImagelist);
        // Four columns; the adapter's item size below is a quarter of the screen width, so
        // these two numbers must change together.
        rvImageList.setLayoutManager(new GridLayoutManager(this,4));
        DisplayMetrics dp = getResources().getDisplayMetrics();
        adapter = new ImageListAdapter(false,dp.widthPixels / 4);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        // Glide requests paused by a fast fling are resumed only here, once scrolling comes to
        // rest, so the two listeners work as a pair.
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // A vertical fling faster than 3000 pixels per second, for example velocityY
                // -4500, pauses every Glide load so rows flying past are not decoded; returning
                // false still lets RecyclerView run the fling itself.
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });
        // The dialog stays up until onFindComplete dismisses it.
        showPgDialog("加载图片","正在加载图片，请稍候...");
        weixinImageFinder = new WeixinImageFinder("wximagelist");
        weixinImageFinder.setFileFindListener(this);
        weixinImageFinder.startFind();
        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredImageActivity(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        weixinImageFinder.destroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imagelist;
    }

    @Override
    public void onFileFind(File file, int currentCount, List<ExtFile> addedFiles) {
        // Each find callback hands the finder's whole list so far, which replaces the adapter's;
        // currentCount is the running total shown in the title.
        adapter.addExtImages(addedFiles);
        // Shows the running total from the finder, for example 37 gives "全部照片(37张)".
        setToolbarTitle("全部照片("+currentCount+"张)");
    }

    /**
     * 查找图片文件结束
     */
    @Override
    public void onFindComplete(List<ExtFile> allFiles) {
        // The completion callback sets the whole list once more, so nothing is listed twice.
        adapter.addExtImages(allFiles);
        dismissPgDialog();
    }

    /**
     * 图片选中状态改变回调
     */
    @Override
    public void onImageSelectChanged(boolean selectOrNot, int totalCount, File currentImage, int currentSelectCount) {
        // Only the selected count is shown; the other arguments are not used here.
        tvSelectCount.setText("已选择"+currentSelectCount+"张");
    }

    /**
     * 全选
     */
    public void onSelectAllClick(View view){
        // The button's label is the only record of the toggle state, so the strings compared and
        // set here must stay the same.
        if(tvbtnSelectAll.getText().equals("全选")){
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        }
        else{
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    /**
     * 图片已全部恢复
     */
    public class MessageRecoverImageComplete{

    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread even though it is posted from the
     * worker, which makes the dialog, toast and adapter calls allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data){
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    /**
     * 恢复图片
     */
    public void onRecoverClick(View view){
        // With nothing selected the user is told to choose images and no payment check or copying
        // happens.
        if(adapter.getSelectedImages().size() == 0){
            showToast("请选择要恢复的图片。");
            return;
        }
        //判断是否是免费时段或已可恢复图片
        if(CacheUtil.isFreeTime() || CacheUtil.canRecoverImage()){
            //是，则直接开始恢复
            startRecoverImage();
        }
        else{
            // Without free time or recovery rights the user is sent to buy the image-recovery
            // product.
            goBuyProductActivity(ProductTypeEnum.TYPE_IMAGE_RECOVER,"购买图片恢复服务",false);
        }
    }

    private void startRecoverImage(){
        showPgDialog("恢复图片","正在恢复图片，请稍候...");
        // Copying runs on a worker thread so large files do not block the UI; the dialog shown
        // above is closed by the subscriber.
        AppExecutors.runOnMulti(() -> {
            for(File selectedImage : adapter.getSelectedImages()){
                // The cast needs the adapter to hold ExtFile objects, which supply the extension
                // for the new name.
                ExtFile extFile = (ExtFile)selectedImage;
                // A random UUID with its dashes removed gives a 32-character hex name, so copies
                // never overwrite one another in the recovered folder even when the source names
                // repeat.
                String destFileName = UUID.randomUUID().toString().replace("-","") + extFile.getExtension();
                String sourcePath = selectedImage.getAbsolutePath();
                String destPath = PathUtil.getRecoveredImageDir() + File.separator + destFileName;
                FileUtil.copyFile(sourcePath, destPath);
                // Each copy is passed on to the gallery after it is written, so a file is never
                // registered before it exists.
                ImageUtil.saveImageToGallery(ImageListActivity.this, destPath);
            }

            //发送消息，提示已全部恢复
            postEvent(new MessageRecoverImageComplete());
        });
    }
}
