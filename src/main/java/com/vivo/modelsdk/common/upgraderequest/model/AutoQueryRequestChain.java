/*
 * Builds the step list for a non-manual query. A device info step comes first. A local cache step
 * is added only when the configured cache duration is above zero. A query-params step built from
 * the inherited taskId comes last.
 */
package com.vivo.modelsdk.common.upgraderequest.model;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.upgraderequest.QueryRequestChain;
import com.vivo.modelsdk.common.upgraderequest.model.step.DeviceInfoStep;
import com.vivo.modelsdk.common.upgraderequest.model.step.LocalCacheStep;
import com.vivo.modelsdk.common.upgraderequest.model.step.QueryParamsStep;

public final class AutoQueryRequestChain extends QueryRequestChain {

    protected AutoQueryRequestChain(String queryId) {
        super(queryId);
    }

    @Override
    protected final void buildSteps() {
        addStep(new DeviceInfoStep());
        // A cache duration of zero or below leaves out the cache step, so every run goes on to the
        // query-params step.
        if (ModelSdkConfig.getInstance().getCacheDuration() > 0) {
            addStep(new LocalCacheStep());
        }
        addStep(new QueryParamsStep(taskId));
    }
}
