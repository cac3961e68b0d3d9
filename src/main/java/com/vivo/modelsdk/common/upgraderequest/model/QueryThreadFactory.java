/*
 * Thread factory for the query executor that gives each worker thread a numbered name.
 */
package com.vivo.modelsdk.common.upgraderequest.model;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// 自定义线程的生产工厂
final class QueryThreadFactory implements ThreadFactory {
    // 所属的查询任务管理器
    final QueryTaskManager owner;
    // 用于控制线程命名方式
    private AtomicInteger threadCounter;

    QueryThreadFactory(QueryTaskManager manager) {
        owner = manager;
        threadCounter = new AtomicInteger();
    }

    @Override
    public final Thread newThread(Runnable r) {
        // The counter starts at 0, so the first thread is named "ai-model-query-thread1" and the
        // next one "ai-model-query-thread2".
        int order = threadCounter.incrementAndGet();
        Thread dldThread = new Thread(r);
        dldThread.setName("ai-model-query-thread" + order);
        return dldThread;
    }
}
