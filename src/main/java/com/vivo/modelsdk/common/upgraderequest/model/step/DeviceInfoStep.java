package com.vivo.modelsdk.common.upgraderequest.model.step;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.upgraderequest.QueryRequestChain;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.common.utils.NetworkUtils;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.List;

/**
 * Ends the query when there is nothing to ask for (2005) or no network (2006).
 */
public final class DeviceInfoStep implements QueryRequestChain.Step {
    @Override
    public QueryResultCode process(QueryRequestChain chain, List<ModelQueryInfo> queryInfos, List<ModelUpdateInfo> results) {
        if (queryInfos == null || queryInfos.isEmpty() || ModelSdkConfig.getInstance().getIdentifier() == null) {
            return new QueryResultCode(QueryResultCode.QUERY_FAILED_PARAMS_ERROR, "query params error");
        }
        if (!NetworkUtils.isNetworkConnected(ModelSdkConfig.getInstance().getContext())) {
            return new QueryResultCode(QueryResultCode.QUERY_FAILED_NETWORK_ERROR, "network is not connected");
        }
        return null;
    }
}
