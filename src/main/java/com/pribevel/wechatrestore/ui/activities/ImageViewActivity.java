/*
 * Previews one image file named in the intent, showing its modification time, its size in KB and
 * its pixel dimensions. A horizontal fling steps through an optional list of paths passed with it.
 * initViewData rebuilds every view from imgPath, so the fling handler only moves imgPath and calls
 * it again. onResume shows or hides the PayShadeLayer over the image, based on the isRecoverd
 * extra or CacheUtil.canRecoverImage.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.views.PayShadeLayer;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 微信图片预览界面
 */
public class ImageViewActivity extends BaseActivity {
    private PhotoView photo_view;
    private FrameLayout flImgContainer;
    private TextView tvButton,tvFileTime,tvFileLength,tvFileSize;
    private PayShadeLayer shadeLayer;
    private String imgPath;
    private int width,height;
    private ArrayList<String> allImagePaths;
    private boolean isRecoverd;

    @Override
    protected void initView() {
        super.initView();
        // The intent must be read first; with no path the activity finishes and returns before any
        // view is looked up.
        parseIntent();
        if(TextUtils.isEmpty(imgPath)) {
            finish();
            return;
        }
        setToolbarTitle(new File(imgPath).getName())
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        photo_view = findViewById(R.id.photo_view);
        // Zoom stays off until onResume has decided how the image is shown.
        photo_view.setZoomable(false);
        flImgContainer = findViewById(R.id.flImgContainer);
        tvButton = findViewById(R.id.tvButton);
        shadeLayer = findViewById(R.id.shaderLayer);
        tvFileTime = findViewById(R.id.tvFileTime);
        tvFileLength = findViewById(R.id.tvFileLength);
        tvFileSize = findViewById(R.id.tvFileSize);
        initViewData();
        photo_view.setOnSingleFlingListener(new OnSingleFlingListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d("lhp", "onFling: e1:" + e1);
                Log.d("lhp", "onFling: e2:" + e2.toString());
                Log.d("lhp", "onFling: velocityX:" + velocityX + ", velocityY:" + velocityY);
                // The list extra is optional; when it is absent, flings are ignored.
                if(allImagePaths != null){
                    // indexOf gives -1 when imgPath is not in the list; then a rightward fling
                    // does nothing, and a leftward one goes to index 0, since -1 is less than
                    // size-1.
                    int index = allImagePaths.indexOf(imgPath);
                    // A positive velocityX over 1000 (the finger moving right) goes to the
                    // previous image, and one below -1000 goes to the next, with bounds checks at
                    // both ends of the list.
                    if(velocityX > 1000){
                        if(index > 0){
                            index -= 1;
                            imgPath = allImagePaths.get(index);
                            initViewData();
                        }
                    }
                    else if(velocityX < -1000){
                        if(index < allImagePaths.size() - 1){
                            index += 1;
                            imgPath = allImagePaths.get(index);
                            initViewData();
                        }
                    }
                }
                return false;
            }
        });
    }

    private void initViewData(){
        File file = new File(imgPath);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tvFileTime.setText(sdf.format(file.lastModified()));
        DecimalFormat df = new DecimalFormat(".##");
        // Bytes are divided by 1024, and ".##" prints at most two decimals with no leading zero,
        // so 2560 bytes shows "2.5" and 512 bytes shows ".5".
        float size = file.length()/1024f;
        String sizeStr = df.format(size);
        tvFileLength.setText("文件大小："+sizeStr+"KB");
        // The helper's array holds width at index 0 and height at index 1.
        int[] widthHeight = ImageUtil.getImageWidthHeight(imgPath);
        width = widthHeight[0];
        height = widthHeight[1];
        tvFileSize.setText("图片尺寸："+width+"*"+height);
        Uri uri = Uri.fromFile(file);
        photo_view.setImageURI(uri);
        // The title is set again here because a fling changes the file shown.
        setToolbarTitle(file.getName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imageview;
    }

    void parseIntent(){
        Intent intent = getIntent();
        imgPath = intent.getStringExtra("imgpath");
        allImagePaths = intent.getStringArrayListExtra("allImagePaths");
        Log.d("imageview","img path:"+imgPath);
        isRecoverd = intent.getBooleanExtra("isRecoverd",false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //是否购买图片恢复功能
        if(isRecoverd || CacheUtil.canRecoverImage()){
            tvButton.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            flImgContainer.setOnTouchListener(null);
            photo_view.setZoomable(true);
        }
        else{
            photo_view.setZoomable(true);
            tvButton.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.VISIBLE);
        }
    }
}
