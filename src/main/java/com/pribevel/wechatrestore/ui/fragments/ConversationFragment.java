/*
 * Lists the user's chat conversations in a vertical RecyclerView, and offers a button leading to
 * the video-recovery membership purchase. The adapter and a VipTextProcessor are created together
 * when the view is built, and the adapter renders message text through that shared processor. Each
 * onResume reloads the view-permission flag from CacheUtil into the processor and redraws the
 * list. So a purchase made on another screen takes effect when the user returns.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ConversationAdatper;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.ArrayList;

public class ConversationFragment extends BaseFragment {


    private View rootView;

    private RecyclerView lvConversation;
    private TextView tvbtnBuyVip;
    private View vNoVipTip;

    TextProcessor textProcessor;

    ConversationAdatper conversationAdatper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attach set to false resolves the root's LayoutParams against
        // it. The RecyclerView parent still does the attaching.
        rootView = inflater.inflate(R.layout.fragment_wechat_conversation, container, false);
        initView(rootView);
        return rootView;
    }


    private void initView(View rootView) {
        // The same processor instance is handed to the adapter, so changing its flag in onResume
        // changes how every row renders.
        textProcessor = new VipTextProcessor();
        lvConversation = rootView.findViewById(R.id.lvConverstion);
        tvbtnBuyVip = rootView.findViewById(R.id.tvbtnBuyVip);
        vNoVipTip = rootView.findViewById(R.id.vNoVipTip);
        // Without loaded user data, the adapter gets an empty list instead of dereferencing null.
        if (AppData.getCurrentUserData() == null) {
            conversationAdatper = new ConversationAdatper(getContext(), new ArrayList<>(), textProcessor);
        } else {
            conversationAdatper = new ConversationAdatper(getContext(), AppData.getCurrentUserData().getrConversations(), textProcessor);
        }
        lvConversation.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        lvConversation.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        lvConversation.setAdapter(conversationAdatper);

        tvbtnBuyVip.setOnClickListener(v -> {
            NavigateUtil.goBuyProductActivity(getContext(), ProductTypeEnum.TYPE_VIDEO_RECOVER, "购买视频恢复会员");
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // onCreateView always runs before onResume, so textProcessor is set here.
        // notifyDataSetChanged is needed because the flag change alone does not redraw the rows.
        textProcessor.setCanViewText(CacheUtil.canViewChat());
        conversationAdatper.notifyDataSetChanged();
    }
}
