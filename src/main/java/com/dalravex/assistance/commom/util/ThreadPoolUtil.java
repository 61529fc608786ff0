/*
 * Lazily creates one shared fixed pool of three threads for downloads; synchronized creation keeps
 * it to a single pool, and tasks beyond three wait in the executor's unbounded queue.
 */
package com.dalravex.assistance.commom.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPoolUtil {

    private static ThreadPoolProxy downloadPool;

    public static synchronized ThreadPoolProxy getDownloadPool() {
        if (downloadPool == null) {
            downloadPool = new ThreadPoolProxy(3);
        }
        return downloadPool;
    }

    public static class ThreadPoolProxy {
        private final ExecutorService executor;

        ThreadPoolProxy(int threads) {
            executor = Executors.newFixedThreadPool(threads);
        }

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
