package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;

import java.io.File;
import java.util.List;

/**
 * 已恢复的语音：列出恢复目录中的语音，点击播放
 */
public class RecoveredVoiceActivity extends BaseActivity implements FileFinder.FileFindListener {
    private VoiceListAdapter adapter;
    private VoiceFinder voiceFinder;
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recovered_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("已恢复的语音").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new VoiceListAdapter(this, true, mp3Palyer);
        rvImageList.setAdapter(adapter);
        showPgDialog("加载语音文件", "正在加载语音文件，请稍候...");
        voiceFinder = new VoiceFinder("recoveredvoicelist");
        voiceFinder.setFileFindListener(this);
        voiceFinder.startFind(PathUtil.getRecoveredVoiceDir());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        voiceFinder.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mp3Palyer.stop();
    }

    @Override
    public void onFileFind(File file, int count, List<ExtFile> findResult) {
        adapter.addVoices(findResult);
        setToolbarTitle("已恢复的语音(" + count + "个)");
    }

    @Override
    public void onFindComplete(List<ExtFile> findResult) {
        adapter.addVoices(findResult);
        dismissPgDialog();
    }
}
