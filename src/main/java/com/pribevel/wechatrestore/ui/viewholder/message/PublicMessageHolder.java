package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;

/**
 * A centred row without avatar: time rows and system notices.
 */
public class PublicMessageHolder extends RecyclerView.ViewHolder {

    /**
     * Holds one text line; extends ViewHolder directly, so no ivContactPic is looked up.
     */
    public final TextView tvText;

    public PublicMessageHolder(View itemView) {
        super(itemView);
        tvText = (TextView) itemView.findViewById(R.id.tvText);
    }
}
