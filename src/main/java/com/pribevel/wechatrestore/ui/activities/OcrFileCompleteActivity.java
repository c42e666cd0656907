/*
 * Shows the result of an OCR conversion task, one page at a time, with the recognized text beside
 * its source image. A database-thread load reads the task and its zip item order, unzips the
 * task's original zip next to itself, splits the saved text file into pages on PAGE_BREAKER and
 * posts MSG_DATA_LOADED. processUIMessage then renders the current page. Edits to a page are
 * written back into pageTextList and the whole file is saved again. Word and PDF export join all
 * pages, send them to HttpManager and report the outcome back to processUIMessage through UI
 * messages.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ShareFileUtils;
import com.pribevel.wechatrestore.utils.TextUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Expects the task id and an AbilityEnum constant name in the EXTRA_TASK_ID and EXTRA_CONVERT_TYPE
 * intent extras.
 */
public class OcrFileCompleteActivity extends BaseActivity {

    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    /**
     * Falls back to 0 when the intent carries no EXTRA_TASK_ID.
     */
    private long taskId;
    private TextView tvBuyVip;
    private TextView tvViewFile;
    private TextView tvShareFile;
    private TextView tvCopyText;
    private TextView tvPreImage;
    private TextView tvNextImage;
    private TextView tvTranslate;
    private SegmentedGroup segmentedGroup;
    private EditText etText;
    private Task task;
    private ImageView ivImage;
    /**
     * One entry per page, in file order; the database load replaces the whole list, and pageIndex
     * indexes both this list and zipItemOrders.
     */
    private List<String> pageTextList = new ArrayList<>();
    /**
     * Kept within 0 to size-1 by the previous and next buttons.
     */
    private int pageIndex = 0;
    private List<ZipItemOrder> zipItemOrders;
    /**
     * Assigned on the database thread before MSG_DATA_LOADED is posted, and read by
     * updateUIByIndex once that message arrives.
     */
    private File unzipDir;
    private View ll_page;
    private TextView tvAll2Word;
    private TextView tvAll2Pdf;


    /**
     * Written between pages in the saved file and in the export payloads; the trailing newline is
     * part of the marker.
     */
    private static final String PAGE_BREAKER = "==123_PAGE_BREAKER_PAGE_BREAKER_123==\n";
    /**
     * Only used here to pick the product type offered by the buy button.
     */
    private AbilityEnum convertType;

    @Override
    protected void initView() {
        super.initView();
        // Runs first so taskId is set before the database load at the end of this method starts.
        parseArguments();
        setToolbarTitle("转换成功").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvBuyVip = findViewById(R.id.tvBuyVip);
        tvViewFile = findViewById(R.id.tvViewFile);
        tvShareFile = findViewById(R.id.tvShareFile);
        tvCopyText = findViewById(R.id.tvCopyText);
        tvPreImage = findViewById(R.id.tvPreImage);
        tvNextImage = findViewById(R.id.tvNextImage);
        tvTranslate = findViewById(R.id.tvTranslate);
        segmentedGroup = findViewById(R.id.segmented2);
        ll_page = findViewById(R.id.ll_page);
        etText = findViewById(R.id.etText);
        ivImage = findViewById(R.id.ivImage);
        tvAll2Word = findViewById(R.id.tvAll2Word);
        tvAll2Pdf = findViewById(R.id.tvAll2Pdf);

        // Only the text box is shown or hidden; the image view stays as it is.
        segmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbtnImage:
                    etText.setVisibility(View.GONE);
                    break;
                case R.id.rbtnText:
                    etText.setVisibility(View.VISIBLE);
                    break;
            }
        });

        tvBuyVip.setOnClickListener(v -> goBuyProductActivity(convertType.getProductType(), "购买文字识别服务", true));
        tvViewFile.setOnClickListener(v -> openFile());
        tvShareFile.setOnClickListener(v -> shareFile());
        // Bounds checks keep pageIndex valid; with 3 pages, next stops at index 2 and previous
        // stops at 0.
        tvPreImage.setOnClickListener(v -> {
            if (pageIndex > 0) {
                pageIndex--;
                updateUIByIndex();
            } else {
                showToast("已经是第一张了");
            }
        });
        tvNextImage.setOnClickListener(v -> {
            if (pageIndex < pageTextList.size() - 1) {
                pageIndex++;
                updateUIByIndex();
            } else {
                showToast("已经是最后一张了");
            }
        });

        tvAll2Word.setOnClickListener(v -> {
            // For pages "a" and "b" this sends "a", then the marker, then "b"; the network call
            // runs off the UI thread and its outcome comes back through postUIMessage.
            String str = TextUtils.join(PAGE_BREAKER, pageTextList);
            showPgDialog("提示", "正在导出,请稍后...");
            AppExecutors.runOnMulti(() -> {

                DataResponse<String> res =  HttpManager.exportWord(str);
                if(res.isOk()){
                    String exportPath = getExportWordPath();
                    // A failed download posts the error without an object, so the toast shows the
                    // generic text.
                    boolean ok = HttpManager.downloadFile(res.getData(), exportPath);
                    if(ok){
                        postUIMessage(MSG_EXPORT_WORD_SUCCESS, 0, 0, exportPath);
                    }else{
                        postUIMessage(MSG_EXPORT_WORD_ERROR);
                    }
                }else{
                    // The server's message rides in obj and is appended to the failure toast.
                    postUIMessage(MSG_EXPORT_WORD_ERROR, 0, 0, res.getMessage());
                }
            });
        });

        // Same flow as the Word export, with the PDF endpoint, path and message codes.
        tvAll2Pdf.setOnClickListener(v -> {
            String str = TextUtils.join(PAGE_BREAKER, pageTextList);
            showPgDialog("提示", "正在导出,请稍后...");
            AppExecutors.runOnMulti(() -> {
                DataResponse<String> res =  HttpManager.exportPdf(str);
                if(res.isOk()){
                    String exportPath = getExportPdfPath();
                    boolean ok = HttpManager.downloadFile(res.getData(), exportPath);
                    if(ok){
                        postUIMessage(MSG_EXPORT_PDF_SUCCESS, 0, 0, exportPath);
                    }else{
                        postUIMessage(MSG_EXPORT_PDF_ERROR);
                    }
                }else{
                    postUIMessage(MSG_EXPORT_PDF_ERROR, 0, 0, res.getMessage());
                }
            });
        });

        tvCopyText.setOnClickListener(v -> {
            // Versions before HONEYCOMB use the older android.text clipboard; later versions use
            // ClipData. Both copy only the text box, which holds the current page.
            int sdk = Build.VERSION.SDK_INT;
            if(sdk < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(etText.getText().toString());
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", etText.getText().toString());
                    clipboard.setPrimaryClip(clip);
                }
            }
            showToast("已复制");
        });

        tvTranslate.setOnClickListener(v -> {
            // The translate screen takes its ability from the stored task, not from convertType.
            // task is null until the database load finishes, so a tap before then does nothing.
            if (task == null) return;
            NavigateUtil.goOcrTranslateActivity(this, task.getId(), AbilityEnum.valueOf(task.getAbility()));
        });

        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check skips edits made before the load fills the list. The setText in
                // updateUIByIndex also triggers this, so showing a page rewrites the saved file
                // with the same content.
                if(pageIndex >= 0 && pageIndex < pageTextList.size()) {
                    // Removing and then inserting at the same index replaces that page in place.
                    pageTextList.remove(pageIndex);
                    pageTextList.add(pageIndex, s.toString());
                    // Rejoining with the same PAGE_BREAKER keeps the saved file in the format
                    // the loader splits on, so edited pages survive a reload page for page. The
                    // join runs here, on the thread that changes the list.
                    String str = TextUtil.join(pageTextList, PAGE_BREAKER);
                    // File writes go to the database executor, off the UI thread.
                    AppExecutors.runDbThread(() -> {
                        FileUtil.writeString(task.getSavedPath(), str);
                    });
                }
            }
        });
        // Loads the task and the page image order from the database, then unpacks the images this
        // screen shows.
        AppExecutors.runDbThread(() -> {
            task = WxRApplication.getDatabase().taskDao().getById(taskId);
            zipItemOrders = WxRApplication.getDatabase().zipItemOrderDao().getByTaskId(task.getId());
            // 解压文件到一个目录
            String zipFilePathStr = task.getOriginalFilePath();
            File zipFile = new File(zipFilePathStr);
            // When the zip is missing, pageTextList stays empty and MSG_DATA_LOADED is never
            // posted, so no page is shown.
            if (!zipFile.exists()) {
                postUIMessage(MSG_FILE_NOT_FOUND);
                return;
            }
            Log.d("lhp", "zip file:" + zipFilePathStr);
            // The folder name is the hash of the zip's file name with '-' turned into 'a',
            // followed by the zip's modification time to the millisecond. For example, a hash of
            // -123 gives "a123" followed by 17 digits, so an unchanged zip always maps to the same
            // folder.
            String unzipDirName = "" + zipFile.getName().hashCode();
            unzipDirName = unzipDirName.replace("-", "a");
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date(zipFile.lastModified());
            String fileDate = format.format(date);
            unzipDirName += fileDate;

            File unzipDir = new File(zipFile.getParent() + File.separator + unzipDirName);
            if (unzipDir.exists()) {
                unzipDir.delete();
            }
            Log.d("lhp", "unzip dir:" + unzipDir.getAbsolutePath());
            // Stored in the field before unzipping, ahead of the message that makes
            // updateUIByIndex read it.
            this.unzipDir = unzipDir;
            ZipUtil.unzip(zipFile, unzipDir);

            // The page text comes from the task's saved file, not from the zip.
            String body = FileUtil.readToString(task.getSavedPath());
            // split treats PAGE_BREAKER as a regex; its characters are all literal there, so it
            // splits on the exact marker. The limit -1 keeps trailing empty pages, so a saved
            // file ending in the marker loads with as many pages as it was written with.
            pageTextList = Linq.of(body.split(PAGE_BREAKER, -1)).toList();
            postUIMessage(MSG_DATA_LOADED);
        });

    }

    /**
     * Builds the export path from the saved file's name with its extension dropped, in the same
     * folder; /x/doc.txt becomes /x/doc-exportword.docx. The name must contain a dot, because
     * lastIndexOf returns -1 otherwise and substring then throws.
     */
    private String getExportWordPath(){
        File tf = new File(task.getSavedPath());
        String name = tf.getName();
        name = name.substring(0, name.lastIndexOf("."));
        name += "-exportword.docx";
        return tf.getParent() + File.separator + name;
    }

    /**
     * Same derivation as the Word path; /x/doc.txt becomes /x/doc-exportpdf.pdf.
     */
    private String getExportPdfPath(){
        File tf = new File(task.getSavedPath());
        String name = tf.getName();
        name = name.substring(0, name.lastIndexOf("."));
        name += "-exportpdf.pdf";
        return tf.getParent() +File.separator + name;
    }


    private void openFile() {
        // As with translate, a tap before the database load has set task does nothing.
        if (task == null) return;
        File file = new File(task.getSavedPath());
        if (file.exists()) {
            // For abilities ending in TO_IMAGE the saved path is handed to the image list screen;
            // every other ability opens the file with an external viewer.
            if (task.getAbility().endsWith("TO_IMAGE")) {
                NavigateUtil.goZipImageListActivity(this, task.getSavedPath());
            } else {
                OpenFileUtil.openFile(this, task.getSavedPath());
            }
        } else {
            showToast("文件不存在。");
        }
    }

    private void shareFile() {
        if (task == null) return;
        ShareFileUtils.shareFile(this, task.getSavedPath());
    }

    /**
     * Runs on the UI thread for each posted message. Both success cases dismiss the progress
     * dialog and offer share, close and open on the exported file.
     */
    @Override
    public void processUIMessage(Message message) {
        switch (message.what) {
            case MSG_DATA_LOADED:
                updateUIByIndex();
                break;
            case MSG_FILE_NOT_FOUND:
                showToast("文件不存在,可能已被删除");
                break;
            case MSG_EXPORT_WORD_SUCCESS:
                dismissPgDialog();
                // obj is the exportPath posted by the export task.
                String wfile = message.obj.toString();
                showMDialog("温馨提示", "导出成功,文件已保存到:" + wfile, "分享文件", (dialog, which) -> {
                    ShareFileUtils.shareFile(OcrFileCompleteActivity.this, wfile);
                }, "关闭", (dialog, which) -> {
                    dialog.dismiss();
                }, "打开文件", (dialog, which) -> {
                    OpenFileUtil.openFile(this, wfile);
                }, false, false);
                break;
            case MSG_EXPORT_WORD_ERROR:
                dismissPgDialog();
                // obj is null when the download failed, and holds the server message when the
                // export request was refused.
                if(message.obj == null){
                    showToast("导出失败,请重试");
                }else {
                    showToast("导出失败,请重试." + message.obj.toString());
                }
                break;
            case MSG_EXPORT_PDF_SUCCESS:
                dismissPgDialog();
                String pfile = message.obj.toString();
                showMDialog("温馨提示", "导出成功,文件已保存到:" + pfile, "分享文件", (dialog, which) -> {
                    ShareFileUtils.shareFile(OcrFileCompleteActivity.this, pfile);
                }, "关闭", (dialog, which) -> {
                    dialog.dismiss();
                }, "打开文件", (dialog, which) -> {
                    OpenFileUtil.openFile(this, pfile);
                }, false, false);
                break;
            case MSG_EXPORT_PDF_ERROR:
                dismissPgDialog();

                if(message.obj == null){
                    showToast("导出失败,请重试");
                }else {
                    showToast("导出失败,请重试." + message.obj.toString());
                }
                break;
        }
        // The base class still sees every message after this switch has handled it.
        super.processUIMessage(message);
    }

    /**
     * Renders the page at pageIndex. The pager row is hidden for a single page and never shown
     * again.
     */
    private void updateUIByIndex() {
        if (pageTextList.size() <= 1) {
            ll_page.setVisibility(View.GONE);
        }

        // Needs a non-empty list. After a load it has at least one entry, because split with limit
        // -1 returns one element even for an empty file.
        String str = pageTextList.get(pageIndex);
        etText.setText(str);
        // 加载图片
        if (zipItemOrders != null && zipItemOrders.size() > 1) {
            // Assumes zipItemOrders has at least as many entries as there are pages.
            ZipItemOrder zipItemOrder = zipItemOrders.get(pageIndex);
            String imgPath = unzipDir.getAbsolutePath() + File.separator + zipItemOrder.getFilename();
            Log.d("lhp", "image path: " + imgPath);
            GlideApp.with(this).load(new File(imgPath)).into(ivImage);
        } else {
            // listFiles returns files in no set order, so "first" is whichever file the file
            // system lists first.
            File[] files = unzipDir.listFiles(File::isFile);
            if (files != null && files.length > 0) {
                File imgFile = files[0];
                Log.d("lhp", "image path: " + imgFile.getAbsolutePath());
                GlideApp.with(this).load(imgFile).into(ivImage);
            }
        }
    }

    private void parseArguments() {
        Intent intent = getIntent();
        taskId = intent.getLongExtra(EXTRA_TASK_ID, 0L);
        // valueOf throws when the extra is missing or is not an AbilityEnum constant name.
        convertType = AbilityEnum.valueOf(intent.getStringExtra(EXTRA_CONVERT_TYPE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ocr_file_complete;
    }

    /**
     * Distinct codes that postUIMessage callers and the processUIMessage switch use to tell
     * messages apart.
     */
    private static final int MSG_DATA_LOADED = 0x12E;
    private static final int MSG_FILE_NOT_FOUND = 0x1a0;
    private static final int MSG_EXPORT_WORD_SUCCESS = 0x366;
    private static final int MSG_EXPORT_WORD_ERROR = 0x3bb;
    private static final int MSG_EXPORT_PDF_SUCCESS = 0x246;
    private static final int MSG_EXPORT_PDF_ERROR = 0x34d;
}
