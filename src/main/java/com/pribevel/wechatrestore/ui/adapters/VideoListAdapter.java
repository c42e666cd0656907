/*
 * Lists video files in a RecyclerView grid that uses the image-row layout, with a Glide-loaded
 * preview and the file size in each row. Outside recovered mode a tap toggles the row's selection
 * in selectedFiles and reports it to an optional VideoSelectChangedListener, while a long press
 * opens the video viewer. In recovered mode a tap opens the viewer. addFiles and addExtFiles
 * replace the list, clear the selection and call notifyChanged, which sets count, the number of
 * rows shown, to files.size().
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.util.Log;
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

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListItemHolder>{
    private List<File> files = new ArrayList<>();
    /**
     * Kept apart from files.size() so that notifyChanged can compare the old row count with the
     * new one.
     */
    private AtomicInteger count = new AtomicInteger(0);
    /**
     * Maps row position to file. It is cleared whenever the list is replaced, because positions
     * then refer to different files.
     */
    Map<Integer, File> selectedFiles = new HashMap<>();
    DecimalFormat filesizeFormat = new DecimalFormat(".##");
    private boolean isRecoverd;

    private VideoSelectChangedListener videoSelectChangedListener;
    public VideoListAdapter(boolean isRecoverd) {
        this.isRecoverd = isRecoverd;
    }

    @Override
    public VideoListItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the image row layout, so the selection overlay and the size text exist here too.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_image_list,viewGroup,false);
        return new VideoListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoListItemHolder holder, int pos) {
        if(files == null) return;
        final int position = pos;
        final File file = files.get(position);
        // A null entry returns before anything is bound to the holder.
        if(file == null) return;


        // No override size is set here, unlike the image grid.
        GlideApp.with(WxRApplication.getContext())
                .load(file)
                .fitCenter()
                .into(holder.ivImage);


        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));

        // Reset on every bind, because a recycled holder may still carry another row's mark.
        holder.setSelected(selectedFiles.containsKey(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRecoverd){//恢复的文件直接查看
                    // This path opens the file captured at bind time, while the long press reads
                    // files again by position.
                    NavigateUtil.goVideoViewActivity(v.getContext(),file.getAbsolutePath(),isRecoverd);
                }else{
                    // Flip first, then sync the map. Example: with rows 1 and 3 selected, tapping
                    // row 1 again removes key 1 and reports false, 1, that file and a total of 1.
                    holder.setSelected(!holder.isSelected());
                    if(holder.isSelected()){
                        selectedFiles.put(position, file);
                    }else{
                        selectedFiles.remove(position);
                    }
                    if(videoSelectChangedListener != null){
                        videoSelectChangedListener.onVideoSelectChanged(holder.isSelected(),position, file, selectedFiles.size());
                    }
                    // Logs the toggled file's path under the "wx-video" tag.
                    Log.d("wx-video",file.getAbsolutePath());
                }
            }
        });
        if(!isRecoverd){//被扫描到的视频
            holder.itemView.setLongClickable(true);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final File clickedFile = files.get(position);
                    NavigateUtil.goVideoViewActivity(v.getContext(),clickedFile.getAbsolutePath(),isRecoverd);
                    // True consumes the long press.
                    return true;
                }
            });
        }
    }

    /**
     * References are copied out of imgs, so later edits to the caller's list are not seen until
     * the list is passed again.
     */
    public void addFiles(List<File> imgs){
        files.clear();
        selectedFiles.clear();
        this.files.addAll(imgs);
        notifyChanged();
    }
    public void addExtFiles(List<ExtFile> imgs){
        files.clear();
        selectedFiles.clear();
        this.files.addAll(imgs);
        notifyChanged();
    }
    /**
     * count only grows with an insertion of the new rows, which also redraws the old ones, and only
     * shrinks with a full refresh. If the size is unchanged, every row is redrawn.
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
     * Keys 0 to files.size()-1 map to their files, so four videos give keys 0 to 3. The refresh
     * draws the marks; the listener is not called.
     */
    public void selectAll(){
        for(int i = 0; i< files.size(); i++){
            selectedFiles.put(i, files.get(i));
        }
        notifyDataSetChanged();
    }
    public void cancelSelectAll(){
        selectedFiles.clear();
        notifyDataSetChanged();
    }
    /**
     * A live view of the map's values in HashMap order, not position order.
     */
    public Collection<File> getSelectedFiles() {
        return selectedFiles.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    public VideoSelectChangedListener getVideoSelectChangedListener() {
        return videoSelectChangedListener;
    }

    public VideoListAdapter setVideoSelectChangedListener(VideoSelectChangedListener videoSelectChangedListener) {
        this.videoSelectChangedListener = videoSelectChangedListener;
        return this;
    }

    public class VideoListItemHolder extends RecyclerView.ViewHolder{
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;
        private boolean selected = false;

        public VideoListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }

        /**
         * Keeps the flag and the overlay visibility in step; GONE hides the frame and the check
         * icon without reserving space.
         */
        public void setSelected(boolean isselected){
            this.selected = isselected;
            if(selected){
                selectFrame.setVisibility(View.VISIBLE);
                selectCheckIcon.setVisibility(View.VISIBLE);
            }else{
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
     * selection size after the change.
     */
    public static interface VideoSelectChangedListener{
        public void onVideoSelectChanged(boolean isSelected, int position, File fileObject, int totalSelectedFiles);
    }
}
