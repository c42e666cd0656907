/*
 * Shows the chat history with one contact, given by the "talker" intent extra. Messages are loaded
 * on the database thread and handed back through an EventBus event that the main-thread subscriber
 * puts into the adapter. Whether message content can be viewed is read from CacheUtil when the
 * adapter is created and again on every resume. Video and audio playback are stopped when the
 * screen pauses.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ChatMessageAdapter;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatMessageActivity extends BaseActivity {

    private RecyclerView rvChatMessage;
    private ChatMessageAdapter chatMessageAdapter;
    private String talker;
    private List<RMessage> chatMessages = new ArrayList<>();
    private Mp3Palyer mp3Palyer = new Mp3Palyer();
    private TextView tvEmptyMessageTip;
    private LinearLayout llTopTip;

    @Override protected int getLayoutId() {
        return R.layout.activity_chat_message;
    }

    @Override protected void initView() {
        super.initView();
        // Both are used below, so the screen closes early when either is missing. The return also
        // skips EventBus registration and loading.
        if (AppData.getCurrentUserData() == null || AppData.getWxData() == null) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            talker = intent.getStringExtra("talker");
            showPgDialog();
            // The result comes back as a ChatMessageLoaded event, handled by onGetChatMessage on
            // the main thread, which also dismisses the progress dialog.
            AppExecutors.runDbThread(() -> getChatMessage());
        }
        String contactName = AppData.getCurrentUserData().getContactName(talker);
        setToolbarTitle(contactName).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        rvChatMessage = findViewById(R.id.rvMessage);
        llTopTip = findViewById(R.id.llTopTip);
        tvEmptyMessageTip = findViewById(R.id.tvEmptyMessageTip);
        rvChatMessage.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        chatMessageAdapter = new ChatMessageAdapter(this, AppData.getCurrentUserData().getUsername(), mp3Palyer, new VipTextProcessor());
        // Re-read in onResume as well, so a purchase made on another screen takes effect when the
        // user returns here.
        chatMessageAdapter.setCanViewMessage(CacheUtil.canViewChat());
        rvChatMessage.setAdapter(chatMessageAdapter);
        chatMessageAdapter.notifyDataSetChanged();
    }

    @Override protected void onResume() {
        super.onResume();
        chatMessageAdapter.setCanViewMessage(CacheUtil.canViewChat());
        chatMessageAdapter.notifyDataSetChanged();
    }

    @Override public void onBackPressed() {
        // When the video player handles the back press itself, the screen is not closed.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override protected void onPause() {
        super.onPause();
        // Stops any video and the MP3 player when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
        mp3Palyer.stop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void getChatMessage() {
        // The loaded list is also kept in the chatMessages field before it is posted.
        List<RMessage> chatMessage = chatMessages = AppData.getCurrentUserData().getChatMessage(this, talker);
        postEvent(new ChatMessageLoaded(chatMessage));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetChatMessage(ChatMessageLoaded data) {
        chatMessageAdapter.setMessages(data.getMessages());
        chatMessageAdapter.notifyDataSetChanged();
        // The empty tip and the top tip are mutually exclusive. The empty tip uses INVISIBLE, so
        // it keeps its layout space.
        if (chatMessageAdapter.getItemCount() == 0) {
            tvEmptyMessageTip.setVisibility(View.VISIBLE);
            llTopTip.setVisibility(View.GONE);
        } else {
            tvEmptyMessageTip.setVisibility(View.INVISIBLE);
            llTopTip.setVisibility(View.VISIBLE);
        }
        dismissPgDialog();
    }

    /**
     * Event carrying the loaded list from the database thread to the main-thread subscriber.
     */
    public class ChatMessageLoaded {

        private List<RMessage> messages;

        public ChatMessageLoaded(List<RMessage> messages) {
            this.messages = messages;
        }

        public List<RMessage> getMessages() {
            return messages;
        }

    }

    public void goPayActivity(View view) {
        // Opens the purchase flow for the video recovery product type with a fixed page title.
        goBuyProductActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, "购买视频恢复服务", false);
    }
}
