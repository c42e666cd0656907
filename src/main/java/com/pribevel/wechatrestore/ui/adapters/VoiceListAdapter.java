/*
 * Shows a list of voice files with each file's size, in one of two modes fixed at construction: in
 * recovered mode a tap plays the file, otherwise a tap toggles selection and a long press plays
 * it. Selections live in a map keyed by adapter position, are cleared whenever a new list is
 * loaded, and tap toggles are reported to an optional listener with the running count. Playback
 * goes through the shared player, which is told which holder started it so the adapter can stop
 * playback when that holder is recycled or detached. The reported item count comes from a separate
 * counter that only notifyChanged updates.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.VoicePlayCounter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.VoiceListItemHolder> {
    /**
     * Called only by tap toggles in non-recovered mode; selectAll and cancelSelectAll change the
     * selection without calling it.
     */
    private VoiceListAdapter.ImageSelectChangedListener imageSelectChangedListener;
    private Context context;
    /**
     * True makes a tap play the file and sets no long-press listener; false makes a tap toggle
     * selection and a long press play.
     */
    private boolean isRecoverd;
    private Mp3Palyer2 mp3Palyer;
    /**
     * getItemCount returns this, not files.size(), so files added without notifyChanged stay
     * hidden until it runs.
     */
    AtomicInteger count=new AtomicInteger(0);

    public VoiceListAdapter(@NonNull Context context, boolean isRecoverd, Mp3Palyer2 mp3Palyer) {
        this.context = context;
        this.isRecoverd = isRecoverd;
        this.mp3Palyer = mp3Palyer;
    }

    @NonNull
    @Override
    public VoiceListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_voice_list, parent, false);
        return new VoiceListItemHolder(view);
    }

    /**
     * Replaced as a whole by addVoices; its indexes are the keys of selectedImages.
     */
    private List<ExtFile> files = new ArrayList<>();

    private String formatFileSize(long length) {
        if (length > 1048576) {
            return length / 1048576d + "MB";
        } else if (length > 1024) {
            return length / 1024d + "KB";
        } else {
            return length + "B";
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final VoiceListItemHolder holder, int pos) {
        if (files == null) {
            return;
        }
        final int position = pos;
        final File file = files.get(position);
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
        // Holders are reused, so selection is restored from the map on every bind; otherwise a
        // reused holder could still show another item's check frame.
        holder.setSelected(selectedImages.containsKey(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecoverd) {
                    ExtFile f = files.get(position);
                    playVoice(f, holder);
                } else {
                    // The holder flag is flipped first and then copied into the map, so the frame
                    // shown and the map entry agree.
                    holder.setSelected(!holder.isSelected());
                    if (holder.isSelected()) {
                        selectedImages.put(position, files.get(position));
                    } else {
                        selectedImages.remove(position);
                    }
                    if (imageSelectChangedListener != null) {
                        // The count is read after the map update, so selecting a third item
                        // reports 3 and clearing it again reports 2.
                        imageSelectChangedListener.onImageSelectChanged(holder.isSelected(), position, files.get(position), selectedImages.size());
                    }
                }
            }
        });
        // isRecoverd never changes, so in recovered mode no holder is ever given a long-press
        // listener.
        if (!isRecoverd) {
            holder.itemView.setLongClickable(true);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ExtFile f = files.get(position);
                    playVoice(f, holder);
                    // Returning true reports the long press as consumed.
                    return true;
                }
            });
        }
    }


    /**
     * Checks the play quota, picks the path to play, registers the holder with the player, starts
     * playback and then counts the play; any exception is printed and swallowed, and a failed
     * attempt is not counted.
     */
    private void playVoice(ExtFile f, VoiceListItemHolder holder) {
        try {
            // Without the voice service, each file can be played at most 3 times
            if (!CacheUtil.canRecoverVoice() && VoicePlayCounter.getInstance().getPlayCount(f.getAbsolutePath()) >= 3) {
                NavigateUtil.showBuyVoiceVipTip(context, "购买视频恢复服务");
                return;
            }

            // An .amr file is played from an mp3 path in the unzip directory named after the file,
            // so "a.amr" maps to "a.amr.mp3"; any other extension is played from the file's own
            // path.
            if (".amr".equalsIgnoreCase(f.getExtension())) {

                String mp3File = PathUtil.getVoiceFileUnzipDir() + File.separator + f.getName() + ".mp3";
                // If that mp3 does not exist yet, aaa.pcm in the same directory is deleted before
                // playback starts.
                if (!new File(mp3File).exists()) {
                    String pcmFile = PathUtil.getVoiceFileUnzipDir() + File.separator + "aaa.pcm";
                    File file = new File(pcmFile);
                    file.delete();
                }
                // The holder is registered before playback so onViewRecycled and
                // onViewDetachedFromWindow can tell whether it is the one playing.
                mp3Palyer.setCurrenViewHolder(holder);
                mp3Palyer.playMp3(context, mp3File, holder.ivImage);
            } else {

                mp3Palyer.setCurrenViewHolder(holder);
                mp3Palyer.playMp3(context, f.getAbsolutePath(), holder.ivImage);
            }
            // Counted even when canRecoverVoice skipped the quota check.
            VoicePlayCounter.getInstance().increasePlayCount(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onViewRecycled(@NonNull VoiceListItemHolder holder) {
        super.onViewRecycled(holder);
        // Compared by reference, so only recycling the holder that started playback stops it.
        if(holder==mp3Palyer.getCurrenViewHolder()){
            mp3Palyer.stop();
        }
    }

    @Override
    public void onViewDetachedFromWindow(VoiceListItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Same rule when the row leaves the window, for example when it is scrolled off screen.
        if(holder==mp3Palyer.getCurrenViewHolder()){
            if(mp3Palyer!=null){
                mp3Palyer.stop();
            }
        }

    }

    /**
     * Selections are cleared because their keys are positions, which would point at different
     * files in the new list.
     */
    public void addVoices(List<ExtFile> imgs) {
        files.clear();
        selectedImages.clear();
        files.addAll(imgs);
        notifyChanged();
    }


    // count holds the item count last reported to the RecyclerView
    public void notifyChanged(){
        // With count 3 and 5 files, items 0 to 2 are redrawn, items 3 and 4 are inserted and count
        // becomes 5. With count 5 and 2 files, the whole set is refreshed. Equal sizes redraw all.
        if(files!=null){
            int tempCount=count.get();
            int endCount=files.size();
            if(tempCount<endCount){
                count.set(endCount);
                notifyItemRangeChanged(0,tempCount);
                notifyItemRangeInserted(tempCount,endCount-tempCount);
            }else if(tempCount>endCount){
                count.set(endCount);
                notifyDataSetChanged();
            }else{
                notifyItemRangeChanged(0,endCount);
            }

        }
    }

    /**
     * Every position is keyed and all rows are redrawn so check frames appear; the listener is not
     * called.
     */
    public void selectAll() {
        for (int i = 0; i < files.size(); i++) {
            selectedImages.put(i, files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedImages.clear();
        notifyDataSetChanged();
    }



    /**
     * Keyed by adapter position; values are the files at those positions when they were selected.
     */
    Map<Integer, File> selectedImages = new HashMap<>();

    public Collection<File> getSelectedImages() {
        // HashMap.values() is a view, so the returned collection reflects later selection changes.
        return selectedImages.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }


    public VoiceListAdapter.ImageSelectChangedListener getImageSelectChangedListener() {
        return imageSelectChangedListener;
    }

    public VoiceListAdapter setImageSelectChangedListener(VoiceListAdapter.ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }


    /**
     * The selected flag always matches the visibility of the frame and check icon, since
     * setSelected sets all three together.
     */
    public class VoiceListItemHolder extends RecyclerView.ViewHolder {
        private boolean selected = false;
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;

        public VoiceListItemHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = (TextView) itemView.findViewById(R.id.tvFileSize);
        }

        public void setSelected(boolean isselected) {
            this.selected = isselected;
            if (isselected) {
                selectFrame.setVisibility(View.VISIBLE);
                selectCheckIcon.setVisibility(View.VISIBLE);
            } else {
                selectFrame.setVisibility(View.GONE);
                selectCheckIcon.setVisibility(View.GONE);
            }
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public static interface ImageSelectChangedListener {
        public void onImageSelectChanged(boolean isSelected, int position, File file, int selectedCount);
    }
}
