package com.vivo.modelsdk.common.upgraderequest.model;

import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.List;

/**
 * How a request chain reports back to its query task: one result or failure, then finished.
 */
public interface QueryTaskCallback {
    void onTaskResult(QueryResultCode resultCode, List<ModelUpdateInfo> results);

    void onTaskFailed(QueryResultCode resultCode);

    void onTaskFinished();

    void onTaskStopped();
}
