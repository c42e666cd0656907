package com.pribevel.wechatrestore.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared threads: a growing pool for general background work, one thread for the database so its
 * calls run one after another in the order posted, and the main thread.
 */
public class AppExecutors {
    /**
     * Makes threads as needed and reuses idle ones; tasks may run in parallel and in any order.
     */
    private static final ExecutorService multiExecutor = Executors.newCachedThreadPool();
    /**
     * One thread runs every task, so a long task delays all later database work.
     */
    private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    public static void runOnMulti(Runnable runnable) {
        multiExecutor.execute(runnable);
    }

    public static void runDbThread(Runnable runnable) {
        dbExecutor.execute(runnable);
    }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current message.
     */
    public static void runOnUi(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
