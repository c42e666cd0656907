package com.pribevel.wechatrestore.ui.activities;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;

import java.util.List;

/**
 * 已恢复的语音：列出恢复目录中的语音，点击播放
 */
public class RecoveredVoiceActivity extends RecoveredListActivity {
    private VoiceListAdapter adapter;
    /**
     * One player is shared with the adapter for all rows.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    public RecoveredVoiceActivity() {
        super("语音", "个");
    }

    @Override
    protected FileFinder initList(RecyclerView list) {
        list.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new VoiceListAdapter(this, true, mp3Palyer);
        list.setAdapter(adapter);
        return new VoiceFinder("recoveredvoicelist");
    }

    @Override
    protected String getRecoveredDir() {
        return PathUtil.getRecoveredVoiceDir();
    }

    @Override
    protected void showFiles(List<ExtFile> files) {
        adapter.addVoices(files);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground.
        mp3Palyer.stop();
    }
}
