/*
 * Offers two actions, text recognition from images and translation, both gated behind login and
 * storage permission, plus a rotating notice line fed by recovery history from the server. For
 * recognition, commonOCR opens a Matisse picker, and onActivityResult collects the chosen file
 * paths and compresses them with Luban on a worker thread. It then posts MSG_IMAGE_COMPRESSED so
 * processUIMessage, on the UI thread, opens the OCR file-select screen with both the original Uris
 * and the compressed paths. For notices, onResume fetches history in the background and stores it
 * in historyData, then posts MSG_GET_RECOVERHISTORY_SUCCESS. UpdateNoticeRunner then shows one
 * entry every five seconds through uiHandler.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.Glide4Engine;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PermissionRequest;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import top.zibin.luban.Luban;

public class OCRFragment extends BaseFragment {


    /**
     * Message code that carries the compressed file list from the worker thread to the UI thread.
     */
    private static final int MSG_IMAGE_COMPRESSED = 410;
    private static final int MSG_GET_RECOVERHISTORY_SUCCESS = 611;
    /**
     * Request code for the Matisse picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE_TO_COMMON_OCR = 699;
    private View rootView;

    private TextView tvNotice;
    //通用文字识别
    List<Uri> mSelectedImages;
    //通知
    private List<RecoverHistoryData> historyData = new ArrayList<>();

    private ImageView recoverMessagePic;
    private TextView tvRecoverMessage;
    /**
     * Grows on every tick and is taken modulo the list size, so it stays in range when a shorter
     * list replaces historyData.
     */
    private int noticeIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed, or onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items left by other fragments that share the host's menu.
        menu.clear();

        if(!CacheUtil.isFreeTime()){
            inflater.inflate(R.menu.menu_ocr,menu );
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId==R.id.menu_buy_vip){
            // Buying goes through the same login and storage gate as the two actions.
            ensureLoginAndStorage(()->{
                NavigateUtil.goBuyProductActivity(getContext(), ProductTypeEnum.TYPE_OCR_COMMON,"购买文字识别会员");
            });
        }

        return super.onOptionsItemSelected(item);
    }

    private void ensureLoginAndStorage(Runnable runnable) {
        // Order matters: login comes first, the permission request starts in the login-success
        // callback, and the action runs only after both succeed.
        LoginUtil.of(this,uiHandler)
                .setLoginSuccesCallback(()->{
                    PermissionRequest.of(OCRFragment.this)
                            .setAllPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setPermissionDesc("存储权限：保存和读取用户本地数据")
                            .setSuccessCallback(runnable)
                            .requestPermission();
                })
                .ensureLogin();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_ocr,null,false);
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        tvNotice = rootView.findViewById(R.id.tvNotice);

        rootView.findViewById(R.id.vbtnCommonOCR).setOnClickListener(v->ensureLoginAndStorage(this::commonOCR));
        rootView.findViewById(R.id.vbtnTranslate).setOnClickListener(v->ensureLoginAndStorage(this::translate));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            setToolbarTitle(PublicUtil.getAppName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is fetched again on every resume, so the notices stay current.
        getRecoverHistory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            setToolbarTitle(PublicUtil.getAppName());
        }
    }

    @Override
    public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        switch (msg.what) {
            case MSG_IMAGE_COMPRESSED: {
                // The list was posted by the compression task in onActivityResult.
                List<File> files = (List<File>) msg.obj;
                List<String> paths = Linq.of(files).map(f -> f.getAbsolutePath()).toList();
                NavigateUtil.goOcrFileSelectActivity(getContext(), AbilityEnum.OCR_COMMON_TEXT, (ArrayList<Uri>) mSelectedImages, new ArrayList(paths));
                break;
            }
            case MSG_GET_RECOVERHISTORY_SUCCESS:{
                // run() cancels any pending post before it schedules the next one, so repeated
                // success messages from later resumes don't stack up parallel rotations.
                UpdateNoticeRunner.run();
            }
        }
    }



    private void translate() {
        NavigateUtil.goTranslateActivity(getContext());
    }

    public void commonOCR() {
        boolean ocrCommonVip = CacheUtil.isOcrCommonVip();
        // OCR members may pick up to 20 images; everyone else may pick 1.
        int maxSelectable = ocrCommonVip?20:1;
        if(!ocrCommonVip){
            // The one-image warning is skipped during free time.
            if(!CacheUtil.isFreeTime()) {
                showToast("非会员只能选1张图片进行识别");
            }
        }
        Matisse.from(OCRFragment.this)
                .choose(MimeType.ofImage()) // 选择 mime 的类型
                .countable(true)
                .maxSelectable(maxSelectable) // 图片选择的最多数量
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, PublicUtil.getAppPackage() + ".fileprovider"))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.5f)
                .imageEngine(new Glide4Engine()) 
                .forResult(REQUEST_CODE_CHOOSE_IMAGE_TO_COMMON_OCR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE_CHOOSE_IMAGE_TO_COMMON_OCR&&resultCode==Activity.RESULT_OK){
            mSelectedImages = Matisse.obtainResult(data);
            // Paths are read from the picker's path extra; when it is absent, nothing is
            // compressed and no screen opens.
            final ArrayList mSelected = data.getParcelableArrayListExtra("extra_result_selection_path");
            ArrayList<String> paths = new ArrayList<>();
            if (mSelected != null) {
                for (int i = 0; i < mSelected.size(); i++) {
                    String path = String.valueOf(mSelected.get(i));
                    paths.add(path);
                }
                List<File> files = Linq.of(paths).map(p -> new File(p)).toList();
                AppExecutors.runOnMulti(()->{
                    try {
                        // Luban skips compressing images under 200 (its size threshold, in KB).
                        // The output goes to a fresh directory from getPath(). On an IOException
                        // the trace is printed and the user is told.
                        List<File> compressedFiles = Luban.with(getContext())
                                .load(files)                     //传人要压缩的图片列表
                                .ignoreBy(200)                                  //忽略不压缩图片的大小
                                .setTargetDir(getPath())                        //设置压缩后文件存储位置
                                .get();

                        // Compression runs on a worker thread, so the result is handed to the UI
                        // thread through a message.
                        postUIMessage(MSG_IMAGE_COMPRESSED, 0,0, compressedFiles);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("图片压缩失败");
                    }
                });
            }
        }
    }

    String getPath() {
        // Each call makes a new folder under the external cache, named by a UUID with its dashes
        // removed (32 hex characters), so batches never overwrite each other.
        String path = getContext().getExternalCacheDir()  + File.separator + UUID.randomUUID().toString().replace("-", "");
        new File(path).mkdirs();
        return path;
    }

    public Runnable UpdateNoticeRunner = new Runnable() {
        @Override
        public void run() {
            // With no history, the runner returns without rescheduling, which ends the rotation.
            if(historyData.size()==0){
                return;
            }
            // For example, with 3 entries and noticeIndex 7 it shows entry 1.
            int index = noticeIndex%historyData.size();
            RecoverHistoryData data=historyData.get(index);
            long time=data.getTime();
            long timeDiff=System.currentTimeMillis()-time;
            // Integer division picks the largest whole unit: 5,400,000 ms gives 0 days and 1 hour,
            // so the text is "1小时前"; anything under a minute keeps "1分钟前".
            long dayDiff=timeDiff/(1000 * 60 * 60 * 24);
            long hourDiff=timeDiff/(1000 * 60 * 60);
            long minuteDiff=timeDiff/(1000 * 60);
            String timeDesc = "1分钟前";
            if(dayDiff>0){
                timeDesc=dayDiff+"天前";
            }else if(hourDiff>0){
                timeDesc=hourDiff+"小时前";
            }else if(minuteDiff>0){
                timeDesc=minuteDiff+"分钟前";
            }

            tvNotice.setText(data.getContactPhone()+"  "+data.getRecoverDesc()+"  "+timeDesc);

            noticeIndex++;
            // Removing before posting keeps at most one pending run on the handler.
            uiHandler.removeCallbacks(UpdateNoticeRunner);
            uiHandler.postDelayed(UpdateNoticeRunner, 5000);
        }

    };

    public void getRecoverHistory() {
        AppExecutors.runOnMulti(()->{
            DataResponse<List<RecoverHistoryData>> resp=HttpManager.getRecoveryHistory();
            // A failed fetch keeps the previous list and posts no message.
            if(resp.isOk()){
                historyData=resp.getData();
                postUIMessage(MSG_GET_RECOVERHISTORY_SUCCESS);
            }
        });
    }

}
