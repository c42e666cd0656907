/*
 * Holds the views of one VIP plan row in a RecyclerView, found once in the constructor so binding
 * code can reach them through the public fields. setSelected switches the row between two sets of
 * colours, backgrounds and divider drawables and checks or unchecks its radio button to match.
 */
package com.pribevel.wechatrestore.ui.viewholder;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.QMUIColorHelper;

public class VipItem extends RecyclerView.ViewHolder{

    public final TextView tv_vip_type_name;
    public final TextView tv_vip_type_old_price;
    public final TextView tv_vip_type_price;
    public final RadioButton rb_vip_type_item;
    public final TextView tv_vip_group_desc;
    public final View ll_vip_item_container;
    public final View group_desc_divider;

    public VipItem(View itemView) {
        super(itemView);
        tv_vip_type_name = (TextView)itemView.findViewById(R.id.tv_vip_type_name);
        tv_vip_type_old_price = (TextView)itemView.findViewById(R.id.tv_vip_type_old_price);
        tv_vip_type_price = (TextView) itemView.findViewById(R.id.tv_vip_type_price);
        rb_vip_type_item = (RadioButton) itemView.findViewById(R.id.rb_vip_type_item);
        tv_vip_group_desc = (TextView) itemView.findViewById(R.id.tv_vip_group_desc);
        ll_vip_item_container = itemView.findViewById(R.id.ll_vip_item_container);
        group_desc_divider = itemView.findViewById(R.id.group_desc_divider);

        // Draws the old price struck through for the lifetime of the holder, regardless of
        // selection.
        tv_vip_type_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

    }

    public void setSelected(boolean selected){
        Resources resources = itemView.getResources();
        rb_vip_type_item.setChecked(selected);
        // The initial 0 is never used; both branches assign a resource colour.
        int color = 0;
        if(selected){
            color = resources.getColor(R.color.color_viptextcolor4);
            itemView.setBackground(resources.getDrawable(R.drawable.bg_vip_group_4));
            group_desc_divider.setBackground(resources.getDrawable(R.drawable.dash_line_4));
            tv_vip_type_name.setTextColor(color);
            tv_vip_type_price.setTextColor(color);
            tv_vip_group_desc.setTextColor(color);
        } else {
            color = resources.getColor(R.color.color_viptextcolor5);
            itemView.setBackground(resources.getDrawable(R.drawable.bg_vip_group_5));
            group_desc_divider.setBackground(resources.getDrawable(R.drawable.dash_line_5));
            tv_vip_type_name.setTextColor(color);
            tv_vip_type_price.setTextColor(color);
            tv_vip_group_desc.setTextColor(color);
        }
        // The old price colour is computed from the row's text colour and the normal text colour
        // with a 0.5 factor, so it changes with the selection while differing from the other
        // labels.
        int oldPriceColor = QMUIColorHelper.computeColor(color, resources.getColor(R.color.color_text_normal), 0.5f);
        tv_vip_type_old_price.setTextColor(oldPriceColor);
    }

}
