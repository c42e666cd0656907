/*
 * Shows image files as thumbnails, each loaded through Glide and fitted into a square whose side
 * is given at construction, labelled with the file name. Tapping a thumbnail opens the image
 * viewer on that file and passes the full list along. The list can be replaced with addImages or
 * extended one file at a time with addImage; both redraw every row, and the item count is always
 * the list size.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ZipImageListAdapter extends RecyclerView.Adapter<ZipImageListAdapter.ImageListItemHolder> {
    private ImageSelectChangedListener imageSelectChangedListener;

    /**
     * Used as both width and height of the Glide override, so every thumbnail is decoded to fit an
     * imageSize-by-imageSize box.
     */
    public ZipImageListAdapter(int imageSize) {
        this.imgSize = imageSize;
    }

    @NonNull
    @Override
    public ImageListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_image_list, parent, false);
        return new ImageListItemHolder(view);
    }

    private List<File> files = new ArrayList<>();

    DecimalFormat filesizeFormat=new DecimalFormat("0.##");
    private int imgSize=0;
    private String formatFileSize(long length) {
        if (length > 1048576) {
            return length/ 1048576d + "MB";
        } else if (length > 1024) {
            return length/ 1024d + "KB";
        } else {
            return length + "B";
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageListItemHolder holder, final int position) {
        if (files == null) {
            return;
        }
        File file = files.get(position);
        // Loading through the application context ties the request to the app rather than to the
        // screen; fitCenter keeps the aspect ratio inside the square, and into() replaces any
        // earlier request on a reused ImageView.
        GlideApp.with(WxRApplication.getContext())
                .load(file)
                .fitCenter()
                .override(imgSize, imgSize)
                .into(holder.ivImage);
        // This label shows the file name, not its size.
        holder.tvFileSize.setText(file.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is read from the list when the tap happens, and the whole list goes to
                // the viewer with it.
                File tempImageFile = files.get(position);
                NavigateUtil.goImageViewActivity(v.getContext(), tempImageFile.getAbsolutePath(), true, files);

            }
        });
    }

    /**
     * Appends one file; notifyDataSetChanged redraws every row, not just the new one.
     */
    public void addImage(File img) {
        files.add(img);
        notifyDataSetChanged();
    }

    public void addImages(List<File> imgs) {
        // The entries are copied into this adapter's own list, so later changes to the caller's
        // list do not show up here.
        files.clear();
        files.addAll(imgs);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    public ImageSelectChangedListener getImageSelectChangedListener() {
        return imageSelectChangedListener;
    }

    public ZipImageListAdapter setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }

    /**
     * The constructor hides the selection frame and check icon from the start by calling
     * setSelected(false).
     */
    public class ImageListItemHolder extends RecyclerView.ViewHolder {
        private boolean selected = false;
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;

        public ImageListItemHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = (TextView) itemView.findViewById(R.id.tvFileSize);
            setSelected(false);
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

    /**
     * Reports a selection change with the file, its position and the selected count after the
     * change.
     */
    public static interface ImageSelectChangedListener {
        public void onImageSelectChanged(boolean isSelected, int position, File file, int selectedCount);
    }
}
