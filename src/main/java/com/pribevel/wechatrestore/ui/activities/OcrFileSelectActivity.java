/*
 * Shows a grid of the chosen images, then zips the image list, checks size limits, uploads the zip
 * as a recognition task and records it in the local database. Worker threads report back through
 * postUIMessage, and processUIMessage handles each result on the UI thread. After a successful
 * upload, getTaskStatus polls every 4 seconds until the task is converted or failed. downloadFile
 * then retries every 5 seconds until the result file is saved, and the completion screen opens.
 * fileTask and the two AtomicBoolean flags are shared between these threads, and onDestroy clears
 * both flags to end the loops.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class OcrFileSelectActivity extends BaseActivity {

    /**
     * Intent keys read by parseArguments. The URI list sets how many images are zipped, while the
     * path list can stand in for URIs at matching positions.
     */
    public static final String EXTRA_FILE_PATH_LSIT = "EXTRA_FILE_PATH_LSIT";
    public static final String EXTRA_CONTENT_RESOLOVE_FILE_LSIT = "EXTRA_CONTENT_RESOLOVE_FILE_LSIT";
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    public static final String EXTRA_IMAGE_URIS = "EXTRA_IMAGE_URIS";

    /**
     * Message codes posted from worker threads and switched on in processUIMessage; they only need
     * to differ from one another.
     */
    private static final int MSG_UPLOAD_TASK_COMPLETE = 520;
    private static final int MSG_FILE_DOWNLOADED = 942;
    private static final int MSG_FILE_CONVERTED = 968;
    private static final int MSG_FILE_CONVERTED_FAILED = 874;
    private static final int MSG_FILE_SIZE_OVERFLOW = 269;
    private static final int MSG_NO_VIP_FILE_SIZE_OVERFLOW = 354;
    private static final int MSG_NO_FILE = 631;

    private ImageView vfileIcon;

    private RecyclerView rvfileList;
    private TextView tvBeginConvertFile;
    private TextView tvNoVipMaxFileSizeDesc;
    private TextView tvNoVipMaxRecgCount;
    private ArrayList<String> filePaths;
    private ArrayList<ContentResolveFile> files;
    private ArrayList<Uri> images;
    private AbilityEnum convertType;
    private ImageListAdapter adapter;
    /**
     * Keeps the status polling loop going; cleared on a final task status or in onDestroy.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(true);
    /**
     * Keeps download retries going until a download succeeds; cleared only in onDestroy.
     */
    private AtomicBoolean shouldDownload = new AtomicBoolean(true);
    /**
     * A result carrying this request code replaces stampParam in onActivityResult.
     */
    public static final int REQUEST_CODE_WATERMARK_SETTING = 200;
    //水印参数
    private StampParam stampParam = new StampParam();
    /**
     * Server task returned by the upload, later replaced by the converted status; read by the
     * polling and download threads.
     */
    private FileTaskData fileTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ocr_file_select;
    }

    @Override
    protected void initView() {
        super.initView();
        // Must run before title(), which reads convertType set here.
        parseArguments();
        setToolbarTitle(title()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        vfileIcon = findViewById(R.id.vFileIcon);
        tvBeginConvertFile = findViewById(R.id.tvBeginConvertFile);
        tvNoVipMaxFileSizeDesc = findViewById(R.id.tvNoVipMaxFileSizeDesc);
        tvNoVipMaxRecgCount = findViewById(R.id.tvNoVipMaxRecgCount);
        rvfileList = findViewById(R.id.file_list);
        rvfileList.setLayoutManager(new GridLayoutManager(this, 3)); // 布局管理器
        adapter = new ImageListAdapter(this);
        rvfileList.setAdapter(adapter);

        // The content resolver list takes priority over plain paths; if both are null or empty,
        // the grid keeps the adapter's initial empty list.
        if (files != null && files.size() > 0) {
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
        } else if (filePaths != null && filePaths.size() > 0) {
            adapter.setFiles(filePaths);
            adapter.notifyDataSetChanged();
        }


        // During free time the limit text drops the non-member wording and the recognition count
        // hint is hidden.
        if (CacheUtil.isFreeTime()) {
            tvNoVipMaxFileSizeDesc.setText("仅支持" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "M大小的文档");
            tvNoVipMaxRecgCount.setVisibility(View.GONE);
        } else {
            tvNoVipMaxFileSizeDesc.setText("非会员仅支持" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "M大小的文档");
            tvNoVipMaxRecgCount.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.tvWaterMarkSetting).setOnClickListener(view -> NavigateUtil.goWatermarkSettingActivity(this, stampParam));

        tvBeginConvertFile.setOnClickListener(view -> {
            // The dialog cannot be cancelled; it stays up through upload and polling and is
            // dismissed only by a failure, size or no-file message, or by the download completing.
            showPgDialog("提示", "正在识别, 请稍候...", false);

            // Zipping and uploading run off the UI thread; every outcome goes back through
            // postUIMessage.
            AppExecutors.runOnMulti(() -> {

                if (images == null || images.size() == 0) {
                    postUIMessage(MSG_NO_FILE);
                    return;
                }

                List<String> imgs = new ArrayList();
                // For each URI index the path at the same index is used when filePaths is long
                // enough, otherwise the URI is resolved to a path. With 3 URIs and 2 paths,
                // entries are path 0, path 1 and resolved URI 2; extra paths are ignored.
                for (int i = 0; i < images.size(); i++) {
                    if (filePaths != null && filePaths.size() > i) {
                        imgs.add(filePaths.get(i));
                    } else {
                        imgs.add(ImageUtil.getRealPathFromURI(this, images.get(i)));
                    }
                }

                // A random UUID name gives each click its own zip in the temp directory.
                String targetFile = PathUtil.getConvertFileTempDir() + File.separator + UUID.randomUUID().toString() + ".zip";

                try {
                    ZipUtil.zipFiles(imgs, targetFile);
                    File f = new File(targetFile);
                    if (f.exists()) {
                        // The non-member limit is checked only when the ability cannot be used;
                        // limits are in MB, so a limit of 10 compares against 10 * 1024 * 1024 =
                        // 10485760 bytes. The general maximum below applies in every case.
                        if (!CacheUtil.canUse(convertType)) {
                            if (f.length() > CacheUtil.getLoginData().getNoVipMaxFileSize() * 1024 * 1024) {
                                postUIMessage(MSG_NO_VIP_FILE_SIZE_OVERFLOW);
                                return;
                            }
                        }

                        if (f.length() > CacheUtil.getLoginData().getMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_FILE_SIZE_OVERFLOW);
                            return;
                        }


                        // Base names in zip order; sent with the upload and stored as the entry
                        // order.
                        List<String> imgEntryNames = new ArrayList<>();
                        for (String img : imgs) {
                            imgEntryNames.add(new File(img).getName());
                        }

                        DataResponse<FileTaskData> res = HttpManager.uploadTask(convertType, targetFile, stampParam, imgEntryNames);
                        // Saving is queued before the UI message, so the local Task row exists for
                        // the later status and download updates.
                        saveTask(res, targetFile, imgEntryNames);
                        postUIMessage(MSG_UPLOAD_TASK_COMPLETE, 0, 0, res);

                    } else {
                        postUIMessage(MSG_FILE_CONVERTED_FAILED);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    postUIMessage(MSG_FILE_CONVERTED_FAILED);
                }
            });
        });

    }

    /**
     * Runs only for an OK response and writes on the database thread. savedPath stays empty until
     * download. The original file count is the entry count, or 1 when names are null. Order rows
     * are written only for more than one entry, e.g. 3 images give orderNo 0, 1 and 2 under the
     * task id.
     */
    private void saveTask(DataResponse<FileTaskData> res, String imgZipFile, List<String> imgEntryNames) {
        if (res.isOk()) {
            FileTaskData ft = res.getData();
            AppExecutors.runDbThread(() -> {
                Task task = new Task();
                task.setId(ft.getId());
                task.setFilename(ft.getConvertedSavedFileName());
                task.setAbility(ft.getAbility().name());
                task.setTargetPath(ft.getTargetPath());
                task.setSavedPath("");
                task.setStatus(ft.getStatus().name());
                task.setCreateTime(ft.getCreateTime());
                task.setUsername(CacheUtil.getLoginData().getUsername());
                task.setFileSize(ft.getFileSize());
                task.setOriginalFilePath(imgZipFile);
                task.setOriginalFileCount(imgEntryNames == null ? 1 : imgEntryNames.size());

                // The task is inserted first, and the order rows then take its server id as
                // taskId.
                WxRApplication.getDatabase().taskDao().insertAll(task);
                if (imgEntryNames != null && imgEntryNames.size() > 1) {
                    List<ZipItemOrder> list = new ArrayList<>();
                    for (int i = 0; i < imgEntryNames.size(); i++) {
                        String fileName = imgEntryNames.get(i);
                        ZipItemOrder item = new ZipItemOrder();
                        item.setTaskId(task.getId());
                        item.setFilename(fileName);
                        item.setOrderNo(i);
                        list.add(item);
                    }
                    WxRApplication.getDatabase().zipItemOrderDao().insertAll(list);
                }

            });
        }
    }

    /**
     * Depends on convertType, so it needs parseArguments to have run.
     */
    private String title() {
        return convertType.getDesc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only an OK result with data replaces the watermark settings; a cancelled screen keeps
        // the previous stampParam.
        if (requestCode == REQUEST_CODE_WATERMARK_SETTING && resultCode == RESULT_OK && data != null) {
            stampParam = data.getParcelableExtra("EXTRA_STAMP_PARAM");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void processUIMessage(Message msg) {

        switch (msg.what) {
            // On success the progress dialog stays open and polling starts. On failure the server
            // message is shown, and code "100" also opens the purchase screen.
            case MSG_UPLOAD_TASK_COMPLETE:
                DataResponse res = (DataResponse) msg.obj;
                if (res.isOk()) {
                    fileTask = (FileTaskData) res.getData();
                    shouldLoading.set(true);
                    getTaskStatus();
                    Log.d("lhp", "ft:" + fileTask);
                } else {
                    dismissPgDialog();
                    ToastUtil.showToast(res.getMessage());
                    if ("100".equals(res.getCode())) {
                        NavigateUtil.goBuyProductActivity(this, convertType.getProductType(), "购买文字识别会员");
                    }
                }
                break;
            // finish() follows the navigation so the user cannot return to this screen after
            // completion.
            case MSG_FILE_DOWNLOADED:
                dismissPgDialog();
                Task task = (Task) msg.obj;
                NavigateUtil.goOcrFileCompleteActivity(this, task.getId(), convertType);
                finish();
                break;
            // Replaces fileTask with the converted status returned by polling.
            case MSG_FILE_CONVERTED:
                fileTask = (FileTaskData) msg.obj;
                break;
            case MSG_FILE_CONVERTED_FAILED:
                dismissPgDialog();
                showToast("转换失败,请重试");
                break;

            case MSG_NO_FILE:
                dismissPgDialog();
                showToast("请选择文件");
                break;
            case MSG_FILE_SIZE_OVERFLOW:
                dismissPgDialog();
                showMDialog("温馨提示", "非常抱歉，目前最大只能转换" + CacheUtil.getLoginData().getMaxFileSize() + "MB以内的文件", "关闭", (dialog, which) -> {
                    dialog.dismiss();
                }, true);

                break;
            // During free time only a dialog is shown; otherwise the user is sent to the purchase
            // screen.
            case MSG_NO_VIP_FILE_SIZE_OVERFLOW:
                dismissPgDialog();
                if (CacheUtil.isFreeTime()) {
                    showMDialog("提示", "只能转换" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "MB以内的文件.", "知道了", (dialog, which) -> {
                        dialog.dismiss();
                    }, false);
                } else {
                    ToastUtil.showToast("非会员只能转换" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "MB以内的文件");
                    NavigateUtil.goBuyProductActivity(this, convertType.getProductType(), "购买文字识别会员");
                }

                break;
        }

        // The base class also receives every message after the cases above.
        super.processUIMessage(msg);
    }


    //查询任务状态
    private void getTaskStatus() {
        // Each call submits a new task, so the recursive call below waits 4 seconds and queues a
        // fresh query rather than deepening the stack. Only the first returned task is examined.
        // An error response, an empty list or any non-final status leads to another round.
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<FileTaskData>> res = HttpManager.taskStatus(fileTask);
            if (res.isOk()) {
                List<FileTaskData> fts = res.getData();
                if (fts.size() > 0) {
                    FileTaskData t = fts.get(0);
                    if (t.getStatus() == FileTaskStatusEnum.CONVERTED) {
                        postUIMessage(MSG_FILE_CONVERTED, 0, 0, t);
                        downloadFile();
                        shouldLoading.set(false);
                    } else if (t.getStatus() == FileTaskStatusEnum.CONVERT_FAILED) {
                        // The failed status is also written to the local Task row before the
                        // failure message.
                        AppExecutors.runDbThread(() -> {
                            Task task = WxRApplication.getDatabase().taskDao().getById(fileTask.getId());
                            task.setStatus(t.getStatus().name());
                            WxRApplication.getDatabase().taskDao().updateAll(task);
                        });

                        postUIMessage(MSG_FILE_CONVERTED_FAILED);
                        shouldLoading.set(false);
                    }
                }

            }

            // False after a final status or onDestroy, which ends the loop once the current query
            // finishes.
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

    /**
     * Starts from fileTask's saved name and tries numbered variants 1 to 99 while a file already
     * exists. If the base name and variant 1 exist and variant 2 does not, variant 2 is returned.
     * After variant 99 the loop stops and returns it even if that file exists.
     */
    String getSavePath(FileTaskData ft) {
        String savedPath = PathUtil.getConvertedFileDir() + File.separator + fileTask.getConvertedSavedFileName();
        int count = 1;
        while (new File(savedPath).exists() && count < 100) {
            savedPath = PathUtil.getConvertedFileDir() + File.separator + ft.getConvertedSavedFileName(count++);
        }
        return savedPath;
    }

    //文件下载
    private void downloadFile() {
        // The save path is recomputed on each attempt. A failed download waits 5 seconds and
        // queues another attempt while shouldDownload holds. On success the Task row is updated
        // and passed to the UI.
        AppExecutors.runOnMulti(() -> {

            String savedPath = getSavePath(fileTask);
            boolean b = HttpManager.downloadTaskFile(fileTask, savedPath);
            if (b) {
                AppExecutors.runDbThread(() -> {
                    Task task = WxRApplication.getDatabase().taskDao().getById(fileTask.getId());
                    task.setStatus(FileTaskStatusEnum.DOWNLOADED.name());
                    task.setSavedPath(savedPath);
                    // Keeps only the part after the last separator, e.g. /dir/out/a.docx gives
                    // a.docx.
                    task.setFilename(savedPath.substring(savedPath.lastIndexOf(File.separator) + 1));
                    WxRApplication.getDatabase().taskDao().updateAll(task);

                    // Posted from the database thread after the update, so the completion screen
                    // sees the stored path.
                    postUIMessage(MSG_FILE_DOWNLOADED, 0, 0, task);

                });
            } else if (shouldDownload.get()) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                downloadFile();

            }

        });
    }

    private void parseArguments() {
        Intent intent = getIntent();
        // A missing or unknown convert type makes valueOf throw, so the screen cannot start
        // without it. The list extras may be null, and later code checks for that.
        convertType = AbilityEnum.valueOf(intent.getStringExtra(EXTRA_CONVERT_TYPE));
        filePaths = intent.getStringArrayListExtra(EXTRA_FILE_PATH_LSIT);
        files = intent.getParcelableArrayListExtra(EXTRA_CONTENT_RESOLOVE_FILE_LSIT);
        images = intent.getParcelableArrayListExtra(EXTRA_IMAGE_URIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both flags stops polling and download retries after their current step.
        EventBus.getDefault().unregister(this);
        shouldLoading.set(false);
        shouldDownload.set(false);
    }


    //图片列表项视图
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public final ImageView ivImage;
        public final TextView tvFileSize;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);

        }
    }

    /**
     * Holds a raw list of ContentResolveFile or String paths. Items of any other type are left as
     * they were on the recycled view.
     */
    public static class ImageListAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        private Context context;
        private ArrayList files = new ArrayList();

        public ImageListAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_ocr_image_item, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            Object o = files.get(position);
            if (o instanceof ContentResolveFile) {
                GlideApp.with(context)
                        .load(((ContentResolveFile) o).getFilePath())
                        .into(holder.ivImage);
                // Sizes are shown as bare numbers. For paths this is File.length in bytes, which
                // is 0 for a missing file.
                holder.tvFileSize.setText(((ContentResolveFile) o).getFileSize() + "");
            } else if (o instanceof String) {
                GlideApp.with(context).load(o.toString()).into(holder.ivImage);
                holder.tvFileSize.setText(new File(o.toString()).length() + "");
            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }


        public ArrayList getFiles() {
            return files;
        }

        /**
         * Keeps the given list itself and does not notify; callers must call notifyDataSetChanged,
         * as initView does.
         */
        public ImageListAdapter setFiles(ArrayList files) {
            this.files = files;
            return this;
        }
    }
}
