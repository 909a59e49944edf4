/*
 * Runs background work on one shared cached thread pool, which makes a thread when none is idle
 * and reuses idle ones; null tasks are dropped.
 */
package com.renrafen.lib.weatherdata.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的后台线程池
 */
public class ThreadPoolManager {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void runThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        sExecutor.execute(runnable);
    }
}
