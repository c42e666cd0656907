/*
 * Finds files by running a shell search per root directory with the configured extensions and
 * excluded directories, then reports the collected regular files once to a weakly held listener on
 * the UI thread. The chainable setters configure the search; start runs it on a new thread and
 * refuses to start again until that run finishes. Roots and a listener must be set before start,
 * since the run reads both without a null check.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtils;
import com.pribevel.wechatrestore.utils.ShellCommandUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

//命令行的方式扫描文件
public class ShellFinder {
    /**
     * Filled by one background thread; a copy is handed to the listener once, at the end.
     */
    List<ExtFile> results = new ArrayList<>();
    /**
     * Guards start: getAndSet lets only one caller launch a run, and the worker thread clears it
     * at the end.
     */
    private AtomicBoolean isFind = new AtomicBoolean(false);
    protected WeakReference<Listener> fileFindListenerWeakReference;
    private List<String> extensions;
    private List<String> excludeDirs;

    private List<String> rootDirs;

    public ShellFinder setRootDirs(List<String> rootDirs) {
        this.rootDirs = rootDirs;
        return this;
    }


    public ShellFinder setExtensions(List<String> extensions) {
        this.extensions = extensions;
        return this;
    }

    public ShellFinder addExtension(String extension) {
        // Creates the list lazily, so addExtension works without a prior setExtensions; a list
        // passed to setExtensions is appended to directly.
        if (this.extensions == null)
            this.extensions = new ArrayList<>();
        this.extensions.add(extension);
        return this;
    }

    public ShellFinder setExcludeDirs(List<String> excludeDirs) {
        this.excludeDirs = excludeDirs;
        return this;
    }

    public ShellFinder addExcludeDir(String excludeDir) {
        if (excludeDirs == null)
            excludeDirs = new ArrayList<>();
        excludeDirs.add(excludeDir);
        return this;
    }

    public ShellFinder setFileFindListener(Listener fileFindListener) {
        fileFindListenerWeakReference = new WeakReference<>(fileFindListener);
        return this;
    }

    public void start() {
        if (!isFind.getAndSet(true)) {
            // Results of the previous run are cleared; earlier callbacks were given a copy.
            results.clear();
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            for (String rootDir : rootDirs) {
                                String[] result = ShellCommandUtils.findFilesByExtensions(rootDir, excludeDirs, extensions);
                                // Each returned path becomes an ExtFile carrying size, extension
                                // and modification time; paths that are not regular files, such as
                                // directories or vanished entries, are dropped.
                                for (int i = 0; i < result.length; i++) {
                                    String path = result[i];
                                    ExtFile file = new ExtFile(path);
                                    file.setFileSize(file.length());
                                    file.setExtension(FileUtils.getFileExtension(path));
                                    file.setFileTime(file.lastModified());
                                    if (file.isFile()) {
                                        results.add(file);
                                    }
                                }
                            }
                            Listener listener = fileFindListenerWeakReference.get();
                            if (listener != null) {
                                // The copy keeps the listener's list stable if a later start
                                // clears results.
                                List<ExtFile> findResult = new ArrayList<>(results);
                                AppExecutors.runOnUi(() -> listener.onFindComplete(findResult));
                            }
                            // Reset after the callback is queued; with no listener left nothing is
                            // reported, but the flag is still reset.
                            isFind.set(false);
                        }
                    }
            ).start();

        }
    }

    public interface Listener {
        void onFileFind(ExtFile file, int count, List<ExtFile> findResult);

        void onFindComplete(List<ExtFile> findResult);
    }
}
