/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads or creates new ones; null
 * tasks are dropped silently.
 */
package com.vivo.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrentUtils {

    private static ExecutorService sExecutorService = Executors.newCachedThreadPool();

    public static void executeAsync(Runnable runnable) {
        if (null != runnable) {
            sExecutorService.execute(runnable);
        }
    }
}
