/*
 * Shows purchasable plans from ProductData in a list and keeps at most one of them selected. The
 * mark lives on each ProductData through setSelected and is mirrored by selectedItem. A tap,
 * selectItem(int) and selectItem(ProductData) each unmark the old item, mark the new one and
 * redraw all rows. Only a tap notifies OnVipSelectChangedListener.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.viewholder.VipItem;

import java.util.ArrayList;
import java.util.List;

public class VipListAdapter extends RecyclerView.Adapter<VipItem> {


    private List<ProductData> list = new ArrayList<>();
    /**
     * The item currently marked, or null before any selection is made.
     */
    ProductData selectedItem = null;
    OnVipSelectChangedListener onVipSelectChangedListener;

    @Override
    public VipItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_buy_vip_list,parent,false);
        return new VipItem(view);
    }

    @Override
    public void onBindViewHolder(VipItem holder, int position) {

        ProductData data = list.get(position);
        holder.tv_vip_type_name.setText(data.getName());
        holder.tv_vip_group_desc.setText(data.getDescription());
        // Prices are shown exactly as stored, after a yuan sign, with no number formatting.
        holder.tv_vip_type_old_price.setText("￥"+data.getOldprice());
        holder.tv_vip_type_price.setText("￥"+data.getCurrentprice());
        // Both the radio button and the row take their state from the data, so recycled rows show
        // the right mark.
        holder.rb_vip_type_item.setSelected(data.isSelected());
        holder.setSelected(data.isSelected());
        holder.ll_vip_item_container.setClickable(true);
        holder.ll_vip_item_container.setOnClickListener((view)->{
            // The old item is unmarked before the tapped one is marked, so at most one stays
            // marked; the full refresh redraws both rows.
            if(selectedItem != null){
                selectedItem.setSelected(false);
            }
            data.setSelected(true);
            selectedItem = data;
            if(onVipSelectChangedListener != null){
                onVipSelectChangedListener.onVipSelectedChanged(data);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<ProductData> getList() {
        return list;
    }

    public VipListAdapter setList(List<ProductData> list) {
        // The copy keeps later edits to the caller's list from changing the rows, but the
        // ProductData objects are shared, so marks set here also appear in the caller's items.
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
        return this;
    }

    public ProductData getSelectedItem() {
        return selectedItem;
    }

    public void selectItem(int index){
        // An out-of-range index is ignored: with three items, 3 or -1 changes nothing.
        if(index>=0 && index<list.size()){
            if(selectedItem != null){
                selectedItem.setSelected(false);
            }
            selectedItem = list.get(index);
            selectedItem.setSelected(true);
            notifyDataSetChanged();
        }
    }

    public void selectItem(ProductData data){
        if(selectedItem != null){
            selectedItem.setSelected(false);
        }
        for(ProductData item:list){
            // Items match by SKU, not by object identity, so a ProductData from another list can
            // select the equal item here. Every listed item needs a non-null SKU. If none matches,
            // the previous item is unmarked and no new one is marked.
            if(item.getProductSku().equals(data.getProductSku())){
                selectedItem = item;
                selectedItem.setSelected(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public VipListAdapter setOnVipSelectChangedListener(OnVipSelectChangedListener onVipSelectChangedListener) {
        this.onVipSelectChangedListener = onVipSelectChangedListener;
        return this;
    }

    public interface OnVipSelectChangedListener{
        public void onVipSelectedChanged(ProductData data);
    }
}
