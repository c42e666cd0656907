package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.FileTypeEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses the phone storage: lists a folder's subfolders and the files of the FileTypeEnum named
 * by the "EXTRA_CONVERT_TYPE" argument (all files without it), walks into folders and hands a
 * tapped file's path to the delegate.
 */
public class DirectoryFragment extends Fragment {
    /**
     * Host callbacks. Only didSelectFiles and updateToolBarName are called here, and each pick
     * carries one absolute path.
     */
    public interface DocumentSelectActivityDelegate {
        void didSelectFiles(DirectoryFragment fragment, ArrayList<String> files);

        void startDocumentSelectActivity();

        void updateToolBarName(String name);
    }

    /**
     * Cleared by onFragmentDestroy; every call checks for null, so callbacks after that are
     * dropped.
     */
    private DocumentSelectActivityDelegate delegate;
    /**
     * Dotted extensions to show, compared with lower-cased names; null shows every file.
     */
    private List<String> extensions;
    /**
     * External storage root: back stops here, and its title is shown as 手机存储.
     */
    private File rootDir;
    private File currentDir;
    private final List<File> items = new ArrayList<>();
    private RecyclerView.Adapter<FileHolder> adapter;

    public void setDelegate(DocumentSelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An unknown type name makes valueOf throw IllegalArgumentException.
        String typeName = getArguments() == null ? null : getArguments().getString("EXTRA_CONVERT_TYPE");
        if (typeName != null) {
            extensions = FileTypeEnum.valueOf(typeName).getFileExtensionWithDot();
        }
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_directory, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<FileHolder>() {
            @Override
            public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_file_by_extension_list, parent, false));
            }

            @Override
            public void onBindViewHolder(FileHolder holder, int position) {
                File file = items.get(position);
                holder.tvFileName.setText(file.getName());
                if (file.isDirectory()) {
                    holder.ivImage.setImageResource(R.drawable.ic_f_folder);
                    holder.tvFileSize.setText("文件夹");
                } else {
                    holder.ivImage.setImageResource(FileUtil.getFileIcon(file.getPath()));
                    holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
                }
                // Set on every bind because holders are reused for other rows.
                holder.itemView.setOnClickListener(v -> onItemClick(file));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
        rootDir = new File(EnvironmentUtil.getSDPath());
        // Runs after the adapter exists because listDir notifies it.
        listDir(rootDir);
        return recyclerView;
    }

    private void onItemClick(File file) {
        if (file.isDirectory()) {
            listDir(file);
        } else if (delegate != null) {
            ArrayList<String> files = new ArrayList<>();
            files.add(file.getAbsolutePath());
            delegate.didSelectFiles(this, files);
        }
    }

    /**
     * Shows the folder's visible subfolders, then its files of the wanted type, each by name.
     */
    private void listDir(File dir) {
        currentDir = dir;
        List<File> dirs = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles gives null when the folder cannot be read; it then shows as empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    dirs.add(child);
                } else if (extensions == null || extensions.contains(FileUtil.getFileExtension(child.getName()).toLowerCase())) {
                    files.add(child);
                }
            }
        }
        // Folders come first, each group sorted by name ignoring case.
        Collections.sort(dirs, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        items.clear();
        items.addAll(dirs);
        items.addAll(files);
        adapter.notifyDataSetChanged();
        if (delegate != null) {
            delegate.updateToolBarName(dir.equals(rootDir) ? "手机存储" : dir.getName());
        }
    }

    public void onFragmentDestroy() {
        delegate = null;
    }

    /**
     * Moves up one folder; true when already at the top, so the host may close.
     */
    public boolean onBackPressed_() {
        // currentDir is null before onCreateView has listed anything.
        if (currentDir == null || currentDir.equals(rootDir)) {
            return true;
        }
        // Navigation only goes down from rootDir, so walking up never passes it.
        listDir(currentDir.getParentFile());
        return false;
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvFileName;
        final TextView tvFileSize;

        FileHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }
    }
}
