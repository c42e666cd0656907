/*
 * Lists files with an optional name filter and opens the conversion file-select screen for the
 * tapped file. The adapter keeps its own copy of the full list plus a filtered list. When the
 * filter key is empty, positions and the row count come from the full list and a counter advanced
 * by notifyChanged; otherwise they come from the filtered list. filterFiles rebuilds the filtered
 * list and redraws, and every tap passes just that one file's path.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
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

public class FileByExtentionListAdapter extends RecyclerView.Adapter<FileByExtentionListAdapter.DocumentListItemHolder> {
    private FileByExtentionSelectChangedListener documentSelectChangedListener;
    private List<ExtFile> files = new ArrayList<>();
    private AtomicInteger count = new AtomicInteger(0);
    Map<Integer, File> selectedFiles = new HashMap<>();

    DecimalFormat filesizeFormat = new DecimalFormat(".##");

    private String filterKey = "";
    private List<ExtFile> filterFiles = new ArrayList<>();
    private boolean isRecoverd;

    AbilityEnum convertType;

    public FileByExtentionListAdapter(boolean isRecoverd, AbilityEnum convertType) {
        this.isRecoverd = isRecoverd;
        this.convertType = convertType;
    }

    public ExtFile getItemByPosition(int position) {
        // Must use the same source as getItemCount, or a bound position could fall outside the
        // list read here.
        return TextUtils.isEmpty(filterKey) ? files.get(position) : filterFiles.get(position);
    }

    @Override
    public DocumentListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_file_by_extension_list, parent, false);
        return new DocumentListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentListItemHolder holder, int position) {
        if (files == null || filterFiles == null) {
            return;
        }
        ExtFile file = getItemByPosition(position);
        holder.ivImage.setImageResource(FileUtil.getFileIconByExtension(file.getExtension()));
        holder.tvFileName.setText(file.getName());
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedFiles = new ArrayList<>();
                selectedFiles.add(file.getAbsolutePath());
                // The single path goes in the path argument, and the content-resolver argument is
                // null.
                NavigateUtil.goConvertFileSelectActivity(v.getContext(),convertType, selectedFiles, null);

            }
        });
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's, so later edits to the
     * argument don't reach the rows. With 10 rows counted, loading 4 files drops the count to 4
     * and redraws everything.
     */
    public void addFiles(List<ExtFile> imgs) {
        files.clear();
        files.addAll(imgs);
        notifyChanged();
    }


    /**
     * Only moves the counter toward the list size. Going from 0 to 6, it announces six inserted
     * rows at position 0.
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

    public void filterFiles(String searchKey) {
        // The key is lowercased once and each name is lowercased for the test, so matching ignores
        // case: for example, "Doc" matches "MyDocs.pdf". A null key throws here.
        filterKey = searchKey.toLowerCase();
        // An empty key skips the rebuild and leaves the old filtered list in place. That list goes
        // unread because the count and lookups switch back to the full list.
        if (!TextUtils.isEmpty(filterKey)) {
            filterFiles.clear();
            for (int i = 0; i < files.size(); i++) {
                ExtFile file = files.get(i);
                if (file.getName().toLowerCase().contains(filterKey)) {
                    filterFiles.add(file);
                }
            }
        }
        // The row count can change in any way, so every filter change redraws the whole list.
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Indices refer to the full list even while a filter is active.
        for (int i = 0; i < files.size(); i++) {
            selectedFiles.put(i, files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedFiles() {
        // Returns the map's live values view, which follows later changes to the selection.
        return selectedFiles.values();
    }

    @Override
    public int getItemCount() {
        // Filtered counts come straight from the list size, not the counter, so filtering never
        // waits for notifyChanged.
        return TextUtils.isEmpty(filterKey) ? count.get() : filterFiles.size();
    }

    public interface FileByExtentionSelectChangedListener {
        void onDocumentSelectChanged(boolean selected, int position, ExtFile file, int totalSeelcted);
    }

    public FileByExtentionSelectChangedListener getDocumentSelectChangedListener() {
        return documentSelectChangedListener;
    }

    public FileByExtentionListAdapter setDocumentSelectChangedListener(FileByExtentionSelectChangedListener documentSelectChangedListener) {
        this.documentSelectChangedListener = documentSelectChangedListener;
        return this;
    }

    public class DocumentListItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;

        public final TextView tvFileSize;
        public final TextView tvFileName;


        public DocumentListItemHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);


            tvFileSize = (TextView) itemView.findViewById(R.id.tvFileSize);
            tvFileName = (TextView) itemView.findViewById(R.id.tvFileName);
        }

    }

}
