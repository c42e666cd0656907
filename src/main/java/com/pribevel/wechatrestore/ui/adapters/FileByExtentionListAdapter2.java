/*
 * A RecyclerView adapter that lists ExtFile entries with an extension-based icon, name and
 * formatted size, where tapping a row opens the convert-file selection screen for that one file
 * with the adapter's convertType. Rows come from files while filterKey is empty and from
 * filterFiles otherwise, and getItemByPosition and getItemCount switch on the same test so
 * positions and counts agree. addFiles swaps in a new list and notifyChanged moves count, the
 * unfiltered row count, to its size. selectAll and cancelSelectAll fill or empty a position-keyed
 * map that getSelectedFiles exposes.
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
import com.pribevel.wechatrestore.utils.LogUtils;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FileByExtentionListAdapter2 extends RecyclerView.Adapter<FileByExtentionListAdapter2.DocumentListItemHolder> {

    /**
     * Full list; addFiles replaces this reference with the caller's list instead of copying into
     * it.
     */
    private List<ExtFile> files = new ArrayList<>();
    /**
     * Rows reported while unfiltered; only notifyChanged moves it, so a new list shows no extra
     * rows until that runs.
     */
    private AtomicInteger count = new AtomicInteger(0);
    private FileByExtentionSelectChangedListener documentSelectChangedListener;
    /**
     * Keyed by position in files, not in filterFiles, so keys stay tied to the unfiltered order.
     */
    Map<Integer, File> selectedFiles = new HashMap<>();
    DecimalFormat filesizeFormat = new DecimalFormat(".##");
    /**
     * Stored lower-cased; empty means no filter is active.
     */
    private String filterKey = "";
    /**
     * Matches for filterKey, rebuilt by filterFiles only when the key is non-empty.
     */
    private List<ExtFile> filterFiles = new ArrayList<>();
    private boolean isRecoverd;
    AbilityEnum convertType;

    public FileByExtentionListAdapter2( boolean isRecoverd,AbilityEnum convertType) {
        this.isRecoverd = isRecoverd;
        this.convertType = convertType;
    }

    /**
     * The position must be read against the same list that getItemCount sized, which is why both
     * test filterKey the same way.
     */
    public ExtFile getItemByPosition(int position){
        if(TextUtils.isEmpty(filterKey)){
            return files.get(position);
        }else{
            return filterFiles.get(position);
        }


    }

    @Override
    public DocumentListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_file_by_extension_list, parent, false);
        return new DocumentListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentListItemHolder holder, int position) {
        if (files == null || filterFiles == null){
            return ;
        }

        ExtFile file = getItemByPosition(position);
        String ext = file.getExtension() ;
        // A missing extension is only logged; the null is still passed on to pick the icon.
        if(ext==null) {
            LogUtils.d(file.getAbsolutePath());
        }
        holder.ivImage.setImageResource(FileUtil.getFileIconByExtension(ext));
        holder.tvFileName.setText(file.getName());
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));


        // The listener captures the file bound here and sends its path as a one-element list, so
        // each tap converts a single file.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imageList = new ArrayList<>();
                imageList.add(file.getAbsolutePath());
                NavigateUtil.goConvertFileSelectActivity(v.getContext(),convertType,imageList,null);
            }
        });

    }





    /**
     * Takes the caller's list as is; notifyChanged then compares its size with count to pick the
     * notification.
     */
    public void addFiles(List<ExtFile> imgs){
        files = imgs;
        notifyChanged();
    }


    /**
     * count is the row count shown when no filter is set. Growth notifies only the new range, e.g.
     * 10 to 15 gives notifyItemRangeInserted(10, 5); shrinking redraws everything. Equal sizes
     * notify nothing.
     */
    public void notifyChanged() {
        // A null list leaves count and the view untouched.
        if(files!=null){
            int get = count.get();
            int size = files.size();
            if(get<size){
                count.set(size);
                notifyItemRangeInserted(get, size - get);
            }else if(get>size){
                count.set(size);
                notifyDataSetChanged();
            }
        }
    }

    public void filterFiles(String key){
        // key must be non-null; an empty key switches back to files without clearing filterFiles,
        // which then goes unread.
        filterKey = key.toLowerCase();
        if(!TextUtils.isEmpty(filterKey)){
            filterFiles.clear();
            for (int i=0;i<files.size();i++){
                ExtFile file = files.get(i);
                // Case-insensitive substring test, e.g. key "Rep" matches "annual_report.pdf".
                if(file.getName().toLowerCase().contains(filterKey)){
                    filterFiles.add(file);
                }
            }

        }

        // Runs in both branches because the row source, and so the row count, may have changed.
        notifyDataSetChanged();

    }

    public void selectAll(){
        // Selects every entry of files, even while a filter shows fewer rows.
        for(int i=0;i<files.size();i++){
            selectedFiles.put(i,files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll(){
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedFiles(){
        // A live view of the map values; later selection changes show through it.
        return selectedFiles.values();
    }

    @Override
    public int getItemCount() {
        if(TextUtils.isEmpty(filterKey)){
            return count.get();
        }else{
            return filterFiles.size();
        }

    }

    public FileByExtentionSelectChangedListener getDocumentSelectChangedListener() {
        return documentSelectChangedListener;
    }

    public FileByExtentionListAdapter2 setDocumentSelectChangedListener(FileByExtentionSelectChangedListener documentSelectChangedListener) {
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

            ivImage = (ImageView)itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = (TextView)itemView.findViewById(R.id.tvFileSize);
            tvFileName = (TextView)itemView.findViewById(R.id.tvFileName);
        }
    }


    /**
     * The setter returns the adapter so it can be chained after the constructor.
     */
    public interface FileByExtentionSelectChangedListener{
        void onDocumentSelectChanged(boolean selected, int position, ExtFile file, int total);
    }
}
