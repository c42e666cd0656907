package com.pribevel.wechatrestore.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Contact list row: the contact's name and picture, looked up once when the row view is created.
 */
public class ContactItem extends RecyclerView.ViewHolder {

    public final TextView tvContactName;
    public final ImageView ivContactPic;

    public ContactItem(View itemView) {
        super(itemView);
        tvContactName = (TextView) itemView.findViewById(R.id.tvContactName);
        ivContactPic = (ImageView) itemView.findViewById(R.id.ivContactPic);
    }
}
