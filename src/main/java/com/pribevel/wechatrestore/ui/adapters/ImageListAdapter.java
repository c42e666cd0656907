/*
 * A RecyclerView adapter that shows image files as thumbnails loaded through Glide into a square
 * of imgSize pixels, each labelled with its file size. isRecoverd fixes how rows react: when true
 * a tap opens the image viewer, when false a tap toggles selection and a long press opens the
 * viewer. Selection lives in a position-keyed map that the bind step reapplies to recycled
 * holders, and the listener hears each change with the running total. addImages and addExtImages
 * replace the contents and clear the selection, addImage appends one file, and each keeps count,
 * which getItemCount returns, in step with files.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui.modules.GlideRequest;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListItemHolder> {

    /**
     * Owned list: the bulk adders copy into it with addAll rather than keeping the caller's list.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Row count reported to RecyclerView; every adder updates it before notifying.
     */
    AtomicInteger count = new AtomicInteger(0);
    private ImageSelectChangedListener imageSelectChangedListener;
    /**
     * Selection keyed by adapter position, so it is cleared whenever the list is replaced.
     */
    Map<Integer, File> selectedImages = new HashMap<>();
    DecimalFormat filesizeFormat = new DecimalFormat("0.##");
    /**
     * Width and height in pixels passed to Glide's override for every thumbnail.
     */
    private int imgSize = 0;
    /**
     * true makes a tap open the viewer; false makes a tap select and a long press open the viewer.
     */
    private boolean isRecoverd;

    public ImageListAdapter( boolean isRecoverd,int imgSize) {
        this.isRecoverd = isRecoverd;
        this.imgSize = imgSize;
    }

    public static interface ImageSelectChangedListener{
        void onImageSelectChanged(boolean selected, int position, File file, int total);
    }

    @Override
    public ImageListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_image_list, parent, false);
        return new ImageListItemHolder(view);
    }


    /**
     * Thresholds are strict: 1024 stays "1024B", while 2048 becomes 2048/1024 = 2.0 and prints
     * "2.0KB"; the double is concatenated as is.
     */
    private String formatFileSize(long size){
        double val;

        if(size>1024*1024){
            val = size;
            val /=1024*1024;
            return val+"MB";

        }else if(size>1024){
            val = size;
            val /=1024;
            return val+"KB";

        }else{
            return size+"B";

        }


    }

    @Override
    public void onBindViewHolder( final ImageListItemHolder holder, int pos) {
        if (files == null){
            return ;
        }
        // The bound position is captured as final, so the click listeners below act on the row
        // bound here.
        final int position = pos;
        File file = files.get(position);

        // Uses the application context, so the request is not tied to the activity hosting the
        // list.
        GlideRequest<Drawable> request = GlideApp.with(WxRApplication.getContext()).load(file).fitCenter();
        request.override(imgSize,imgSize).into(holder.ivImage);
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));

        // Holders are recycled with their old flag, so selection is reset from the map on every
        // bind.
        holder.setSelected(selectedImages.containsKey(position));



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRecoverd){
                    File file = files.get(position);
                    NavigateUtil.goImageViewActivity(v.getContext(),file.getAbsolutePath(),isRecoverd);
                }else{
                    // The holder's flag is toggled first and then mirrored into the map, keeping
                    // view and map in agreement.
                    boolean isSelected = !holder.isSelected();

                    holder.setSelected(isSelected);

                    if(holder.isSelected()){
                        selectedImages.put(position,files.get(position));
                    }else{
                        selectedImages.remove(position);
                    }

                    if(null!= imageSelectChangedListener){
                        // total is the map size after the put or remove, e.g. the third selected
                        // image reports 3.
                        imageSelectChangedListener.onImageSelectChanged(holder.isSelected(),position,files.get(position),selectedImages.size());
                    }
                }
            }
        });

        // Long press is wired only in select mode, where a tap no longer opens the viewer.
        if(!isRecoverd){
            holder.itemView.setLongClickable(true);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    File file = files.get(position);
                    NavigateUtil.goImageViewActivity(v.getContext(),file.getAbsolutePath(),isRecoverd);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }



    }

    /**
     * Unlike the bulk adders, this appends to files; count follows it before notifyDataSetChanged.
     */
    public void addImage(File img){
        files.add(img);
        // count jumps straight to the new size, so no range arithmetic is needed before the full
        // redraw.
        count.set(files.size());
        notifyDataSetChanged();
    }

    public void addImages(List<File> imgs){
        // Old positions would point at the new list's entries, hence the selection is dropped
        // along with the files.
        files.clear();
        selectedImages.clear();
        files.addAll(imgs);
        notifyChanged();
    }

    public void addExtImages(List<ExtFile> imgs){
        files.clear();
        selectedImages.clear();
        // ExtFile entries are added to the File list directly, so ExtFile must be a File.
        files.addAll(imgs);
        notifyChanged();
    }

    /**
     * Same rule as in the other adapter: growth redraws the old rows and inserts the new range, e.g.
     * 3 to 8 gives notifyItemRangeInserted(3, 5); shrinking redraws everything; equal sizes redraw
     * every row.
     */
    public void notifyChanged() {
        if(files!=null){
            int get = count.get();
            int size = files.size();
            if(get<size){
                count.set(size);
                notifyItemRangeChanged(0, get);
                notifyItemRangeInserted(get, size - get);
            }else if(get>size){
                count.set(size);
                notifyDataSetChanged();
            }else{
                notifyItemRangeChanged(0, size);
            }
        }
    }

    public void selectAll(){
        // Keys run from 0 to size-1, matching the positions bound later.
        for(int i=0;i<files.size();i++){
            selectedImages.put(i,files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll(){
        selectedImages.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedImages(){
        // A live view of the map values; it reflects later selection changes.
        return selectedImages.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    public ImageSelectChangedListener getImageSelectChangedListener() {
        return imageSelectChangedListener;
    }

    public ImageListAdapter setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }

    public class ImageListItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;
        private boolean selected = false;

        public ImageListItemHolder(View itemView) {
            super(itemView);

            ivImage = (ImageView)itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = (TextView)itemView.findViewById(R.id.tvFileSize);
        }


        /**
         * GONE removes the frame and check icon from layout, not just from sight.
         */
        public void setSelected(boolean isselected){
            this.selected = isselected;
            if(selected ){
                selectFrame.setVisibility( View.VISIBLE);
                selectCheckIcon.setVisibility( View.VISIBLE);
            }else{
                selectFrame.setVisibility( View.GONE);
                selectCheckIcon.setVisibility( View.GONE);
            }
        }

        public boolean isSelected(){
            return this.selected;
        }
    }
}
