/*
 * A lazily created singleton around a cached thread pool. Tasks run on new threads or on reused
 * idle ones, with no cap on how many run at once.
 */
package com.ixdemex.shangtaojin.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background pool.
 */
public class ThreadUtils {

    private static ThreadUtils instance;
    private ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadUtils getInstance() {
        if (instance == null) {
            instance = new ThreadUtils();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
