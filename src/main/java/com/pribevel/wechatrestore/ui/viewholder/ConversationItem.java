package com.pribevel.wechatrestore.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Conversation list row: name, content line, time and picture. Views are looked up once per
 * created row and reused on every bind.
 */
public class ConversationItem extends RecyclerView.ViewHolder {

    public final TextView tvConversationName;
    public final TextView tvConversationContent;
    public final TextView tvConversationTime;
    public final ImageView ivConversationPic;

    public ConversationItem(View itemView) {
        super(itemView);
        tvConversationName = (TextView) itemView.findViewById(R.id.tvConversationName);
        tvConversationContent = (TextView) itemView.findViewById(R.id.tvConversationContent);
        tvConversationTime = (TextView) itemView.findViewById(R.id.tvConversationTime);
        ivConversationPic = (ImageView) itemView.findViewById(R.id.ivConversationPic);
    }
}
