// Stand-in for android-file-chooser (com.obsez.android.lib.filechooser), not served on Maven Central: only what this app calls.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File picking dialog: lists "..", the folders and then the files of the current directory
 * (each group by name, case ignored); a folder opens in place, a file is returned to the
 * listener and closes the dialog.
 */
public class ChooserDialog {

    /**
     * Receives the chosen file.
     */
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private File currentDir;
    private Result result;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog() {
    }

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The directory to open with; a file opens its directory.
     */
    public ChooserDialog withStartFile(String startFile) {
        currentDir = new File(startFile);
        if (!currentDir.isDirectory() && currentDir.getParentFile() != null) {
            currentDir = currentDir.getParentFile();
        }
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                currentDir = file;
                refresh();
            } else {
                dialog.dismiss();
                if (result != null) {
                    result.onChoosePath(file.getAbsolutePath(), file);
                }
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(currentDir.getAbsolutePath())
                .setView(listView)
                .setNegativeButton("取消", (d, which) -> d.dismiss())
                .create();
        refresh();
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    private void refresh() {
        entries.clear();
        List<String> names = new ArrayList<>();
        File parent = currentDir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add("..");
        }
        File[] files = currentDir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        adapter.clear();
        adapter.addAll(names);
        dialog.setTitle(currentDir.getAbsolutePath());
    }
}
