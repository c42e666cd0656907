/*
 * Renders conversations as recycler rows with the contact name, a digest line, a date and a
 * thumbnail, and opens the chat screen for that conversation's user on tap. Before display, any %s
 * placeholder in the digest is filled with the digest user's name, and the result goes through the
 * supplied TextProcessor. The date is formatted from the conversation time. The adapter holds a
 * copy of the list, which setrConversations replaces without notifying the view.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.beans.tables.RConversation;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui.viewholder.ConversationItem;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationAdatper extends RecyclerView.Adapter<ConversationItem> {
    private Context context;
    private List<RConversation> rConversations;
    private LayoutInflater layoutInflater;

    private TextProcessor textProcessor;
    public ConversationAdatper(Context context, List<RConversation> rConversations, TextProcessor textProcessor) {
        this.context = context;
        this.textProcessor = textProcessor;
        this.rConversations = new ArrayList<>(rConversations);
        layoutInflater = LayoutInflater.from(context);
    }

    public ConversationAdatper setrConversations(List<RConversation> rConversations) {
        this.rConversations = new ArrayList<>(rConversations);
        return this;
    }

    private String getConversationContent(RConversation conversation) {
        // With no digest user the digest is used as is; otherwise its %s placeholder takes the
        // digest user's contact name.
        if (TextUtils.isEmpty(conversation.getDigestUser())) {
            // Both branches pass through processMessage, so digests with and without a digest user
            // get the same text processing.
            return textProcessor.processMessage(conversation.getDigest());
        } else {
            // String.replace swaps every literal %s, not a pattern. For example, the digest "%s:
            // hello" with a digest user whose contact name is Ann becomes "Ann: hello" before
            // processing.
            return textProcessor.processMessage(conversation.getDigest().replace("%s", AppData.getCurrentUserData()
                    .getContactName(conversation.getDigestUser())));
        }
    }

    private String getConversationTime(RConversation conversation) {
        // The conversation time is read as milliseconds since the epoch, as the Date constructor
        // expects.
        Date d = new Date(conversation.getConversationTime());
        // The pattern keeps only year, month and day, in the device's default time zone, so all
        // conversations from one day show the same text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dateFormat.format(d);
    }

    @Override
    public ConversationItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.lv_conversation, parent, false);
        return new ConversationItem(view);
    }

    @Override
    public void onBindViewHolder(ConversationItem item, int position) {
        RConversation conversation = rConversations.get(position);
        item.tvConversationName.setText(AppData.getCurrentUserData().getContactName(conversation.getUsername()));
        item.tvConversationContent.setText(getConversationContent(conversation));
        item.tvConversationTime.setText(getConversationTime(conversation));

        GlideApp.with(context).load(AppData.getCurrentUserData().getUserThumImgUrl(conversation.getUsername()))
                .placeholder(R.drawable.afo)
                .fitCenter()
                .into(item.ivConversationPic);
        // Each bind sets a new listener that captures this row's conversation, so reused rows open
        // the right chat.
        item.itemView.setOnClickListener(view -> NavigateUtil.goChatMessageActivity(view.getContext(), conversation.getUsername()));
    }

    @Override
    public int getItemCount() {
        return rConversations.size();
    }
}
