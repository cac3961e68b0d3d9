/*
 * Runs one model query on a worker thread by driving a manual or automatic request chain. It also
 * acts as the chain's callback. In run, the task records its start stats, then checks that the SDK
 * is initialized, then asks QueryTaskManager for the slot for its task id, and only then registers
 * itself and starts the chain. Every outcome, whether an early rejection, a result, a failure or a
 * stop, goes through callResultToCaller to QueryTaskManager.dispatchResult, which reports the
 * stats and notifies the listener. onTaskFinished removes the task from the manager and frees its
 * queue slot.
 */
package com.vivo.modelsdk.common.upgraderequest.model;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.core.TaskQueue;
import com.vivo.modelsdk.common.interfaces.OnQueryListener;
import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.upgraderequest.QueryRequestChain;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ModelQueryTask implements TaskQueue.QueuedTask, QueryTaskCallback, Runnable {
    private String taskId;
    private List<ModelQueryInfo> queryInfos;
    /**
     * Holds the constructor's useCache argument, which is later passed to the chain through
     * setForceQuery.
     */
    private boolean forceQuery;
    private OnQueryListener listener;
    private QueryRequestChain requestChain;
    private String requestId;
    private boolean manualQuery;

    private String logPrefix;

    /**
     * Shared with QueryTaskManager.dispatchResult, which stamps endTime on it before reporting.
     */
    private QueryTaskStats stats = new QueryTaskStats();



    public ModelQueryTask(String queryId, List<ModelQueryInfo> queryInfos,
                          boolean isManualQuery, boolean useCache, OnQueryListener listener) {
        this.taskId = queryId;
        this.queryInfos = queryInfos;
        this.forceQuery = useCache;
        this.manualQuery = isManualQuery;
        this.listener = listener;
        if (isManualQuery) {
            requestChain = new ManualQueryRequestChain(taskId);
        } else {
            requestChain = new AutoQueryRequestChain(taskId);
        }
        // The chain reports back through the QueryTaskCallback methods of this task.
        requestChain.setCallback(this);

        stats.manualQuery = manualQuery;
        // A fresh random id for each task. It goes into every log line of this task and is handed
        // to the chain in run.
        requestId = UUID.randomUUID().toString();
        logPrefix = "query task[" + requestId + "] ";

    }

    @Override
    public final void run() {
        List<ModelQueryInfo> queryInfos = this.queryInfos;

        // 初始化任务运行信息
        stats.startTime = System.currentTimeMillis();
        List<String> queryIds = new ArrayList();
        if (queryInfos != null) {
            for (ModelQueryInfo queryInfo : queryInfos) {
                queryIds.add(queryInfo.getModelId());
            }
        }
        stats.queryIds = queryIds;

        // 判断sdk是否初始化
        if (!ModelSdkConfig.getInstance().isSdkInitialized()) {
            callResultToCaller(new QueryResultCode(2002, "sdk uninitialized"), null);
            return;
        }
        // 判断是否有同id的更高优先级的相同的query任务
        if (!QueryTaskManager.getInstance().tryAcquireTask(this)) {
            callResultToCaller(new QueryResultCode(2004, "a higher priority query task with the same id already exists"), null);
            return;
        }
        // 使用QueryTaskManager针对该task进行管理
        QueryTaskManager.getInstance().putTask(taskId, this);


        requestChain.setRequestId(requestId);
        requestChain.setForceQuery(forceQuery);
        requestChain.setManualQuery(manualQuery);
        // The chain settings must all be set before start, since start begins the steps with them.
        requestChain.start(queryInfos);
    }

    @Override
    public int getPriority() {
        // Manual queries get priority 1 and automatic ones 0. TaskQueue uses this value when tasks
        // with the same id compete.
        return manualQuery ? 1 : 0;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public final void onTaskResult(QueryResultCode resultCode, List<ModelUpdateInfo> results) {
        callResultToCaller(resultCode, results);
    }

    @Override
    public void onTaskFailed(QueryResultCode resultCode) {
        callResultToCaller(resultCode, null);
    }

    @Override
    public final void onTaskFinished() {
        // Both calls are needed. Without the release, the acquired slot stays held and later tasks
        // with this id may be refused.
        QueryTaskManager.getInstance().removeTask(taskId);
        QueryTaskManager.getInstance().releaseTask(this);
    }
    @Override
    public void onTaskStopped() {
        callResultToCaller(new QueryResultCode(QueryResultCode.QUERY_FAILED_STOP, "query task is stopped"), null);
    }

    private void callResultToCaller(QueryResultCode resultCode, List<ModelUpdateInfo> result) {
        Logger.i("ModelQueryTask", logPrefix + "on callResultToCaller(), result code=" + resultCode);
        QueryTaskManager.getInstance().dispatchResult(resultCode, result, listener, stats);
    }

    @Override
    public void stop() {
        // Stopping is passed to the chain. Any resulting onTaskStopped reports code 2003 to the
        // caller.
        requestChain.stop();
    }

    @Override
    public final String toString() {
        return "ModelQueryTask{" + "queryId='" +  taskId + '\'' +
                ", isManualQuery=" + manualQuery + '}';
    }

    /**
     * Holds the timing and identity data that ReportHelper receives. Its fields are
     * package-private, so ModelQueryTask and QueryTaskManager write them directly.
     */
    public final class QueryTaskStats {
        List<String> queryIds;
        boolean manualQuery;
        long startTime;
        long endTime;

        public final boolean isManualQuery() {
            return manualQuery;
        }

        public final long getStartTime() {
            return startTime;
        }

        public final long getEndTime() {
            return endTime;
        }

        public final List<String> getQueryIds() {
            return queryIds;
        }
    }



}
