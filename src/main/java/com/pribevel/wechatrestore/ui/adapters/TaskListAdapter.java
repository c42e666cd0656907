/*
 * Shows image files in a RecyclerView grid, loading each thumbnail with Glide and showing the file
 * size. In recovered mode a tap opens the image viewer. Otherwise a tap toggles the row's
 * selection, which is kept in selectedImages and reported to an optional
 * ImageSelectChangedListener, and a long press opens the viewer. The list is filled by addImage,
 * addImages or addExtImages. Every row reads files by its adapter position, so files, count and
 * selectedImages must stay in step.
 */
package com.pribevel.wechatrestore.ui.adapters;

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

/**
 * Grid of image files that either opens a file in a viewer (isRecoverd) or toggles a selection on
 * click. The row count is held in count, not files.size(), so the list is only shown after
 * notifyChanged() or addImage().
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ImageListItemHolder>{
    private List<File> files = new ArrayList<>();
    /**
     * The row count reported to RecyclerView. It changes only in addImage and notifyChanged, so
     * putting files into the list alone shows nothing new.
     */
    AtomicInteger count = new AtomicInteger(0);
    /**
     * Keyed by adapter position, not by file, so addImages and addExtImages clear it when they
     * replace the list.
     */
    Map<Integer, File> selectedImages = new HashMap<>();
    DecimalFormat filesizeFormat = new DecimalFormat("0.##");
    private ImageSelectChangedListener imageSelectChangedListener;
    /**
     * Width and height in pixels that Glide decodes each thumbnail to, set once in the
     * constructor.
     */
    private int imgSize = 0;
    /**
     * True for files that are already recovered: taps open the viewer, and selection is not
     * offered.
     */
    private boolean isRecoverd;
    public TaskListAdapter(boolean isRecoverd,int imgSize) {
        this.isRecoverd = isRecoverd;
        this.imgSize = imgSize;
    }

    @Override
    public ImageListItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_image_list,viewGroup,false);
        return new ImageListItemHolder(view);
    }

    private String formatFileSize(long len){
        if(len>1024*1024){
            double rc = len;
            return "" + rc/(1024*1024) +"MB";
        }else if(len>1024){
            double rc = len;
            return "" + rc/(1024) +"KB";
        }else{
            return ""+len+"B";
        }
    }
    @Override
    public void onBindViewHolder(ImageListItemHolder holder, int pos) {
        if(files == null) return;
        final int position = pos;
        // pos must be below files.size(); the update methods keep count equal to that size.
        final File file = files.get(position);
        // The application context ties loads to the application rather than to one screen.
        // fitCenter with override scales the picture to fit inside an imgSize by imgSize square.
        GlideApp.with(WxRApplication.getContext())
                .load(file)
                .fitCenter()
                .override(imgSize,imgSize)
                .into(holder.ivImage);

        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));

        // Holders are recycled, so the mark is set from the map on every bind; otherwise a reused
        // holder would keep the check mark of the row it showed before.
        holder.setSelected(selectedImages.containsKey(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRecoverd){
                    final File clickedFile = files.get(position);
                    NavigateUtil.goImageViewActivity(v.getContext(),clickedFile.getAbsolutePath(),isRecoverd);
                }else{
                    // The holder's flag is flipped first and then copied into selectedImages, so
                    // the map and the visible mark agree. Example: tapping unselected row 4 adds
                    // key 4, and the listener receives true, 4, that file and the new map size.
                    holder.setSelected(!holder.isSelected());
                    if(holder.isSelected()){
                        selectedImages.put(position, files.get(position));
                    }else{
                        selectedImages.remove(position);
                    }
                    if(imageSelectChangedListener != null){
                        imageSelectChangedListener.onImageSelectChanged(holder.isSelected(),position, files.get(position),selectedImages.size());
                    }
                }

            }
        });

        // In recovered mode no long-press listener is set, and the tap already opens the viewer.
        if(!isRecoverd){
            holder.itemView.setLongClickable(true);

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final File clickedFile = files.get(position);
                    NavigateUtil.goImageViewActivity(v.getContext(),clickedFile.getAbsolutePath(),isRecoverd);
                    // Returning true consumes the long press, so no click follows on
                    // release.
                    return true;
                }
            });
        }
    }

    /**
     * Existing selections are kept, since appending does not move earlier positions.
     */
    public void addImage(ExtFile img) {
        // Appends one file, brings count in line and refreshes everything.
        this.files.add(img);
        count.set(files.size());
        notifyDataSetChanged();
    }
    /**
     * imgs is copied reference by reference into files, so later edits to the caller's list are
     * not seen.
     */
    public void addImages(List<File> imgs){
        files.clear();
        selectedImages.clear();
        this.files.addAll(imgs);
        notifyChanged();
    }
    /**
     * ExtFile items are stored as File; addAll accepts them only because ExtFile is a File
     * subtype.
     */
    public void addExtImages(List<ExtFile> imgs){
        files.clear();
        selectedImages.clear();
        this.files.addAll(imgs);
        notifyChanged();
    }
    /**
     * Brings count in line with files.size(). When the list grows from 3 to 5 items, count becomes
     * 5, rows 0 to 2 are redrawn and rows 3 and 4 are inserted. When it shrinks, a full refresh is
     * done. When the size is equal, every row is redrawn.
     */
    public void notifyChanged(){
        if(files!=null){
            int ct = count.get();
            int ns = files.size();
            if(ct<ns){
                count.set(files.size());
                notifyItemRangeChanged(0,ct);
                notifyItemRangeInserted(ct,ns-ct);
            }else if(ct > ns){
                count.set(files.size());
                notifyDataSetChanged();
            }else{
                notifyItemRangeChanged(0,ns);
            }

        }

    }
    /**
     * Marks every position from 0 to files.size()-1 with its file, so three files give keys 0, 1
     * and 2. The full refresh lets visible holders pick up the mark when they rebind. The listener
     * is not called here.
     */
    public void selectAll(){
        for(int i = 0;i<files.size();i++){
            selectedImages.put(i, files.get(i));
        }
        notifyDataSetChanged();
    }
    /**
     * Clears every mark and redraws all rows; the listener is not called.
     */
    public void cancelSelectAll(){
        selectedImages.clear();
        notifyDataSetChanged();
    }
    /**
     * The result is a view of the map's values, so it follows later selection changes. Its order
     * is the HashMap's, not position order.
     */
    public Collection<File> getSelectedImages() {
        return selectedImages.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    public ImageSelectChangedListener getImageSelectChangedListener() {
        return imageSelectChangedListener;
    }

    public TaskListAdapter setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }

    public class ImageListItemHolder extends RecyclerView.ViewHolder{
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;
        /**
         * Mirrors whether selectFrame and selectCheckIcon are visible; setSelected keeps the two
         * in step.
         */
        private boolean selected = false;

        public ImageListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }

        public void setSelected(boolean isselected){
            this.selected = isselected;
            if(selected){
                selectFrame.setVisibility(View.VISIBLE);
                selectCheckIcon.setVisibility(View.VISIBLE);
            }else{
                // GONE rather than INVISIBLE, so the hidden overlays take no layout space.
                selectFrame.setVisibility(View.GONE);
                selectCheckIcon.setVisibility(View.GONE);
            }
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Called after each tap-driven toggle with the new state, the row position, its file and the
     * number of selected rows after the change.
     */
    public static interface ImageSelectChangedListener {
        public void onImageSelectChanged(boolean isSelected, int position, File imageObject, int totalSelectedImages);
    }
}
