package com.vivo.modelsdk.common.upgraderequest.model.step;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.upgraderequest.QueryRequestChain;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers from the last successful result of the same query id while it is younger than the
 * cache duration (1001), unless the query is forced. QueryParamsStep stores the results.
 */
public final class LocalCacheStep implements QueryRequestChain.Step {
    private static final Map<String, List<ModelUpdateInfo>> CACHE = new ConcurrentHashMap<>();

    static void store(String taskId, List<ModelUpdateInfo> results) {
        CACHE.put(taskId, new ArrayList<>(results));
    }

    @Override
    public QueryResultCode process(QueryRequestChain chain, List<ModelQueryInfo> queryInfos, List<ModelUpdateInfo> results) {
        List<ModelUpdateInfo> cached = CACHE.get(chain.getTaskId());
        if (chain.isForceQuery() || cached == null || cached.isEmpty()) {
            return null;
        }
        long age = System.currentTimeMillis() - cached.get(0).timestamp;
        if (age < 0 || age > ModelSdkConfig.getInstance().getCacheDuration()) {
            return null;
        }
        results.addAll(cached);
        return new QueryResultCode(QueryResultCode.QUERY_SUCCESS_CACHE_HIT, "cache hit");
    }
}
