package com.vivo.modelsdk.common.upgraderequest.model.step;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.http.BaseHttpRequester;
import com.vivo.modelsdk.common.upgraderequest.QueryRequestChain;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.List;

/**
 * Sends the query through the configured requester and keeps its results. A failure ends the
 * chain with the requester's code.
 */
public final class QueryParamsStep implements QueryRequestChain.Step {
    private final String queryId;

    public QueryParamsStep(String queryId) {
        this.queryId = queryId;
    }

    @Override
    public QueryResultCode process(QueryRequestChain chain, List<ModelQueryInfo> queryInfos, List<ModelUpdateInfo> results) {
        BaseHttpRequester<ModelQueryInfo, ModelUpdateInfo> requester;
        try {
            requester = ModelSdkConfig.getInstance().getRequesterClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return new QueryResultCode(QueryResultCode.QUERY_FAILED_UNKNOWN_ERROR, "no requester: " + e);
        }
        requester.setup(ModelSdkConfig.getInstance().getAppId(), chain.isManualQuery(),
                "query[" + chain.getRequestId() + "] ");
        QueryResultCode code = requester.request(queryInfos, results);
        if (!code.isSuccess()) {
            results.clear();
            return code;
        }
        LocalCacheStep.store(queryId, results);
        return null;
    }
}
