/*
 * Shows the files passed in through the Intent, checks their size against the account's limits,
 * uploads them as one conversion task, stores that task locally, then polls the server and
 * downloads the result. initView reads the extras first, because the title, the icon and the
 * upload branch all use convertType and the lists. The upload runs on a background executor and
 * reports back only through postUIMessage codes handled in processUIMessage. An accepted upload
 * starts getTaskStatus, which re-schedules itself every four seconds while shouldLoading is set. A
 * converted status starts downloadFile, which retries every five seconds while shouldDownload is
 * set. Database writes go through the DB executor, and the finished download is posted from there
 * to open the completion screen.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solneto.xbqad.csj.TTExpressBannerView;
import com.solneto.xbqad.utils.AdConfig;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.StampParam;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 文件转换选择文件界面
public class ConvertFileSelectActivity extends BaseActivity {

    /**
     * Keys of the extras read in parseArguments. The value under this key must be the name of an
     * AbilityEnum constant, because valueOf throws on any other string and on null.
     */
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    public static final String EXTRA_FILE_PATH_LSIT = "EXTRA_FILE_PATH_LSIT";
    public static final String EXTRA_CONTENT_RESOLOVE_FILE_LSIT = "EXTRA_CONTENT_RESOLOVE_FILE_LSIT";
    public static final String EXTRA_IMAGE_URIS = "EXTRA_IMAGE_URIS";
    /**
     * onActivityResult replaces stampParam only for this request code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_WATERMARK_SETTING = 200;


    /**
     * Codes posted from worker threads with postUIMessage; each one matches a case in
     * processUIMessage.
     */
    private final static int MSG_FILE_SIZE_OVERFLOW = 269;
    private final static int MSG_UPLOAD_TASK_COMPLETE = 520;

    private final static int MSG_NO_VIP_FILE_SIZE_OVERFLOW = 354;
    private static final int MSG_NO_FILE = 631;
    private static final int MSG_FILE_CONVERTED_FAILED = 874;
    private static final int MSG_FILE_CONVERTED = 968;
    private static final int MSG_FILE_DOWNLOADED = 942;

    private ImageView vfileIcon;
    private RecyclerView rvfileList;
    private FileListAdapter adapter;
    private TextView tvBeginConvertFile;
    private AbilityEnum convertType;
    private ArrayList<String> filePaths;
    private ArrayList<ContentResolveFile> files;
    private ArrayList<Uri> images;
    /**
     * Cleared in onDestroy so the status polling loop stops once the screen is gone; a converted
     * or failed status also clears it, and each accepted upload sets it again.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(true);
    /**
     * Cleared only in onDestroy; the download retry loop checks it before each new attempt.
     */
    private AtomicBoolean shouldDownload = new AtomicBoolean(true);
    /**
     * Task returned by a successful upload, or later the converted copy from MSG_FILE_CONVERTED.
     * The polling and download workers read it from other threads.
     */
    private FileTaskData fileTask;
    private TextView tvNoVipMaxFileSizeDesc;


    /**
     * Watermark parameters sent with every upload. It starts as a default instance and is replaced
     * by the result of the watermark settings screen.
     */
    private StampParam stampParam = new StampParam();

    @Override
    protected void initView() {
        super.initView();
        // Must run before the title and icon steps below, since both dereference convertType.
        parseArguments();
        setToolbarTitle(title()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // Paired with unregister in onDestroy; onFileRecoverComplete is the only subscriber method
        // here.
        EventBus.getDefault().register(this);

        vfileIcon = findViewById(R.id.vFileIcon);
        tvBeginConvertFile = findViewById(R.id.tvBeginConvertFile);
        tvNoVipMaxFileSizeDesc = findViewById(R.id.tvNoVipMaxFileSizeDesc);

        rvfileList = findViewById(R.id.file_list);
        rvfileList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileListAdapter(this);
        rvfileList.setAdapter(adapter);

        // 此操作用于判断应该选择哪个set
        if (null != files && files.size() > 0) {
            // When both lists are present, the ContentResolveFile list is the one displayed.
            // setFiles keeps the same list object, so deleting a row also shrinks the list that
            // the upload reads.
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
        } else if (null != filePaths && filePaths.size() > 0) {
            adapter.setFiles(filePaths);
            adapter.notifyDataSetChanged();
        }

        if (CacheUtil.isFreeTime()) {
            tvNoVipMaxFileSizeDesc.setText("仅支持" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "M大小的文档");
        } else {
            tvNoVipMaxFileSizeDesc.setText("非会员仅支持" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "M大小的文档");
        }



        // The icon comes from the first extension of the ability's source file type; an empty
        // extension list would make get(0) throw.
        String srcExt = convertType.getSrcFileType().getFileExtensionWithDot().get(0);
        int fileIconByExtension = FileUtil.getFileIconByExtension(srcExt);
        // When the extension has no specific icon, a second lookup through FileUtil.getFileIcon
        // supplies the image instead.
        if (fileIconByExtension == R.drawable.ic_f_unknown) {
            fileIconByExtension = FileUtil.getFileIcon("'");
        }
        vfileIcon.setImageResource(fileIconByExtension);


        // Re-selecting just closes this screen and returns to the screen that started it.
        findViewById(R.id.btnReSelectFile).setOnClickListener((v) -> {
            finish();
        });

        findViewById(R.id.tvWaterMarkSetting).setOnClickListener((v) -> {
            NavigateUtil.goWatermarkSettingActivity(this, stampParam);
        });
        // Only PDF_ADD_WATER exposes the watermark settings; other abilities still send the
        // default stampParam.
        if (convertType != AbilityEnum.PDF_ADD_WATER) {
            findViewById(R.id.tvWaterMarkSetting).setVisibility(View.GONE);
        }


        // The progress dialog stays up after an accepted upload. It closes on the download, a
        // failed conversion, or any error message posted below.
        tvBeginConvertFile.setOnClickListener((v) -> {
            showPgDialog("提示", "正在转换, 请稍候...", false);
            // Zipping, file size checks and the HTTP upload all block, so they run off the UI
            // thread.
            AppExecutors.runOnMulti(() -> {

                // Image-to-PDF and OCR bundle every selected image into one zip upload; every
                // other ability uploads only the first file.
                if (convertType == AbilityEnum.IMAGE_TO_PDF || convertType == AbilityEnum.OCR_COMMON) {
                    // The listed paths (a delete removes one from them) are uploaded; the Uris
                    // are resolved only when no paths were passed.
                    List<?> sources = null != this.filePaths ? this.filePaths : images;
                    if (null == sources || sources.size() == 0) {
                        postUIMessage(MSG_NO_FILE);
                        return;
                    }
                    // This local list shadows the field. It holds one path per source in list
                    // order, and that order becomes the orderNo of each name in saveTask.
                    List<String> filePaths = new ArrayList<>();
                    for (int i = 0; i < sources.size(); i++) {

                        if (null != this.filePaths && this.filePaths.size() > i) {
                            filePaths.add(this.filePaths.get(i));
                        } else {
                            String realPathFromURI = ImageUtil.getRealPathFromURI(this, images.get(i));
                            filePaths.add(realPathFromURI);
                        }
                    }


                    // A random UUID name under the temp dir keeps each conversion's archive from
                    // overwriting an earlier one.
                    String tmpzipPath = PathUtil.getConvertFileTempDir() + File.separator + UUID.randomUUID().toString() + ".zip";

                    try {
                        ZipUtil.zipFiles(filePaths, tmpzipPath);
                        File tmpzipfile = new File(tmpzipPath);

                        if (tmpzipfile.exists()) {
                            // Limits in login data are megabytes converted to bytes; a limit of 10
                            // gives 10 * 1024 * 1024 = 10485760. This non-member check runs first,
                            // so a zip over both limits gets the non-member message.
                            if (!CacheUtil.canUse(convertType) && tmpzipfile.length() > CacheUtil.getLoginData().getNoVipMaxFileSize() * 1024 * 1024) {
                                postUIMessage(MSG_NO_VIP_FILE_SIZE_OVERFLOW);
                                return;
                            }
                            // This ceiling applies to every user, including those allowed to use
                            // the ability.
                            if (tmpzipfile.length() > CacheUtil.getLoginData().getMaxFileSize() * 1024 * 1024) {
                                postUIMessage(MSG_FILE_SIZE_OVERFLOW);
                                return;
                            }
                            // Only base names go to the server and to saveTask, e.g. "/x/a.jpg"
                            // becomes "a.jpg", in the same order as the zip input.
                            List<String> filenames = new ArrayList<>();
                            for (String filePath : filePaths) {
                                filenames.add(new File(filePath).getName());
                            }
                            // saveTask ignores a response that is not ok; the UI handler reads the
                            // same response to decide between polling and showing the error.
                            DataResponse<FileTaskData> uploadTask = HttpManager.uploadTask(convertType, tmpzipPath, stampParam, filenames);
                            saveTask(uploadTask, tmpzipPath, filenames);
                            postUIMessage(MSG_UPLOAD_TASK_COMPLETE, 0, 0, uploadTask);
                        } else {
                            // ZipUtil finished without leaving an archive at tmpzipPath.
                            postUIMessage(MSG_FILE_CONVERTED_FAILED);
                        }
                    } catch (Exception e) {
                        // Any exception from zipping or uploading ends as the generic failure
                        // message, which also closes the dialog.
                        e.printStackTrace();
                        postUIMessage(MSG_FILE_CONVERTED_FAILED);
                    }


                } else {
                    // Here filePaths is checked before files; only element 0 of either list is
                    // uploaded.
                    if (null != filePaths && filePaths.size() > 0) {
                        String filePath = filePaths.get(0);
                        File file = new File(filePath);
                        if (!CacheUtil.canUse(convertType) && file.length() > CacheUtil.getLoginData().getNoVipMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_NO_VIP_FILE_SIZE_OVERFLOW);
                            return;
                        }
                        if (file.length() > CacheUtil.getLoginData().getMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_FILE_SIZE_OVERFLOW);
                            return;
                        }
                        DataResponse<FileTaskData> uploadTask = HttpManager.uploadTask(convertType, filePath, stampParam, null);
                        saveTask(uploadTask,filePath,null);
                        postUIMessage(MSG_UPLOAD_TASK_COMPLETE, 0, 0, uploadTask);
                    } else if (null != files && files.size() > 0) {

                        // The size comes from ContentResolveFile.getFileSize instead of the file,
                        // and is compared against the same two limits as above.
                        ContentResolveFile file = files.get(0);
                        if (!CacheUtil.canUse(convertType) && file.getFileSize() > CacheUtil.getLoginData().getNoVipMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_NO_VIP_FILE_SIZE_OVERFLOW);
                            return;
                        }
                        if (file.getFileSize() > CacheUtil.getLoginData().getMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_FILE_SIZE_OVERFLOW);
                            return;
                        }
                        // Passing null filenames makes saveTask record a count of 1 and write no
                        // order rows.
                        DataResponse<FileTaskData> uploadTask = HttpManager.uploadTask(convertType, file.getFilePath(), stampParam, null);
                        saveTask(uploadTask,file.getFilePath(),null);
                        postUIMessage(MSG_UPLOAD_TASK_COMPLETE, 0, 0, uploadTask);
                        Log.d("lhp", "file path:" + file.getFilePath());
                    } else {
                        postUIMessage(MSG_NO_FILE);
                    }
                }
            });
        });

        loadAdView();
    }

    private void loadAdView() {
        if (AdConfig.INSTANCE.showBanner()) {
            TTExpressBannerView bannerAdView = findViewById(R.id.bannerAdView);
            String unitId = PublicUtil.metadata("CSJ_BANNER_ID");
            bannerAdView.init(this, unitId);
        }
    }


    /**
     * Needs convertType, so it is valid only after parseArguments.
     */
    private String title() {
        return convertType.getDesc();

    }

    /**
     * Called on the upload worker; the row itself is written on the DB executor. savedPath starts
     * empty and is filled by downloadFile. Order rows are linked by the server task id, so a
     * three-image zip of a.jpg, b.jpg, c.jpg adds rows with orderNo 0, 1 and 2.
     */
    private void saveTask(DataResponse<FileTaskData> dr, String originalFilePath ,List<String> filenames) {
        if (dr.isOk()) {
            FileTaskData data = dr.getData();
            AppExecutors.runDbThread(()->{
                Task task = new Task();
                task.setId(data.getId());
                task.setFilename(data.getConvertedSavedFileName());
                task.setAbility(data.getAbility().name());
                task.setTargetPath(data.getTargetPath());
                task.setSavedPath("");
                task.setStatus(data.getStatus().name());
                task.setCreateTime(data.getCreateTime());
                task.setUsername(CacheUtil.getLoginData().getUsername());
                task.setFileSize(data.getFileSize());
                task.setOriginalFilePath(originalFilePath);
                // A single-file upload passes null and counts 1; a zip counts its names, e.g. 3.
                task.setOriginalFileCount(filenames == null ? 1 : filenames.size());
                WxRApplication.getDatabase().taskDao().insertAll(task);


                // A zip of just one image stores no order rows.
                if(null != filenames && filenames.size() > 1){
                    List<ZipItemOrder> items = new ArrayList<>();
                    for (int i = 0; i < filenames.size(); i++) {
                        String filename = filenames.get(i);
                        ZipItemOrder item = new ZipItemOrder();
                        item.setTaskId(task.getId());
                        item.setFilename(filename);
                        item.setOrderNo(i);
                        items.add(item);
                    }
                    WxRApplication.getDatabase().zipItemOrderDao().insertAll(items);
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed watermark screen leaves the previous stampParam in place.
        if (requestCode == REQUEST_CODE_WATERMARK_SETTING && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                stampParam = data.getParcelableExtra("EXTRA_STAMP_PARAM");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void processUIMessage(Message msg) {
        switch (msg.what) {
            case MSG_FILE_SIZE_OVERFLOW: {
                dismissPgDialog();
                showMDialog("温馨提示", "非常抱歉，目前最大只能转换" + CacheUtil.getLoginData().getMaxFileSize() + "MB以内的文件", "关闭", (dialog, which) -> {
                    dialog.dismiss();
                }, true);
            }
            break;
            case MSG_UPLOAD_TASK_COMPLETE: {
                // msg.obj is the DataResponse posted by the upload branch together with this code.
                DataResponse<FileTaskData> dr = (DataResponse<FileTaskData>) msg.obj;
                if (dr.isOk()) {

                    fileTask = dr.getData();
                    // Set again before polling starts, since an earlier converted or failed status
                    // may have cleared it.
                    shouldLoading.set(true);
                    getTaskStatus();
                    Log.d("lhp", "ft:" + dr.getData());
                } else {
                    dismissPgDialog();
                    ToastUtil.showToast(dr.getMessage());
                    // Code "100" in the response leads to the purchase screen in addition to the
                    // toast.
                    if ("100".equals(dr.getCode())) {
                        NavigateUtil.goBuyProductActivity(this, convertType.getProductType(), "购买文档转换会员");
                    }
                }

            }
            break;
            case MSG_FILE_CONVERTED: {
                // Only records the task here; downloadFile has already been started by
                // getTaskStatus.
                fileTask = (FileTaskData) msg.obj;
                // 文件转换成功后，可以下载了
            }
            break;
            // msg.obj is the Task row after the DOWNLOADED update. The screen finishes after
            // opening the completion screen, so going back skips it.
            case MSG_FILE_DOWNLOADED: {
                dismissPgDialog();
                Task task = (Task) msg.obj;
                NavigateUtil.goConvertFileCompleteActivity(this, task.getId(), convertType);
                finish();
            }
            break;
            case MSG_FILE_CONVERTED_FAILED: {
                dismissPgDialog();

                showToast("转换失败,请重试");
            }
            break;
            case MSG_NO_FILE: {
                dismissPgDialog();
                showToast("请选择文件");
            }
            break;
            // In free time only a dialog is shown; otherwise a toast plus the purchase screen for
            // the ability's product type.
            case MSG_NO_VIP_FILE_SIZE_OVERFLOW: {
                dismissPgDialog();
                if (CacheUtil.isFreeTime()) {
                    showMDialog("提示", "只能转换" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "MB以内的文件.", "知道了", (dialog, which) -> {
                        dialog.dismiss();
                    }, false);

                } else {
                    ToastUtil.showToast("非会员只能转换" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "MB以内的文件");
                    NavigateUtil.goBuyProductActivity(this, convertType.getProductType(), "购买文档转换会员");
                }
            }
        }
        // The base handler receives every message, including the ones handled above.
        super.processUIMessage(msg);
    }


    // 获取任务状态, 如果成功就去下载
    private void getTaskStatus() {
        // Each poll is a new task on the multi executor. An empty list, a response that is not ok,
        // or any status other than CONVERTED or CONVERT_FAILED leads to another poll after four
        // seconds.
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<FileTaskData>> dr = HttpManager.taskStatus(fileTask);
            if (dr.isOk()) {
                List<FileTaskData> fileTaskDataList = dr.getData();
                if (fileTaskDataList.size() > 0) {
                    FileTaskData ft = fileTaskDataList.get(0);
                    if (ft.getStatus() == FileTaskStatusEnum.CONVERTED) {
                        postUIMessage(MSG_FILE_CONVERTED, 0, 0, ft);
                        // The download starts before shouldLoading is cleared; both happen on this
                        // polling worker.
                        downloadFile();
                        shouldLoading.set(false);
                    } else if (ft.getStatus() == FileTaskStatusEnum.CONVERT_FAILED) {
                        // The failed status is written to the row inserted by saveTask, looked up
                        // by the same task id.
                        AppExecutors.runDbThread(()->{
                            Task task = WxRApplication.getDatabase().taskDao().getById(fileTask.getId());
                            task.setStatus(ft.getStatus().name());
                            WxRApplication.getDatabase().taskDao().updateAll(task);
                        });
                        postUIMessage(MSG_FILE_CONVERTED_FAILED);
                        shouldLoading.set(false);
                    }
                }
            }
            // onDestroy clearing the flag stops the loop at this check; a sleep already in
            // progress still finishes first.
            if (shouldLoading.get()) {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getTaskStatus();
            }
        });


    }

    // 同名文件已存在时，依次加序号生成新的保存路径
    String getSavePath(FileTaskData fileTaskData) {
        // Starts with the task's saved file name. While that file exists, it tries
        // getConvertedSavedFileName(1), (2) and so on. Once num reaches 100 the loop stops and
        // returns the last path tried, so numbers 1 to 99 are attempted. downloadFile passes
        // fileTask itself, so both names come from one task.
        String filename = fileTask.getConvertedSavedFileName();
        String savePath = PathUtil.getConvertedFileDir() + File.separator + filename;
        int num = 1;
        while (true) {
            File file = new File(savePath);
            if (file.exists() && num < 100) {
                savePath = PathUtil.getConvertedFileDir() + File.separator + fileTaskData.getConvertedSavedFileName(num);
                num++;
            } else {
                break;
            }
        }
        return savePath;
    }

    private void downloadFile() {

        // Picks the save path again on every attempt. On failure it sleeps five seconds and
        // retries, until a download succeeds or onDestroy clears shouldDownload.
        AppExecutors.runOnMulti(() -> {
            String savePath = getSavePath(fileTask);
            boolean dw = HttpManager.downloadTaskFile(fileTask, savePath);
            if (dw) {
                AppExecutors.runDbThread(() -> {
                    Task task = WxRApplication.getDatabase().taskDao().getById(fileTask.getId());
                    task.setStatus(FileTaskStatusEnum.DOWNLOADED.name());
                    task.setSavedPath(savePath);
                    // The stored filename is the last path component, so a numbered save name
                    // replaces the server's name in the row.
                    task.setFilename(savePath.substring(savePath.lastIndexOf(File.separator) + 1));
                    WxRApplication.getDatabase().taskDao().updateAll(task);
                    // Posted only after updateAll, so the Task handed on already carries
                    // DOWNLOADED and its saved path.
                    postUIMessage(MSG_FILE_DOWNLOADED, 0, 0, task);
                });


            } else {
                if (shouldDownload.get()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    downloadFile();
                }
            }

        });

    }

    /**
     * A missing list extra comes back as null; the code above checks each list for null before
     * use.
     */
    private void parseArguments() {
        Intent intent = getIntent();
        convertType = AbilityEnum.valueOf(intent.getStringExtra(EXTRA_CONVERT_TYPE));
        filePaths = intent.getStringArrayListExtra(EXTRA_FILE_PATH_LSIT);
        files = intent.getParcelableArrayListExtra(EXTRA_CONTENT_RESOLOVE_FILE_LSIT);
        images = intent.getParcelableArrayListExtra(EXTRA_IMAGE_URIS);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_convert_file_select;
    }


    @Override
    protected void onDestroy() {
        // Clearing both flags lets the polling and download loops end at their next check.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        shouldLoading.set(false);
        shouldDownload.set(false);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the dialog and toast calls are
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileRecoverComplete(MessageFileRecoverComplete data) {
        dismissPgDialog();
        showToast("文件已恢复至：" + data.newpath);
    }

    /**
     * Event for the default EventBus that reaches onFileRecoverComplete; newpath is shown in its
     * toast.
     */
    public class MessageFileRecoverComplete {
        public final String newpath;

        public MessageFileRecoverComplete(String newpath) {
            this.newpath = newpath;
        }
    }


    /**
     * Holds one list row. startConvert swaps the delete button for a "converting" label, and
     * completeConvert hides both.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivFileIcon;
        public final TextView tvFileName;
        public final View btnDelete;
        public final TextView tvTaskStatus;

        public FileViewHolder(View v) {
            super(v);
            ivFileIcon = v.findViewById(R.id.ivFileIcon);
            tvFileName = v.findViewById(R.id.tvFileName);
            btnDelete = v.findViewById(R.id.btnDelete);
            tvTaskStatus = v.findViewById(R.id.tvTaskStatus);
        }

        public void startConvert() {
            btnDelete.setVisibility(View.GONE);
            tvTaskStatus.setVisibility(View.VISIBLE);
            tvTaskStatus.setText("正在转换");
        }

        public void completeConvert() {
            btnDelete.setVisibility(View.GONE);
            tvTaskStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Displays a raw list whose items are either ContentResolveFile objects or String paths; items
     * of any other type bind nothing.
     */
    public static class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {
        private Context context;
        private ArrayList files = new ArrayList();

        public FileListAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View inflate = LayoutInflater.from(context).inflate(R.layout.rv_file_list_item, parent, false);
            return new FileViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            // The delete listeners capture the bound object and remove it by equality. The
            // position is read at click time, and a row that is no longer laid out is removed
            // without a notify.
            Object o = files.get(position);
            if (o instanceof ContentResolveFile) {
                Resources resources = context.getResources();
                ContentResolveFile file = (ContentResolveFile) o;
                Drawable drawable = resources.getDrawable(FileUtil.getFileIconByExtension(file.getFileExtension()));
                holder.ivFileIcon.setImageDrawable(drawable);
                holder.tvFileName.setText(file.getFileName());
                holder.btnDelete.setOnClickListener((v) -> {
                    int index = holder.getAdapterPosition();
                    files.remove(o);
                    if (index != RecyclerView.NO_POSITION) {
                        notifyItemRangeRemoved(index, 1);
                    }
                });
            } else if (o instanceof String) {
                String filepath = (String) o;
                String fileExtension = FileUtil.getFileExtension(filepath);
                Drawable drawable = context.getResources().getDrawable(FileUtil.getFileIconByExtension(fileExtension));
                holder.ivFileIcon.setImageDrawable(drawable);
                // "/sdcard/doc/a.pdf" shows as "a.pdf"; a path without a separator is shown whole.
                if (filepath.lastIndexOf(File.separator) >= 0) {
                    String filename = filepath.substring(filepath.lastIndexOf(File.separator) + 1);
                    holder.tvFileName.setText(filename);
                } else {
                    holder.tvFileName.setText(filepath);
                }
                holder.btnDelete.setOnClickListener((v) -> {
                    int index = holder.getAdapterPosition();
                    files.remove(o);
                    if (index != RecyclerView.NO_POSITION) {
                        notifyItemRangeRemoved(index, 1);
                    }
                });
            }
        }

        void viewFile() {
            Intent chooseFile;
            chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            chooseFile.setType("*/*");

            String[] mimeTypes = new String[2];
            mimeTypes[0] = "image/*";
            mimeTypes[1] = "application/pdf";

            chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            context.startActivity(chooseFile);

        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public ArrayList getFiles() {
            return files;
        }

        /**
         * Keeps the given list object rather than a copy, so later changes on either side are seen
         * by both. The caller must notify the adapter itself; this returns the adapter for
         * chaining.
         */
        public FileListAdapter setFiles(ArrayList files) {
            this.files = files;
            return this;
        }
    }


}
