package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;

/**
 * A centred call notice row without avatar.
 */
public class YuyinTipHolder extends RecyclerView.ViewHolder {

    /**
     * Extends ViewHolder directly, so unlike MessageHolder rows it looks up no ivContactPic.
     */
    public final TextView tvText;

    public YuyinTipHolder(View itemView) {
        super(itemView);
        tvText = (TextView) itemView.findViewById(R.id.tvText);
    }
}
