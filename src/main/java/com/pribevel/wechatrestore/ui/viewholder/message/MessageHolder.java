package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Base of the chat rows that show the sender's avatar (ivContactPic).
 */
public class MessageHolder extends RecyclerView.ViewHolder {

    /**
     * Every message row layout is searched for the id ivContactPic; a layout without it leaves
     * this null.
     */
    public final ImageView ivContactPic;

    public MessageHolder(View itemView) {
        super(itemView);
        ivContactPic = (ImageView) itemView.findViewById(R.id.ivContactPic);
    }
}
