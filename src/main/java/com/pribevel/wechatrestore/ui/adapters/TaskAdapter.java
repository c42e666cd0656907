/*
 * Lists conversion tasks, each row showing an icon picked from the filename's extension, the
 * filename, creation time, size, a status label and a conversion-type label. setAllTasks stores
 * the full list and copies it into showTasks, filter rebuilds showTasks from that full list, and
 * binding and counts read only showTasks. Tapping a row opens the output only when the status is
 * DOWNLOADED and the saved file exists, sending image results to the zip image list screen and
 * everything else to the file opener. Each row's context menu holds one entry that shares the
 * saved file.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ShareFileUtils;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskItemHolder> {

    /**
     * Item id of the share entry in each row's context menu.
     */
    public static final int MENU_ID_SHARE_FILE = 374;
    public static final int MENU_ID_OPEN_FILE = 903;


    /**
     * Holds the caller's list by reference; filter always rebuilds from it.
     */
    private List<Task> allTasks = new ArrayList<>();
    /**
     * Owned list of visible rows, refilled by setAllTasks and filter.
     */
    private List<Task> showTasks = new ArrayList<>();
    DecimalFormat filesizeFormat = new DecimalFormat(".##");

    /**
     * From the constructor; used for dialogs, navigation, opening and sharing.
     */
    private Context context;

    public TaskAdapter( Context context) {
        this.context = context;
    }

    @Override
    public TaskItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_task_item, parent, false);
        return new TaskItemHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskItemHolder holder, int position) {
        if (showTasks == null){
            return ;
        }
        Task file = showTasks.get(position);
        holder.ivFileIcon.setImageResource(FileUtil.getFileIconByExtension(FileUtil.getFileExtension(file.getFilename())));
        holder.tvFileName.setText(file.getFilename());
        holder.tvConvertTime.setText(formatTime(file.getCreateTime()));
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.getFileSize()));
        holder.tvTaskStatus.setText(formatStatus(file.getStatus()));
        holder.tvConvertType.setText(formatConvertType(file.getAbility()));






        // The menu is built each time it is requested, and its one item shares the savedPath of
        // the task bound here; returning true marks the click handled.
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(Menu.NONE,MENU_ID_SHARE_FILE,1,"分享文件").setOnMenuItemClickListener( menuItem ->{
                    shareFile(file.getSavedPath());
                    return true;
                });
            }
        });

        holder.itemView.setOnClickListener(view ->{

            // Status is stored as a string, so it is compared with the enum's name.
            if(FileTaskStatusEnum.DOWNLOADED.name().equals(file.getStatus())){
                openFile(file);
            }else{
                ToastUtil.showToast("该文件没完成转换,无法打开");
            }

        });


    }



    /**
     * Existence is checked first; an ability ending in TO_IMAGE, e.g. "X_TO_IMAGE", goes to the
     * zip image list, anything else to the file opener.
     */
    private void openFile(Task file){
        File localFile = new File(file.getSavedPath());
        if(!localFile.exists()){
            ToastUtil.showToast("文件已不存在");
        }else {

            if(file.getAbility().endsWith("TO_IMAGE")){
                NavigateUtil.goZipImageListActivity(context,file.getSavedPath());
            }else{
                OpenFileUtil.openFile(context,file.getSavedPath());
            }
        }

    }




    private void shareFile(String path){
        File localFile = new File(path);
        if(!localFile.exists()){
            ToastUtil.showToast("文件已不存在");
        }else {
            ShareFileUtils.shareFile(context,path);
        }

    }



    /**
     * setCancelable(false) blocks dismissal by outside touch and back key, so only the two buttons
     * close the dialog.
     */
    public void showMDialog(String title, String content, String postiveMsg, DialogInterface.OnClickListener positiveCallback, String neagetiveMsg, DialogInterface.OnClickListener negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        //点击对话框以外的区域是否让对话框消失
        builder.setCancelable(false);
        builder.setPositiveButton(postiveMsg, positiveCallback);
        builder.setNegativeButton(neagetiveMsg, negativeCallback);
        AlertDialog dialog = builder.create();
        dialog.show();
    }




    /**
     * Names not in AbilityEnum fall back to text, e.g. "A_TO_B" becomes "A转B".
     */
    private String formatConvertType(String convertType) {
        AbilityEnum ae;
        try {
            ae = AbilityEnum.valueOf(convertType);
        } catch (IllegalArgumentException e) {
            ae = null;
        }
        if(ae==null){
            return convertType.replace("_TO_","转");
        }else{
            return ae.getDesc();
        }
    }

    private String formatStatus(String status) {
        // status must be a FileTaskStatusEnum name, since valueOf throws IllegalArgumentException
        // otherwise.
        FileTaskStatusEnum ftse = FileTaskStatusEnum.valueOf(status);

        // Three in-progress states share one label; any state other than those and DOWNLOADED
        // shows as failed.
        switch (ftse){
            case NEW_TASK:
            case RUNNING:
            case CONVERTED:
                return "正在转换";
            case DOWNLOADED:
                return "已转换";
            default:
                return "转换失败";
        }

    }

    /**
     * time is epoch milliseconds, formatted in the device's default time zone.
     */
    private String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(time));
    }

    private boolean canRecoverFile() {
        // true when either CacheUtil check passes.
        return CacheUtil.isFreeTime() || CacheUtil.canRecoverFile();
    }



    public void setAllTasks(List<Task> tasks) {

        allTasks = tasks;
        // Copying into showTasks keeps the full list intact for later filtering and drops any
        // active filter.
        showTasks.clear();
        for( Task convertfile:allTasks){
            showTasks.add(convertfile);
        }
        notifyDataSetChanged();

    }

    public void filter(String searchText) {
        showTasks.clear();
        for( Task task:allTasks){
            // Case-sensitive substring match; an empty search text matches every task because
            // indexOf returns 0.
            if(task.getFilename().indexOf(searchText)!=-1){
                showTasks.add(task);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first visible row with that id is redrawn, and rows hidden by the filter are
     * skipped; the redraw binds the same Task object again, so it shows only changes made to that
     * object.
     */
    public void updateTask(long taskId){
        for (int i = 0; i < showTasks.size(); i++) {
            if(showTasks.get(i).getId() == taskId){
                notifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * Clears visible rows only; allTasks stays, so a later filter brings rows back.
     */
    public void clear() {
        showTasks.clear();
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return showTasks.size();
    }








    public class TaskItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivFileIcon;
        public final TextView tvConvertTime;
        public final TextView tvFileSize;
        public final TextView tvFileName;
        public final TextView tvTaskStatus;//转换状态
        public final TextView tvConvertType;


        public TaskItemHolder(View itemView) {
            super(itemView);

            ivFileIcon = (ImageView)itemView.findViewById(R.id.ivFileIcon);
            tvConvertTime = (TextView)itemView.findViewById(R.id.tvConvertTime);
            tvFileSize = (TextView)itemView.findViewById(R.id.tvFileSize);
            tvFileName = (TextView)itemView.findViewById(R.id.tvFileName);
            tvTaskStatus = (TextView)itemView.findViewById(R.id.tvTaskStatus);
            tvConvertType = (TextView)itemView.findViewById(R.id.tvConvertType);
        }
    }
}
