/*
 * Home screen of document-conversion tools, plus a rotating notice line. Every tool tile runs its
 * action only after ensureLoginAndStorage: login first, then the storage permissions. Most actions
 * open a file list for an AbilityEnum, while image2pdf opens the Matisse picker and continues in
 * onActivityResult. Each onResume fetches recovery history on a background executor. On success
 * the worker stores the list and posts MSG_GET_RECOVERHISTORY_SUCCESS to uiHandler.
 * processUIMessage then starts UpdateNoticeRunner, which shows one entry and reschedules itself
 * every 5 seconds.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PermissionRequest;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Message code posted by getRecoverHistory and handled in processUIMessage.
     */
    private static final int MSG_GET_RECOVERHISTORY_SUCCESS = 611;


    private View rootView;
    private ImageView recoverMessagePic;
    private TextView tvRecoverMessage;

    private TextView tvNotice;                    //公告通知

    /**
     * Replaced as a whole by the background fetch, not edited in place. The runner then reads
     * whichever list is current.
     */
    private List<RecoverHistoryData> historyData = new ArrayList<>();

    /**
     * Increases by one per displayed notice. Taking it modulo the list size cycles through the
     * entries.
     */
    private int noticeIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first leaves only this fragment's items. During free time the menu stays empty,
        // so no buy item is offered.
        menu.clear();
        if ( !CacheUtil.isFreeTime()){
            inflater.inflate(R.menu.menu_doc_main,menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_buy_vip){
            // Navigation runs inside the login success callback, so it happens only once the user
            // is logged in.
            ensureLogin(() -> {
                NavigateUtil.goBuyProductActivity(getContext(),ProductTypeEnum.TYPE_DOC_CONVERT_VIP,"购买文档转换会员" );
            });
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, null, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        tvNotice = rootView.findViewById(R.id.tvNotice);


        // Each tile wraps its action in ensureLoginAndStorage, so the action runs only after both
        // checks pass.
        rootView.findViewById(R.id.word2pdf).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> word2pdf());
        });

        rootView.findViewById(R.id.excel2pdf).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> excel2pdf());
        });

        rootView.findViewById(R.id.ppt2pdf).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> ppt2pdf());
        });

        rootView.findViewById(R.id.image2pdf).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> image2pdf());
        });

        rootView.findViewById(R.id.pdf2word).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> pdf2word());
        });

        rootView.findViewById(R.id.pdf2excel).setOnClickListener(v -> {
            ensureLoginAndStorage(() ->pdf2excel());
        });

        rootView.findViewById(R.id.pdf2ppt).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> pdf2ppt());
        });

       rootView.findViewById(R.id.pdf2image).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> pdf2image());
        });


       rootView.findViewById(R.id.word2image).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> word2image());
        });

        rootView.findViewById(R.id.excel2image).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> excel2image());
        });

        rootView.findViewById(R.id.ppt2image).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> ppt2image());
        });

        rootView.findViewById(R.id.pdfaddwater).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> pdfaddwater());
        });

        rootView.findViewById(R.id.pdf2tiff).setOnClickListener(v -> {
            ensureLoginAndStorage(() -> pdf2tiff());
        });


    }

    private void ensureLogin(Runnable runnable) {
        // Builds a LoginUtil around this fragment and uiHandler, and registers the runnable as its
        // success callback.
        LoginUtil.of(this, uiHandler)
                .setLoginSuccesCallback(runnable)
                .ensureLogin();
    }

    private void ensureLoginAndStorage(Runnable callback) {
        // The permission request is nested inside the login callback. So storage access is asked
        // for only after login, and callback runs only when both succeed.
        ensureLogin(() -> {
            PermissionRequest.of(this)
                    .setAllPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setPermissionDesc("存储权限：保存和读取用户本地数据")
                    .setSuccessCallback(callback)
                    .requestPermission();
            });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setToolbarTitle(PublicUtil.getAppName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so the notices refresh each time the screen returns.
        getRecoverHistory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolbarTitle(PublicUtil.getAppName());
        }
    }

    @Override
    public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        switch (msg.what) {
            case MSG_GET_RECOVERHISTORY_SUCCESS:
                // Calling run directly shows the first notice at once. Later notices come from the
                // runner's own rescheduling.
                UpdateNoticeRunner.run();
                break;
        }
    }


    public Runnable UpdateNoticeRunner = new Runnable() {
        @Override
        public void run() {
            // With no entries the runner returns without reposting, so the rotation stops until a
            // later fetch succeeds.
            if (historyData.size() == 0) {
                return;
            }
            // For example, with 3 entries and noticeIndex 4, entry 1 is shown.
            int currIndex = noticeIndex % historyData.size();
            RecoverHistoryData data = historyData.get(currIndex);
            long time = System.currentTimeMillis() - data.getTime();

            // All three values are whole units of the same elapsed milliseconds. The label uses
            // the largest nonzero one: 90 minutes gives days 0 and hours 1, so the hours label is
            // used. Under one minute, the one-minute label is used.
            long days = time / (1000 * 60 * 60 * 24);
            long hours = time / (1000 * 60 * 60);
            long min = time / (1000 * 60);

            String timeStr = days > 0 ? days + "天前" : hours > 0 ? hours + "小时前" : min > 0 ? min + "分钟前" : "1分钟前";
            String noticeStr = data.getContactPhone() + "  " + data.getRecoverDesc() + "  " + timeStr;
            tvNotice.setText(noticeStr);
            noticeIndex++;
            // Removing the pending post before reposting keeps a single rotation chain. Each
            // successful fetch calls run again, and without this the loops would stack and notices
            // would change faster.
            uiHandler.removeCallbacks(UpdateNoticeRunner);
            uiHandler.postDelayed(UpdateNoticeRunner, 5000);
        }
    };


    public void word2pdf() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.WORD_TO_PDF);
    }

    public void excel2pdf() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.EXCEL_TO_PDF);
    }

    public void ppt2pdf() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.PPT_TO_PDF);
    }


    /**
     * Uris from the last Matisse selection, set in onActivityResult.
     */
    List<Uri> mSelectedImages;
    private static final int REQUEST_CODE_CHOOSE_IMAGE_TO_PDF = 735;


    public void image2pdf() {
        // Document-conversion VIPs may pick up to 20 images, others 3. The limit toast is shown to
        // non-VIPs only outside free time.
        int maxSelectNumber;
        if (CacheUtil.isDocConvertVip()) {
            maxSelectNumber = 20;
        } else {
            if (!CacheUtil.isFreeTime()) {
                showToast("非会员只能选3张图片合并pdf");
            }
            maxSelectNumber = 3;
        }
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(maxSelectNumber)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, PublicUtil.getAppPackage() + ".fileprovider"))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())    // for glide-V4
                .forResult(REQUEST_CODE_CHOOSE_IMAGE_TO_PDF);

    }


    public void pdf2word() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.PDF_TO_WORD);
    }

    public void pdf2excel() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.PDF_TO_EXCEL);
    }

    public void pdf2ppt() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.PDF_TO_PPT);
    }


    public void pdf2image() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.PDF_TO_IMAGE);
    }

    private void pdf2tiff() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.PDF_TO_TIFF);
    }


    private void word2image() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.WORD_TO_IMAGE);
    }

    private void excel2image() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.EXCEL_TO_IMAGE);
    }

    private void ppt2image() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.PPT_TO_IMAGE);
    }

    private void pdfaddwater() {
        NavigateUtil.goFileByContentResolverListActivity(getContext(), AbilityEnum.PDF_ADD_WATER);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored. On RESULT_OK, data is read
        // without a null check.
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE_TO_PDF && resultCode == Activity.RESULT_OK) {
            mSelectedImages = Matisse.obtainResult(data);
            // Each entry of the path extra is turned into a String. A missing extra leaves
            // imagePaths empty while the Uris are still passed on.
            ArrayList returnList = data.getParcelableArrayListExtra("extra_result_selection_path");
            ArrayList<String> imagePaths = new ArrayList<String>();
            if (returnList != null) {
                for (int i = 0; i < returnList.size(); i++) {
                    imagePaths.add(String.valueOf(returnList.get(i)));
                }
            }
            NavigateUtil.goConvertFileSelectActivityForImage(getContext(), AbilityEnum.IMAGE_TO_PDF, (ArrayList<Uri>) mSelectedImages, imagePaths);
            Log.d("Matisse", "mSelected: " + mSelectedImages);
        }
    }


    public void getRecoverHistory() {
        // The network call runs off the main thread. On a failed response nothing is stored or
        // posted, so the previous list and rotation carry on.
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<RecoverHistoryData>> historys = HttpManager.getRecoveryHistory();
            if (historys.isOk()) {
                historyData = historys.getData();
                // Control returns to the UI thread through uiHandler, where processUIMessage
                // starts the notice rotation.
                postUIMessage(MSG_GET_RECOVERHISTORY_SUCCESS);
            }
        });
    }
}
