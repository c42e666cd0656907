/*
 * Shows a task's recognized text page by page beside a machine translation, lets the user edit and
 * save that translation, and exports it to Word or PDF through the server. Loading starts in
 * initView: a database thread reads the task and its zip item orders, unpacks the original
 * archive, splits the saved text into pages on PAGE_BREAKER, and then calls translate.
 * Translations are cached in translatedMap per language pair and filled on a worker thread.
 * Results and failures come back as UI messages in processUIMessage, which refreshes the views
 * through updateUIByIndex. pageIndex is the shared cursor for paging, display and the edit
 * listener.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ShareFileUtils;
import com.pribevel.wechatrestore.utils.TextUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcrTranslateActivity extends BaseActivity {
    /**
     * Intent extras read by parseArguments: the task id as a long and the convert type as the name
     * of an AbilityEnum constant.
     */
    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    /**
     * Separates pages in the saved source text, in the translated text file and in the export
     * content, so the same value must be used for splitting and joining.
     */
    private static final String PAGE_BREAKER = "==123_PAGE_BREAKER_PAGE_BREAKER_123==\n";
    private TextView tvBuyVip;
    private TextView tvViewFile;
    private TextView tvShareFile;
    private TextView tvCopyText;
    private TextView tvPreImage;
    private TextView tvNextImage;
    private TextView tvSourceText;
    private EditText etTranlatedText;
    private TextView tvAll2Word;
    private TextView tvAll2Pdf;

    private View ll_page;
    private Spinner spinSource;
    private Spinner spinTarget;

    /**
     * Defaults to 0 when the intent carries no task id.
     */
    private long taskId;
    /**
     * Set on the database thread during loading; openFile, shareFile and the path helpers read it,
     * so they depend on loading having finished.
     */
    private Task task;
    private AbilityEnum convertType;
    private List<ZipItemOrder> zipItemOrders;
    private File unzipDir;
    /**
     * Starts empty, and translate reads an empty list as "not loaded yet"; the load thread
     * replaces the whole list rather than adding to it.
     */
    private List<String> pageTextList = new ArrayList<>();
    /**
     * Keyed by getTranslatedKey; each value holds one translated string per page, in the same
     * order as pageTextList.
     */
    private final Map<String, List<String>> translatedMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Index into both pageTextList and the translated list of the current pair.
     */
    private int pageIndex = 0;

    /**
     * Language codes from resources, indexed by spinner position.
     */
    private String[] languages;

    private String sourceLange = "zh-CN";
    private String targetLanguage = "en";

    private static final int MSG_DATA_LOADED = 302;
    private static final int MSG_TRANSLATE_FAILED = 7;
    private static final int MSG_FILE_NOT_FOUND = 416;
    private static final int MSG_EXPORT_WORD_SUCCESS = 870;
    private static final int MSG_EXPORT_WORD_ERROR = 955;
    private static final int MSG_EXPORT_PDF_SUCCESS = 582;
    private static final int MSG_EXPORT_PDF_ERROR = 845;

    /**
     * Cache key for a language pair; for example, the defaults "zh-CN" and "en" give "zh-CNtoen",
     * so changing either spinner looks up a different entry.
     */
    private String getTranslatedKey() {
        return sourceLange + "to" + targetLanguage;
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs first because the load thread below needs taskId, and the buy button needs
        // convertType.
        parseArguments();
        setToolbarTitle("转换成功").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvBuyVip = findViewById(R.id.tvBuyVip);
        tvViewFile = findViewById(R.id.tvViewFile);
        tvShareFile = findViewById(R.id.tvShareFile);
        tvCopyText = findViewById(R.id.tvCopyText);
        tvPreImage = findViewById(R.id.tvPreImage);
        tvNextImage = findViewById(R.id.tvNextImage);
        ll_page = findViewById(R.id.ll_page);
        tvSourceText = findViewById(R.id.tvSourceText);
        etTranlatedText = findViewById(R.id.etTranlatedText);
        tvAll2Word = findViewById(R.id.tvAll2Word);
        tvAll2Pdf = findViewById(R.id.tvAll2Pdf);
        spinSource = findViewById(R.id.spinSource);
        spinTarget = findViewById(R.id.spinTarget);

        // These selections are made before the listeners are attached, but any selection change
        // reported later still calls the listeners. Each such call shows a progress dialog and
        // starts a translation once the pages are loaded.
        spinSource.setSelection(1);
        spinTarget.setSelection(3);
        // Read before the listeners are attached, because they index into it.
        languages = getResources().getStringArray(R.array.languages);

        spinSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes languages directly, so the spinner entries must be in the
                // same order as the languages array.
                sourceLange = languages[position];
                showPgDialog("温馨提示", "正在翻译,请稍候...");
                translate(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the source spinner: the spinner order must match the languages
                // array.
                targetLanguage = languages[position];
                showPgDialog("温馨提示", "正在翻译,请稍候...");
                translate(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Lets the source TextView scroll long page text on its own.
        tvSourceText.setMovementMethod(new ScrollingMovementMethod());

        tvBuyVip.setOnClickListener(this::onClick);
        tvViewFile.setOnClickListener(this::onClick);
        tvShareFile.setOnClickListener(this::onClick);
        tvPreImage.setOnClickListener(this::onClick);
        tvNextImage.setOnClickListener(this::onClick);
        tvAll2Word.setOnClickListener(this::onClick);
        tvAll2Pdf.setOnClickListener(this::onClick);
        tvCopyText.setOnClickListener(this::onClick);
        etTranlatedText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves user edits: the current page's entry in the cached list for the current
                // pair is replaced, and the whole translated file is rewritten on the database
                // thread. setText in updateUIByIndex also fires this listener, so showing a page
                // rewrites the file too.
                List<String> list = translatedMap.get(getTranslatedKey());
                if (list != null && pageIndex >= 0 && pageIndex < list.size()) {
                    // Removing and then adding at the same index replaces one page and keeps the
                    // list size, so other pages keep their indexes.
                    list.remove(pageIndex);
                    list.add(pageIndex, s.toString());
                    // The joined string is built on the UI thread, and only that string is handed
                    // to the database thread.
                    String content = TextUtil.join(list, PAGE_BREAKER);
                    AppExecutors.runDbThread(() -> {
                        FileUtil.writeString(getTranlateTextFilePath(), content);
                    });
                }
            }
        });
        // Stays up until MSG_DATA_LOADED, MSG_TRANSLATE_FAILED or MSG_FILE_NOT_FOUND is handled.
        showPgDialog();
        AppExecutors.runDbThread(() -> {
            task = WxRApplication.getDatabase().taskDao()
                    .getById(taskId);
            // Item orders are fetched by the id of the loaded task, so the task lookup must come
            // first.
            zipItemOrders = WxRApplication.getDatabase().zipItemOrderDao()
                    .getByTaskId(task.getId());

            String filePath = task.getOriginalFilePath();
            File file = new File(filePath);
            // If the archive is gone, only a toast is posted; its handler dismisses the progress
            // dialog.
            if (!file.exists()) {
                postUIMessage(MSG_FILE_NOT_FOUND);
                return;
            }
            Log.d("lhp", "zip file:" + filePath);
            //unzip
            String unzipDirName = ("" + file.getName().hashCode()).replace("-", "a")
                    + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(file.lastModified()));
            // Created beside the archive, in the archive's parent directory.
            File unzipDir = new File(file.getParent() + File.separator + unzipDirName);
            if (unzipDir.exists()) {
                unzipDir.delete();
            }
            Log.d("lhp", "unzip dir:" + unzipDir.getAbsolutePath());
            this.unzipDir = unzipDir;
            ZipUtil.unzip(file, unzipDir);

            // The whole saved text file is read at once and then split into pages.
            String text = FileUtil.readToString(task.getSavedPath());
            // The -1 limit keeps trailing empty strings, so "a" + PAGE_BREAKER + "b" +
            // PAGE_BREAKER gives three pages: "a", "b" and "".
            pageTextList = Linq.of(text.split(PAGE_BREAKER, -1)).toList();
            // Spinner callbacks that came before loading finished returned early, so this call
            // gives the first translation.
            translate(false);
        });
    }

    /**
     * With forceReTrans false, a cached translation for the pair is reused; every caller shown
     * passes false.
     */
    private void translate(boolean forceReTrans) {
        if (pageTextList.isEmpty()) return; // not loaded yet: the load translates when done
        String translatedKey = getTranslatedKey();
        // The pair and its key are copied before the worker starts, so the result is stored under
        // the pair that was requested even if a spinner changes during the request.
        String source = sourceLange, target = targetLanguage;
        if (translatedMap.containsKey(translatedKey) && !forceReTrans) {
            // Nothing new is fetched; the message only dismisses the dialog and redraws the
            // current page from the cache.
            postUIMessage(MSG_DATA_LOADED);
        } else {
            AppExecutors.runOnMulti(() -> {
                // All pages go in one request, and updateUIByIndex reads the result with
                // pageIndex, so it must have one entry per page in page order.
                DataResponse<List<String>> translated = HttpManager.translateAll(pageTextList,
                        source, target);
                if (translated.isOk()) {
                    // translatedMap is synchronized: it is written here on a worker thread and
                    // read on the UI thread.
                    translatedMap.put(translatedKey, translated.getData());
                    postUIMessage(MSG_DATA_LOADED);
                } else {
                    // The response travels as msg.obj so that processUIMessage can choose its
                    // reaction from the response code.
                    postUIMessage(MSG_TRANSLATE_FAILED, translated);
                }
            });
        }
    }

    /**
     * One click handler for every button, dispatched by view id.
     */
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBuyVip:
                // The product type comes from the convert type passed in the intent.
                goBuyProductActivity(convertType.getProductType(),
                        "购买文字识别服务", true);
                break;
            case R.id.tvViewFile:
                openFile();
                break;
            case R.id.tvShareFile:
                shareFile();
                break;
            case R.id.tvPreImage:
                // Paging stays within 0 to size-1; with three pages, Previous stops at index 0
                // with a toast.
                if (pageIndex > 0) {
                    pageIndex--;
                    updateUIByIndex();
                } else {
                    showToast("已经是第一张了");
                }
                break;
            case R.id.tvNextImage:
                // With three pages, Next stops at index 2 and shows a toast instead.
                if (pageIndex < pageTextList.size() - 1) {
                    pageIndex++;
                    updateUIByIndex();
                } else {
                    showToast("已经是最后一张了");
                }
                break;
            case R.id.tvAll2Word:
                // Export joins the translated pages for the current pair with the same separator
                // used on disk. With no translation for the pair there is nothing to export.
                if (!translatedMap.containsKey(getTranslatedKey())) {
                    showToast("翻译失败,请选择语言重试.");
                    break;
                }
                String content = TextUtils.join(PAGE_BREAKER, translatedMap.get(getTranslatedKey()));
                showPgDialog("提示", "正在导出,请稍后...");
                // The server's response data is downloaded to the local Word path. A successful
                // download posts that path as msg.obj; a failed download posts no object; a server
                // error posts its message.
                AppExecutors.runOnMulti(() -> {
                    DataResponse<String> resp = HttpManager.exportWord(content);
                    if (resp.isOk()) {
                        //保存文件
                        String localSavedPath = getExportWordPath();
                        if (HttpManager.downloadFile(resp.getData(), localSavedPath)) {
                            postUIMessage(MSG_EXPORT_WORD_SUCCESS, 0, 0, localSavedPath);
                        } else {
                            postUIMessage(MSG_EXPORT_WORD_ERROR);
                        }
                    } else {
                        postUIMessage(MSG_EXPORT_WORD_ERROR, 0, 0, resp.getMessage());
                    }
                });
                break;
            case R.id.tvAll2Pdf:
                // Same checks and flow as the Word export, with the PDF endpoint and path.
                if (!translatedMap.containsKey(getTranslatedKey())) {
                    showToast("翻译失败,请选择语言重试.");
                    break;
                }
                String pdfContent = TextUtils.join(PAGE_BREAKER, translatedMap.get(getTranslatedKey()));
                showPgDialog("提示", "正在导出,请稍后...");
                AppExecutors.runOnMulti(() -> {
                    DataResponse<String> resp = HttpManager.exportPdf(pdfContent);
                    if (resp.isOk()) {
                        //保存文件
                        String localSavedPath = getExportPdfPath();
                        if (HttpManager.downloadFile(resp.getData(), localSavedPath)) {
                            postUIMessage(MSG_EXPORT_PDF_SUCCESS, 0, 0, localSavedPath);
                        } else {
                            postUIMessage(MSG_EXPORT_PDF_ERROR);
                        }
                    } else {
                        postUIMessage(MSG_EXPORT_PDF_ERROR, 0, 0, resp.getMessage());
                    }
                });
                break;
            case R.id.tvCopyText:
                // Below Honeycomb the older text ClipboardManager is used; otherwise the content
                // ClipboardManager is used, and a null service skips the copy, though the toast
                // still shows.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(etTranlatedText.getText().toString());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null)
                        clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", etTranlatedText.getText().toString()));
                }
                showToast("已复制");
                break;
            default:
                break;
        }
    }

    /**
     * Takes the saved file's name up to its last dot, adds "-tran-", the target code and ".txt",
     * and keeps the same directory, so "/x/doc.txt" with "en" gives "/x/doc-tran-en.txt". The name
     * must contain a dot, because with lastIndexOf at -1 substring throws.
     */
    private String getTranlateTextFilePath() {
        File zipFile = new File(task.getSavedPath());
        String exportFileName = zipFile.getName().substring(0, zipFile.getName().lastIndexOf("."))
                + "-tran-" + targetLanguage + ".txt";
        return zipFile.getParent() + File.separator + exportFileName;
    }

    /**
     * Built from the translated text path, so each target language gets its own export:
     * "/x/doc-tran-en.txt" becomes "/x/doc-tran-en-exportword.docx".
     */
    private String getExportWordPath() {
        File wordFile = new File(getTranlateTextFilePath());
        String exportFileName = wordFile.getName().substring(0, wordFile.getName().lastIndexOf("."))
                + "-exportword.docx";
        return wordFile.getParent() + File.separator + exportFileName;
    }

    /**
     * Built the same way as the Word path: "/x/doc-tran-en.txt" becomes
     * "/x/doc-tran-en-exportpdf.pdf".
     */
    private String getExportPdfPath() {
        File pdfFile = new File(getTranlateTextFilePath());
        String exportFileName = pdfFile.getName().substring(0, pdfFile.getName().lastIndexOf("."))
                + "-exportpdf.pdf";
        return pdfFile.getParent() + File.separator + exportFileName;
    }

    private void openFile() {
        if ((new File(task.getSavedPath())).exists()) {
            // Abilities whose name ends in "TO_IMAGE" open the saved file in the zip image list
            // screen; all others go to the generic file opener.
            if (task.getAbility().endsWith("TO_IMAGE")) {
                NavigateUtil.goZipImageListActivity(this, task.getSavedPath());
            } else
                OpenFileUtil.openFile(this, task.getSavedPath());
        } else
            showToast("文件不存在。");
    }

    private void shareFile() {
        ShareFileUtils.shareFile(this, task.getSavedPath());
    }


    @Override
    public void processUIMessage(Message msg) {
        // Every case shown dismisses the progress dialog first, and the base class still gets the
        // message afterwards.
        switch (msg.what) {
            case MSG_DATA_LOADED:
                dismissPgDialog();
                updateUIByIndex();
                break;
            case MSG_TRANSLATE_FAILED:
                dismissPgDialog();
                DataResponse translateResp = (DataResponse) msg.obj;
                // Response code "100" shows the server message and opens the OCR membership
                // purchase screen, "101" shows only the message, and any other code shows a
                // generic retry toast.
                if ("100".equals(translateResp.getCode())) {
                    showToast(translateResp.getMessage());
                    NavigateUtil.goBuyProductActivity(this, ProductTypeEnum.TYPE_OCR_COMMON,
                            "购买文字识别会员");
                } else if ("101".equals(translateResp.getCode())) {
                    showToast(translateResp.getMessage());
                } else {
                    showToast("翻译失败,请选择语言重试.");
                }
                break;
            case MSG_FILE_NOT_FOUND:
                dismissPgDialog();
                showToast("文件不存在,可能已被删除");
                break;
            case MSG_EXPORT_WORD_SUCCESS:
                dismissPgDialog();
                // msg.obj holds the local path that the export worker downloaded to.
                String exportWordPath = msg.obj.toString();
                showMDialog("温馨提示", "导出成功,文件已保存到:" + exportWordPath, "分享文件",
                        (dialog, which) -> {
                            ShareFileUtils.shareFile(OcrTranslateActivity.this, exportWordPath);
                        }, "关闭", (dialog, which) -> {
                            dialog.dismiss();
                        }, "打开文件", (dialog, which) -> {
                            OpenFileUtil.openFile(OcrTranslateActivity.this, exportWordPath);
                        }, false, false);
                break;
            case MSG_EXPORT_WORD_ERROR:
                dismissPgDialog();
                // A null object means the download failed; otherwise it carries the server's error
                // message.
                if (msg.obj == null) {
                    showToast("导出失败,请重试");
                } else {
                    showToast("导出失败,请重试." + msg.obj.toString());
                }
                break;
            case MSG_EXPORT_PDF_SUCCESS:
                dismissPgDialog();
                String exportPdfPath = msg.obj.toString();
                showMDialog("温馨提示", "导出成功,文件已保存到:" + exportPdfPath, "分享文件",
                        (dialog, which) -> {
                            ShareFileUtils.shareFile(OcrTranslateActivity.this, exportPdfPath);
                        }, "关闭", (dialog, which) -> {
                            dialog.dismiss();
                        }, "打开文件", (dialog, which) -> {
                            OpenFileUtil.openFile(OcrTranslateActivity.this, exportPdfPath);
                        }, false, false);
                break;
            case MSG_EXPORT_PDF_ERROR:
                dismissPgDialog();
                if (msg.obj == null) {
                    showToast("导出失败,请重试");
                } else {
                    showToast("导出失败,请重试." + msg.obj.toString());
                }
                break;
            default:
                break;
        }
        super.processUIMessage(msg);
    }

    private void updateUIByIndex() {
        // The page bar is hidden when there is at most one page and is not shown again here.
        if (pageTextList.size() <= 1) {
            ll_page.setVisibility(View.GONE);
        }
        // pageIndex must be valid for pageTextList. The translation is shown only when the current
        // pair has a cached list, and that setText also triggers the edit watcher's save.
        tvSourceText.setText(pageTextList.get(pageIndex));
        List<String> list = this.translatedMap.get(getTranslatedKey());
        if (list != null) {
            etTranlatedText.setText(list.get(pageIndex));
        }
    }

    private void parseArguments() {
        Intent intent = getIntent();
        taskId = intent.getLongExtra(EXTRA_TASK_ID, 0);
        // The convert type extra must name an AbilityEnum constant; valueOf throws for a missing
        // or unknown name.
        convertType = AbilityEnum.valueOf(intent.getStringExtra(EXTRA_CONVERT_TYPE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ocr_translate;
    }
}
