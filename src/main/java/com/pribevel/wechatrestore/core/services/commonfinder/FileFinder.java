/*
 * Walks directory trees on a fixed thread pool, passes each regular file to the overridable
 * filterFile and collects the accepted ones, reporting each match and the final list to a weakly
 * held listener on the UI thread. doFind seeds one DirectoryRunner per existing root; runners
 * queue subdirectories and FileRunners on the pool while doFind waits on a semaphore. The search
 * ends when TimeoutChecker sees no queued directory and no accepted file for timeout milliseconds,
 * not when the pool drains. A listener must be set before starting.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.utils.AppExecutors;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

public class FileFinder {
    protected WeakReference<FileFindListener> fileFindListenerWeakReference;
    private boolean isFind = false;
    List<ExtFile> files = new ArrayList<>();
    protected List<String> rootDirs = new ArrayList<>();
    ExecutorService executor;
    private String listName;
    Semaphore isComplete;
    /**
     * Time of the last queued directory or accepted file, written by all pool threads and read by
     * TimeoutChecker.
     */
    AtomicLong lastUpdateTime = new AtomicLong(0);
    long timeout = 1500;

    private class TimeoutChecker implements Runnable {
        @Override
        public void run() {
            // Polls every 500 ms: with the last stamp at 0 and timeout 1500, checks near 500 and
            // 1000 keep waiting, and the one near 1500 exits and releases the permit doFind waits
            // for.
            while (System.currentTimeMillis() - lastUpdateTime.get() < timeout) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isComplete.release();
        }
    }

    public FileFinder(String listName) {
        // Pool size is the core count capped at 5, e.g. 8 cores give 5 threads and 2 cores give 2.
        executor = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors(), 5));
        this.listName = listName;
    }

    public void startFind(List<String> rootDirs) {
        if (isFind)
            return;
        this.rootDirs = rootDirs;
        AppExecutors.runOnMulti(() -> doFind());
    }

    public void startFind(String rootDir) {
        if (isFind)
            return;
        rootDirs.add(rootDir);
        AppExecutors.runOnMulti(() -> doFind());

    }

    private synchronized void addFile(ExtFile f) {
        files.add(f);
    }

    private void doFind() {
        isFind = true;
        // The stamp and semaphore are reset before TimeoutChecker starts, so it neither reads a
        // stale time nor releases an old semaphore.
        lastUpdateTime.set(System.currentTimeMillis());
        isComplete = new Semaphore(0);
        AppExecutors.runOnMulti(new TimeoutChecker());
        for (String path : rootDirs) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                addDirectoryScan(file, true);
            }
        }
        try {
            isComplete.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isFind = false;
        FileFindListener fileFindListener = fileFindListenerWeakReference.get();
        if (fileFindListener != null) {
            // Completion receives the shared files list itself, not a copy.
            AppExecutors.runOnUi(() -> fileFindListener.onFindComplete(files));
        }
    }

    private class DirectoryRunner implements Runnable {
        private File dir;
        private boolean isRootDir;

        public DirectoryRunner(File dir, boolean isRootDir) {
            this.dir = dir;
            this.isRootDir = isRootDir;
        }

        @Override
        public void run() {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory() && filterDirectory(file)) {
                        addDirectoryScan(file, false);
                    } else if (file.isFile()) {
                        executor.execute(new FileRunner(file));
                    }
                }
            }
        }
    }

    private void addDirectoryScan(final File dir, final boolean isRootDir) {
        if (!isRootDir) {
            // A subdirectory equal to a root entry is skipped so that tree is walked once, as its
            // own root; the match is by string, so "/a/" does not equal the absolute path "/a".
            if (rootDirs.contains(dir.getAbsolutePath()))
                return;
        }
        // Queuing a directory counts as activity and pushes the timeout back.
        lastUpdateTime.set(System.currentTimeMillis());
        executor.execute(new DirectoryRunner(dir, isRootDir));
    }

    public List<String> getExcludeDirs() {
        return Arrays.asList(PathUtil.getRecoveredVideoDir(), PathUtil.getFileRecoverDir(), PathUtil.getRecoveredImageDir());
    }

    public boolean filterDirectory(File dir) {
        // Recovered-output directories and any directory named DCIM, in any letter case, are not
        // descended into.
        if (getExcludeDirs().contains(dir.getAbsolutePath()))
            return false;
        if (dir.getName().equalsIgnoreCase("DCIM"))
            return false;
        return true;
    }

    private class FileRunner implements Runnable {
        File f;

        public FileRunner(File f) {
            this.f = f;
        }

        @Override
        public void run() {
            try {
                ExtFile file = new ExtFile(f.getAbsolutePath());
                if (filterFile(file)) {
                    addFile(file);
                    lastUpdateTime.set(System.currentTimeMillis());
                    FileFindListener fileFindListener = fileFindListenerWeakReference.get();
                    if (fileFindListener != null) {
                        // count is the list size when the callback is built, and findResult is the
                        // shared list, which may grow before the UI thread runs.
                        AppExecutors.runOnUi(() -> fileFindListener.onFileFind(file, files.size(), files));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean filterFile(ExtFile f) {
        return true;
    }

    public FileFinder setFileFindListener(FileFindListener fileFindListener) {
        fileFindListenerWeakReference = new WeakReference<>(fileFindListener);
        return this;
    }

    public void destroy() {
    }

    public interface FileFindListener {
        void onFileFind(File file, int count, List<ExtFile> findResult);

        void onFindComplete(List<ExtFile> findResult);
    }
}
