/*
 * Lists files found through a content resolver as rows, each with an extension icon, the file name
 * and a formatted size. Files are added one at a time through addFile and removed all at once
 * through clear. Tapping a row opens the conversion file-select screen for the adapter's
 * conversion type, passing only that file.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileByContentResolverListAdapter extends RecyclerView.Adapter<FileByContentResolverListAdapter.DocumentListItemHolder> {
    /**
     * Starts empty and is the only data source. getItemCount reads its size directly, so every
     * change needs one of the notify calls below.
     */
    private List<ContentResolveFile> files = new ArrayList<>();
    Map<Integer, File> selectedFiles = new HashMap<>();

    DecimalFormat filesizeFormat = new DecimalFormat(".##");
    private Context context;

    private AbilityEnum convertType;


    public FileByContentResolverListAdapter(Context context, AbilityEnum convertType) {
        this.context = context;
        this.convertType = convertType;
    }

    @Override
    public DocumentListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_file_by_extension_list, parent, false);
        return new DocumentListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentListItemHolder holder, int position) {
        if (files == null) {
            return;
        }
        ContentResolveFile file = files.get(position);
        holder.ivImage.setImageResource(FileUtil.getFileIconByExtension(file.getFileExtension()));
        holder.tvFileName.setText(file.getFileName());
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.getFileSize()));
        // Each tap builds a fresh one-element list, so nothing carries over between taps.
        holder.itemView.setOnClickListener(view -> {
                ArrayList<ContentResolveFile> selectedFiles = new ArrayList<>();
                selectedFiles.add(file);
                // The path-list argument is null and the file goes in the last argument. The
                // adapter's context is used rather than the view's.
                NavigateUtil.goConvertFileSelectActivity(context, convertType, null, selectedFiles);
        });
    }

    private boolean canRecoverFile() {
        return CacheUtil.isFreeTime() || CacheUtil.canRecoverFile();
    }

    /**
     * Appends one file and reports only the new last position as inserted.
     */
    public void addFile(ContentResolveFile file) {
        files.add(file);
        // With 4 files already present, the new file lands at index 4 and position 4 is announced,
        // matching the new count of 5.
        notifyItemInserted(files.size() - 1);
    }

    /**
     * All items go at once, so a full refresh is sent rather than a ranged removal notice.
     */
    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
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
