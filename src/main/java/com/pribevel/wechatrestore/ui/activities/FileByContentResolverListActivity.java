package com.pribevel.wechatrestore.ui.activities;

import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileByContentResolverFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.FileByContentResolverListAdapter;

import java.util.List;

/**
 * 选择文件界面: lists the device's files of the ability's source type from MediaStore, searched by
 * title; tapping one goes on to the convert screen with it.
 */
public class FileByContentResolverListActivity extends BaseActivity implements FileByContentResolverFinder.FileFindListener {

    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";

    private EditText etKeyWord;
    private FileByContentResolverListAdapter adapter;
    private FileByContentResolverFinder finder;

    @Override
    protected void initView() {
        super.initView();
        // Must name an AbilityEnum constant, else valueOf throws.
        AbilityEnum convertType = AbilityEnum.valueOf(getIntent().getStringExtra(EXTRA_CONVERT_TYPE));
        setToolbarTitle(convertType.getDesc()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        etKeyWord = findViewById(R.id.etKeyWord);
        RecyclerView rvFileList = findViewById(R.id.rvFileList);
        rvFileList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileByContentResolverListAdapter(this, convertType);
        rvFileList.setAdapter(adapter);

        // The finder holds this listener weakly; the activity outlives its searches.
        finder = new FileByContentResolverFinder(convertType.getSrcFileType(), this).setFileFinderListener(this);
        // Searches with the raw text, untrimmed.
        findViewById(R.id.ivSearch).setOnClickListener(v -> search(etKeyWord.getText().toString()));
        findViewById(R.id.ivClearKeyword).setOnClickListener(v -> {
            // Clearing the text doesn't search by itself, so the full list is asked for here.
            etKeyWord.getText().clear();
            search("");
        });
        // Fills the list at start with every file of the source type.
        search("");
    }

    /**
     * Lists the files whose title contains the keyword; an empty keyword lists them all.
     */
    private void search(String keyWord) {
        // Cleared first so results of an earlier search don't mix in with the new ones.
        adapter.clear();
        finder.startFindByName(keyWord);
    }

    @Override
    public void onFileFind(ContentResolveFile file) {
        // Rows are added one by one as the finder reports them.
        adapter.addFile(file);
    }

    @Override
    public void onFindComplete(List<ContentResolveFile> files) {
        // The list is redrawn once the whole search is done.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_by_content_resolver_list;
    }
}
