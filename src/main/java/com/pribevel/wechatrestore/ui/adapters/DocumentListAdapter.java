/*
 * Lists files as recycler rows, each with an icon chosen by extension, the name and a formatted
 * size. The adapter works in one of two modes fixed at construction. In recovered mode a tap opens
 * the file viewer. Otherwise a tap toggles the row's selection, which is recorded in a
 * position-keyed map and reported to an optional listener, and a long press opens the viewer. The
 * row count comes from a separate counter that notifyChanged moves to the list size, so rows
 * appear only after addFiles or an explicit notifyChanged.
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
import com.pribevel.wechatrestore.utils.CacheUtil;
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

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentListItemHolder> {
    private DocumentSelectChangedListener documentSelectChangedListener;
    private List<ExtFile> files = new ArrayList<>();
    /**
     * Holds the count reported to the RecyclerView. It starts at 0 and only notifyChanged updates
     * it, so it can lag the list until then.
     */
    private AtomicInteger count = new AtomicInteger(0);
    /**
     * Selection is keyed by adapter position, so it points at the wrong file if the caller
     * reorders the list; addFiles clears it.
     */
    Map<Integer, File> selectedFiles = new HashMap<>();

    DecimalFormat filesizeFormat = new DecimalFormat(".##");

    private boolean isRecoverd;

    public DocumentListAdapter(boolean isRecoverd) {
        this.isRecoverd = isRecoverd;
    }

    @Override
    public DocumentListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_document_list, parent, false);
        return new DocumentListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentListItemHolder holder, int pos) {
        // A null list, which addFiles(null) can set, leaves the row showing whatever it last
        // showed.
        if (files == null) {
            return;
        }
        int position = pos;
        ExtFile file = files.get(position);
        holder.ivImage.setImageResource(FileUtil.getFileIconByExtension(file.getExtension()));
        holder.tvFileName.setText(file.getName());
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
        // Holders are reused, so every bind restores the selection state from the map instead of
        // keeping the previous row's state.
        holder.setSelected(selectedFiles.containsKey(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecoverd) {
                    NavigateUtil.goFileViewActivity(v.getContext(), file.getAbsolutePath(), true, true);
                } else {
                    // The holder's own flag is flipped first, and the map is then made to match
                    // it.
                    holder.setSelected(!holder.isSelected());
                    if (holder.isSelected()) {
                        selectedFiles.put(position, file);
                    } else {
                        selectedFiles.remove(position);
                    }

                    if (documentSelectChangedListener != null) {
                        // The total passed along is the map size after this change, for example 3
                        // after selecting a third file.
                        documentSelectChangedListener.onDocumentSelectChanged(holder.isSelected(), position, file, selectedFiles.size());
                    }
                    Log.d("wx-video", file.getAbsolutePath());
                }
            }
        });

        // Long press is only wired in selection mode, where a plain tap is taken by selection. In
        // recovered mode the tap already opens the viewer.
        if (!isRecoverd) {
            holder.itemView.setLongClickable(true);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    File file = files.get(position);
                    // The third argument is true when either cache check passes. The last argument
                    // is false here, while the recovered-mode tap passes true.
                    NavigateUtil.goFileViewActivity(v.getContext(), file.getAbsolutePath(), canRecoverFile(),false);
                    // Returning true consumes the long press, so no click follows on release.
                    return true;
                }
            });
        }
    }

    private boolean canRecoverFile() {
        return CacheUtil.isFreeTime() || CacheUtil.canRecoverFile();
    }

    /**
     * The caller's list object is kept, not copied, so items the caller adds to it later show up
     * after the next notifyChanged. Clearing the selection stops old positions from marking new
     * files.
     */
    public void addFiles(List<ExtFile> imgs) {
        files = imgs;
        selectedFiles.clear();
        notifyChanged();
    }


    /**
     * Compares the stored count with the list size. Growth from 3 to 5 inserts a range of 2 starting
     * at 3; shrinking triggers a full refresh; an equal size sends nothing.
     */
    public void notifyChanged() {
        if (files != null) {
            int get = count.get();
            int size = files.size();
            if (get < size) {
                count.set(size);
                notifyItemRangeInserted(get, size - get);
            } else if (get > size) {
                count.set(size);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Keys every index of the full list, then redraws all rows so each bind picks up the new
     * state.
     */
    public void selectAll() {
        for (int i = 0; i < files.size(); i++) {
            selectedFiles.put(i, files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    /**
     * The returned collection is the map's live values view, so it changes with later selections.
     */
    public Collection<File> getSelectedFiles() {
        return selectedFiles.values();
    }

    @Override
    public int getItemCount() {
        // Uses the counter rather than the list size, so the RecyclerView only sees items that
        // notifyChanged has announced.
        return count.get();
    }

    public interface DocumentSelectChangedListener {
        void onDocumentSelectChanged(boolean selected, int position, ExtFile file, int totalSeelcted);
    }

    public DocumentSelectChangedListener getDocumentSelectChangedListener() {
        return documentSelectChangedListener;
    }

    public DocumentListAdapter setDocumentSelectChangedListener(DocumentSelectChangedListener documentSelectChangedListener) {
        this.documentSelectChangedListener = documentSelectChangedListener;
        return this;
    }

    public class DocumentListItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;

        public final TextView tvFileSize;
        public final TextView tvFileName;

        private boolean selected = false;

        public DocumentListItemHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);


            tvFileSize = (TextView) itemView.findViewById(R.id.tvFileSize);
            tvFileName = (TextView) itemView.findViewById(R.id.tvFileName);
        }

        /**
         * Selecting shows only the check icon, while clearing hides both the frame and the icon.
         */
        public void setSelected(boolean isselected) {
            selected = isselected;
            if (selected) {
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
}
