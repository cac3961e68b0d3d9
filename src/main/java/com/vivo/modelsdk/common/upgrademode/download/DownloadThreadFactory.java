/*
 * Creates the threads for DownloadManager's pool, numbering them from 1, so they are named
 * ai-model-download-thread1, ai-model-download-thread2 and so on.
 */
package com.vivo.modelsdk.common.upgrademode.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class DownloadThreadFactory implements ThreadFactory {

    final DownloadManager manager;
    private AtomicInteger threadCounter;

    DownloadThreadFactory(DownloadManager manager) {
        this.manager = manager;
        this.threadCounter = new AtomicInteger();
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // The atomic counter keeps numbers distinct when threads are created concurrently.
        int threadNo = this.threadCounter.incrementAndGet();
        Thread thread = new Thread(runnable);
        thread.setName("ai-model-download-thread" + threadNo);
        return thread;
    }
}
