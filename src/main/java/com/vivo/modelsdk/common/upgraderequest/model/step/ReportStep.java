package com.vivo.modelsdk.common.upgraderequest.model.step;

import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.upgraderequest.QueryRequestChain;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.List;

/**
 * Last step of a manual query: logs which of the asked models have an update.
 */
public final class ReportStep implements QueryRequestChain.Step {
    @Override
    public QueryResultCode process(QueryRequestChain chain, List<ModelQueryInfo> queryInfos, List<ModelUpdateInfo> results) {
        for (ModelUpdateInfo info : results) {
            Logger.info("ReportStep", "manual query " + chain.getTaskId() + ": " + info.functionKey + " needUpdate=" + info.needUpdate);
        }
        return null;
    }
}
