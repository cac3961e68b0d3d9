/*
 * Process-wide singleton that coordinates query tasks. submitQuery builds a ModelQueryTask and
 * runs it on a pool of five worker threads. Tasks register themselves with putTask and take or
 * free their id-keyed slot in a priority TaskQueue through tryAcquireTask and releaseTask.
 * dispatchResult stamps the end time, reports the result, and posts the listener call to the main
 * thread. The holder class creates the single instance the first time getInstance is called.
 */
package com.vivo.modelsdk.common.upgraderequest.model;

import android.os.Handler;
import android.os.Looper;

import com.vivo.modelsdk.common.core.TaskQueue;
import com.vivo.modelsdk.common.interfaces.OnQueryListener;
import com.vivo.modelsdk.common.report.ReportHelper;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QueryTaskManager {
    /**
     * Tasks that are running, keyed by task id. A task with the same id overwrites the earlier
     * entry.
     */
    private Map<String, ModelQueryTask> queryTasks;

    private QueryTaskManager() {
        queryTasks = new ConcurrentHashMap<>();
        taskQueue = new TaskQueue("query");
        resultCache = new ConcurrentHashMap<>();
        // At most five queries run at the same time. Further submissions wait in the executor's
        // queue.
        executor = Executors.newFixedThreadPool(5, new QueryThreadFactory(this));
        // Bound to the main looper, so every listener callback runs on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static QueryTaskManager getInstance() {
        return InstanceHolder.instance;
    }

    // -------------------提交查询任务---------------------------//
    public void submitQuery(String queryId, List<ModelQueryInfo> queryInfos,
                            boolean isManualQuery, boolean useCache, OnQueryListener listener) {
        // The start is reported before the task is even queued, so it is reported even for tasks
        // that later fail the SDK check or the priority check.
        ReportHelper.getInstance().reportQueryStart2(queryInfos);
        ModelQueryTask modelQueryTask = new ModelQueryTask(queryId, queryInfos, isManualQuery, useCache, listener);
        executor.execute(modelQueryTask);
    }

    // ----------------同时最多只能运行的任务数---------------------------//
    private ExecutorService executor;

    // ---------------主线程handler---------------------//
    protected Handler mainHandler;

    // ------------保存已分发运行的查询任务，key为taskId---------------//
    public final void putTask(String taskId, ModelQueryTask task) {
        // A null id is ignored instead of being stored, since ConcurrentHashMap rejects null keys.
        if (taskId == null) {
            return;
        }
        queryTasks.put(taskId, task);
    }

    public final void removeTask(String taskId) {
        queryTasks.remove(taskId);
    }

    public final void releaseTask(ModelQueryTask atask) {
        taskQueue.release(atask.getTaskId(), atask);
    }

    // ------------查询结果缓存----------//
    private ConcurrentHashMap<String, List<ModelUpdateInfo>> resultCache;


    public final void removeResult(String queryId) {
        resultCache.remove(queryId);
    }

    public final void clearResults() {
        resultCache.clear();
    }

    // --------------------支持优先级的query任务队列----------------------//
    private TaskQueue taskQueue;

    public final boolean tryAcquireTask(ModelQueryTask atask) {
        // Returns false when the queue refuses this task for its id, and ModelQueryTask then
        // reports code 2004.
        return taskQueue.acquire(atask.getTaskId(), atask);
    }

    public final void dispatchResult(QueryResultCode code, List<ModelUpdateInfo> results, OnQueryListener listener, ModelQueryTask.QueryTaskStats stats) {
        // The end time is stamped here, so every result path, including early rejections, reports
        // a complete duration.
        stats.endTime = System.currentTimeMillis();
        ReportHelper.getInstance().reportQueryResult(code, results, stats);
        // Reporting still happens without a listener; only the notification is skipped.
        if (listener == null) {
            return;
        }
        mainHandler.post(new QueryResultNotifier(this, results, listener, code));
    }

    // 静态内部类，实现延迟加载，线程安全。只会构造一次
    static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized. Class initialization in the JVM
         * guarantees this happens only once.
         */
        static QueryTaskManager instance = new QueryTaskManager();
    }

}
