package com.vivo.modelsdk.common.upgraderequest;

import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.common.upgraderequest.model.QueryTaskCallback;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a query as a list of steps. A step returns null to go on, or the result that ends the
 * chain; when all steps go on the result is a success. The callback gets one result or failure
 * (or stopped), then finished.
 */
public abstract class QueryRequestChain {
    protected final String taskId;
    private final List<Step> steps = new ArrayList<>();
    private QueryTaskCallback callback;
    private volatile boolean stopped;
    protected String requestId;
    protected boolean forceQuery;
    protected boolean manualQuery;

    public interface Step {
        QueryResultCode process(QueryRequestChain chain, List<ModelQueryInfo> queryInfos, List<ModelUpdateInfo> results);
    }

    protected QueryRequestChain(String taskId) {
        this.taskId = taskId;
    }

    protected abstract void buildSteps();

    protected final void addStep(Step step) {
        steps.add(step);
    }

    public final void setCallback(QueryTaskCallback callback) {
        this.callback = callback;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final void setForceQuery(boolean forceQuery) {
        this.forceQuery = forceQuery;
    }

    public final void setManualQuery(boolean manualQuery) {
        this.manualQuery = manualQuery;
    }

    public final String getTaskId() {
        return taskId;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final boolean isForceQuery() {
        return forceQuery;
    }

    public final boolean isManualQuery() {
        return manualQuery;
    }

    public final void start(List<ModelQueryInfo> queryInfos) {
        steps.clear();
        buildSteps();
        List<ModelUpdateInfo> results = new ArrayList<>();
        QueryResultCode code = null;
        try {
            for (Step step : steps) {
                if (stopped) {
                    callback.onTaskStopped();
                    return;
                }
                code = step.process(this, queryInfos, results);
                if (code != null) {
                    break;
                }
            }
            if (code == null) {
                code = new QueryResultCode(QueryResultCode.QUERY_SUCCESS, "query success");
            }
            Logger.debug("QueryRequestChain", "query " + taskId + " ended, " + code);
            if (code.isSuccess()) {
                callback.onTaskResult(code, results);
            } else {
                callback.onTaskFailed(code);
            }
        } finally {
            callback.onTaskFinished();
        }
    }

    public final void stop() {
        stopped = true;
    }
}
