/*
 * Unpacks a zip file given by path into a folder beside it, collects the images inside, and shows
 * them in a four-column grid. initView builds the grid and puts up a progress dialog. parseIntent
 * then does the unzip and scan through AppExecutors.runOnMulti and posts the sorted list as a UI
 * message. processUIMessage adds the list to the adapter and closes the dialog, or closes it and
 * shows a failure toast. Images are ordered by numeric file name where names are integers.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;
import com.pribevel.wechatrestore.ui.adapters.ZipImageListAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ZipImageListActivity extends BaseActivity implements ImageListAdapter.ImageSelectChangedListener {
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvSelectCount;
    private TextView tvbtnRecoveredImage;
    private RecyclerView rvImageList;
    private ZipImageListAdapter adapter;
    private List<File> tempImgs = new ArrayList<File>();

    /**
     * Recognised image extensions, lower case and including the dot, compared against the
     * lower-cased suffix in listFiles.
     */
    private final List<String> extensions = Arrays.asList(".jpg", ".jpeg", ".png", ".bmp");
    private ViewGroup loadingView;
    /**
     * Message ids that tell the two background results apart in processUIMessage.
     */
    private static final int MSG_LIST_FILE_COMPLETE = 899;
    private static final int MSG_UNZIP_FAILED = 4;

    public static final String EXTRA_ZIP_FILE_PATH = "EXTRA_ZIP_FILE_PATH";

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("图片预览").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvbtnSelectAll = (TextView) findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = (TextView) findViewById(R.id.tvbtnRecover);
        tvSelectCount = (TextView) findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = (TextView) findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = (RecyclerView) findViewById(R.id.rvImagelist);

        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Each cell gets a quarter of the screen width, matching the four grid columns.
        adapter = new ZipImageListAdapter(dm.widthPixels / 4);

        rvImageList.setAdapter(adapter);

        // The dialog opens before the background work starts, and either result message closes it.
        showPgDialog("加载图片", "正在解压文件，请稍候...");
        parseIntent();
        tvbtnSelectAll.setOnClickListener((view) -> {
            onSelectAllClick(view);
        });
        tvbtnRecover.setOnClickListener((view) -> {
            onRecoverClick(view);
        });
        tvbtnRecoveredImage.setOnClickListener((view) -> {
            NavigateUtil.goRecoveredImageActivity(this);
        });
    }

    void parseIntent() {
        // The output folder name is the zip name's hashCode followed by its last-modified time to
        // the millisecond (17 digits from yyyyMMddHHmmssSSS). The same unchanged zip therefore
        // maps to the same folder, while a modified one gets a new folder.
        String zipFilePath = getIntent().getStringExtra(EXTRA_ZIP_FILE_PATH);
        File zipFile = new File(zipFilePath);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String zipFileModified = simpleDateFormat.format(new Date(zipFile.lastModified()));
        String outputDirName = zipFile.getName().hashCode() + zipFileModified;
        File outputDir = new File(zipFile.getParent() + File.separator + outputDirName);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        // Unzip, scan and sort all happen inside this task; any exception from them is reported as
        // MSG_UNZIP_FAILED instead of a list.
        AppExecutors.runOnMulti(() -> {
            try {
                ZipUtil.unzip(zipFile, outputDir);

                List<File> images = new ArrayList<>();
                listFiles(outputDir, images);

                Collections.sort(images, new FileNameNumberComparator());

                postUIMessage(MSG_LIST_FILE_COMPLETE, 0, 0, images);

            } catch (Exception ex) {
                ex.printStackTrace();
                postUIMessage(MSG_UNZIP_FAILED);
            }
        });
    }

    /**
     * Walks the directory tree depth-first and appends to the caller's list each file whose text
     * from the last dot on is in extensions, ignoring case. So A.JPG is kept and a file named
     * readme is skipped.
     */
    void listFiles(File directory, final List<File> files) {
        for (File file : directory.listFiles()) {
            if (file.isFile()) {
                int dotIndex = file.getName().lastIndexOf(".");
                if (dotIndex < 0) {
                    // 没有扩展名的文件不是图片
                    continue;
                }
                String ext = file.getName().substring(dotIndex).toLowerCase();
                if (extensions.contains(ext)) {
                    files.add(file);
                }
            } else if (file.isDirectory()) {
                listFiles(file, files);
            }
        }
    }

    @Override
    public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        switch (msg.what) {
            case MSG_LIST_FILE_COMPLETE:
                // msg.obj holds the sorted list posted by the background task.
                List<File> images = (List<File>) msg.obj;
                adapter.addImages(images);
                dismissPgDialog();
                break;
            case MSG_UNZIP_FAILED:
                dismissPgDialog();
                showToast("非常抱歉,解压失败,请返回重试.");
                break;
        }
    }

    /**
     * 根据输入的按照数字命名的文件进行排序
     */
    public static class FileNameNumberComparator implements Comparator<File> {
        /**
         * Strips the text from the last dot on, so 12.jpg gives 12. A name with no dot throws,
         * which both callers catch.
         */
        public String getNameWithoutExtension(File file) {
            String fileName = file.getName();
            return fileName.substring(0, fileName.lastIndexOf("."));
        }

        /**
         * Orders integer names by value, so 9.png comes before 10.jpg, where plain string order
         * would put 10.jpg first.
         */
        @Override
        public int compare(File o1, File o2) {
            try {
                // If either name is not a pure integer or has no dot, parsing throws and the
                // comparison falls back to numeric names first, then a case-insensitive name
                // order.
                return Integer.compare(Integer.parseInt(getNameWithoutExtension(o1)), Integer.parseInt(getNameWithoutExtension(o2)));
            } catch (Exception ex) {
                // A numeric name sorts before any other name, so the order stays consistent.
                boolean number1 = isNumber(o1);
                if (number1 != isNumber(o2)) {
                    return number1 ? -1 : 1;
                }
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        }

        /**
         * True when the name before the last dot parses as an int; a missing dot, non-digit
         * characters or a value beyond int range all give false.
         */
        private boolean isNumber(File file) {
            try {
                Integer.parseInt(getNameWithoutExtension(file));
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    public class MessageRecoverImageComplete {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zipimagelist;
    }

    /**
     * Updates the count label from the total the adapter reports.
     */
    @Override
    public void onImageSelectChanged(boolean isSelected, int position, File filename, int selectedImageCount) {
        tvSelectCount.setText("已选择" + selectedImageCount + "张");
    }

    public void onSelectAllClick(View view) {
        if (tvbtnSelectAll.getText().equals("全选")) {
            tvbtnSelectAll.setText("全不选");
        } else {
            tvbtnSelectAll.setText("全选");
        }
    }

    public void onRecoverClick(View view) {
    }

}
