/*
 * Shows the conversion tasks stored in the local database, filters them by keyword, and polls a
 * server for the status of unfinished tasks. loadData reads the tasks on the db thread into the
 * shared tasks field and posts them to the UI thread, where processUIMessage hands them to the
 * adapter and reapplies the keyword filter. getTaskStatus sends unfinished tasks to
 * HttpManager.taskStatus on a worker, waits five seconds and schedules itself again on the db
 * thread, until no task is unfinished or onDestroy clears shouldLoading. Converted tasks go to
 * downloadFile, which picks a free file name, saves DOWNLOADED status and posts an update, or
 * retries every ten seconds until shouldDownload is cleared.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.TaskAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.ListUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述 转换任务列表
 */
public class TaskFragment extends BaseFragment{

    /**
     * The two what-codes only need to differ from each other; processUIMessage switches on them.
     */
    private static final int MSG_LOAD_TASK_FINISHED = 0x0107;
    private static final int MSG_TASK_STATUS_UPDATE = 0x03A5;
    private View rootView;
    private EditText etKeyword;
    private RecyclerView recyclerView;
    private TaskAdapter adapter;
    /**
     * Cleared in onDestroy so a poll round that is sleeping or in flight does not schedule another
     * one.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(true);
    /**
     * Cleared in onDestroy to end the ten-second download retry loop.
     */
    private AtomicBoolean shouldDownload = new AtomicBoolean(true);
    /**
     * True while a poll cycle is scheduled; loadData sets it with compareAndSet and getTaskStatus
     * clears it once no task is unfinished.
     */
    private AtomicBoolean polling = new AtomicBoolean(false);
    /**
     * Ids of converted tasks whose download has been started; a concurrent set because poll rounds
     * add to it from worker threads.
     */
    private Set<Long> downloading = ConcurrentHashMap.newKeySet();
    /**
     * Replaced as a whole by loadData on the db thread and read by the poll and download tasks on
     * other threads.
     */
    private List<Task> tasks = new ArrayList<>();
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, null, false);
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        etKeyword = (EditText) rootView.findViewById(R.id.etKeyWord);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView );
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter(getContext());
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.ivSearch).setOnClickListener(v -> filterTask());
        rootView.findViewById(R.id.ivClearKeyword).setOnClickListener( v -> {etKeyword.getText().clear();filterTask();});
        // Loading here and again in onHiddenChanged refreshes the list each time the fragment is
        // shown.
        loadData();
        setToolbarTitle("转换任务列表");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (! hidden ){
            loadData();
            setToolbarTitle("转换任务列表");
        }
    }
    @Override
    public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        switch (msg.what){
            case MSG_LOAD_TASK_FINISHED:
                // The list posted by loadData; reapplying the filter keeps the current keyword in
                // effect after the reload.
                List<Task> tasks = (List<Task>)msg.obj;
                adapter.setAllTasks(tasks);
                filterTask();
                break;
            case MSG_TASK_STATUS_UPDATE:
                // Boxed task id posted after a status change is saved, so the adapter redraws just
                // that task.
                long taskId = (Long) msg.obj;
                adapter.updateTask(taskId);
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shouldLoading.set(false);
        shouldDownload.set(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case TaskAdapter.MENU_ID_SHARE_FILE:
                showToast("share file");
                break;
            case TaskAdapter.MENU_ID_OPEN_FILE:
                showToast("open file");
                break;
        }
        // Both menu entries only show a toast; the result always comes from the superclass.
        return super.onContextItemSelected(item);
    }

    private void loadData(){
        AppExecutors.runDbThread(()->{
            // The assignment stores the fresh list in the shared field before it is posted, so the
            // poll reads the same list.
            postUIMessage(MSG_LOAD_TASK_FINISHED, 0, 0, tasks = WxRApplication.getDatabase().taskDao().findTasks());
            // A poll cycle still running reads the new list on its next round, so a new one only
            // starts when none runs.
            if (polling.compareAndSet(false, true))
                getTaskStatus();
        });
    }

    private void filterTask() {
        String key = etKeyword.getText().toString();
        adapter.filter(key);
    }

    private void getTaskStatus(){
                // Runs on the db thread; unfinished means any status other than CONVERT_FAILED or
                // DOWNLOADED.
                List<Task> uncompletedTasks = ListUtil.findAll(tasks, task -> {
                    FileTaskStatusEnum status = FileTaskStatusEnum.valueOf(task.getStatus());
                    return status != FileTaskStatusEnum.CONVERT_FAILED && status != FileTaskStatusEnum.DOWNLOADED;
                });
                // Clearing polling here lets the next loadData start a new cycle.
                if (uncompletedTasks.size() == 0) {
                    polling.set(false);
                    return;
                }

                if( ! shouldLoading.get()){
                    return;
                }

                // The request runs on the multi executor so the db thread is not held during
                // network I/O.
                AppExecutors.runOnMulti(()->{
                    DataResponse<List<FileTaskData>> response = HttpManager.taskStatus(uncompletedTasks);
                    if (response.isOk()) {
                        List<FileTaskData> data = response.getData();
                        for (FileTaskData ft : data) {
                            // A converted task is downloaded next, once; the download updates its
                            // status, so no status message is posted here.
                            if (ft.getStatus() == FileTaskStatusEnum.CONVERTED) {
                                if (downloading.add(ft.getId()))
                                    downloadFile(ft);
                                continue;
                            }
                            if(ft.getStatus() == FileTaskStatusEnum.CONVERT_FAILED){
                                Task ts = ListUtil.find(tasks, t -> t.getId() == ft.getId());
                                // The UI message is posted from inside the db task, so the adapter
                                // refreshes after the row is saved.
                                AppExecutors.runDbThread(()->{
                                    ts.setStatus(FileTaskStatusEnum.CONVERT_FAILED.name());
                                    WxRApplication.getDatabase().taskDao().updateAll(ts);
                                    postUIMessage(MSG_TASK_STATUS_UPDATE, 0, 0, Long.valueOf(ft.getId()));
                                });
                            }
                        }
                    }
                    // Checked again after the request, since the fragment may have been destroyed
                    // while it ran.
                    if(! shouldLoading.get()){
                        return;
                    }
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The next round rebuilds the unfinished list from the tasks field, which
                    // loadData may have replaced in between.
                    AppExecutors.runDbThread(this::getTaskStatus);
                });


    }

    /**
     * Returns a path in PathUtil.getConvertedFileDir() named after the task's filename, numbered
     * when that name is taken.
     */
    String getSavePath(Task task){
        String path = PathUtil.getConvertedFileDir() + File.separator + task.getFilename();
        File file = new File(path);
        int index = 1;
        DecimalFormat nf = new DecimalFormat("00");
        // A name without a dot gets its number at the end.
        int dot = task.getFilename().lastIndexOf(".") < 0 ? task.getFilename().length() : task.getFilename().lastIndexOf(".");
        // Tries numbered names while the file exists, up to index 99; if "report.docx" exists, the
        // next candidate is "report01.docx", then "report02.docx". The suffix is always two digits
        // from the "00" format. After 99 tries the last candidate is returned even if it exists.
        while(file.exists() && index < 100){
            path = PathUtil.getConvertedFileDir() + File.separator + task.getFilename().substring(0, dot)+ nf.format(index) + task.getFilename().substring(dot);
            file = new File(path);
            index++;
        }
        return path;
    }

    private void downloadFile(final FileTaskData ft) {

            // Looks the task up by id in the current list, downloads to a free path, then saves
            // the new status on the db thread.
            AppExecutors.runOnMulti(()->{
                Task task = ListUtil.find(tasks, t -> t.getId() == ft.getId());
                String savePath = getSavePath(task);
                if (HttpManager.downloadTaskFile(task, savePath)) {
                    AppExecutors.runDbThread(()->{
                        task.setStatus(FileTaskStatusEnum.DOWNLOADED.name());
                        task.setSavedPath(savePath);
                        // The stored filename is replaced by the final name chosen by getSavePath,
                        // for example "report01.docx".
                        task.setFilename(savePath.substring(savePath.lastIndexOf(File.separator)+1));
                        WxRApplication.getDatabase().taskDao().updateAll(task);
                        postUIMessage(MSG_TASK_STATUS_UPDATE, 0, 0, Long.valueOf(task.getId()));
                    });
                }else{
                    // On failure the worker sleeps ten seconds and calls this method again, which
                    // submits a new attempt.
                    if(shouldDownload.get() ){
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        downloadFile(ft);
                    }
                }
            });

    }
}
