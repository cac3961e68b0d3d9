package com.vivo.modelsdk.common.http;

import com.vivo.modelsdk.common.core.ModelSdkConfig;

import java.util.Map;

/**
 * The parameters every query and download request carries, from the configured params provider.
 */
public final class CommonParams {
    public static Map<String, Object> create() {
        return ModelSdkConfig.getInstance().getModelParamsProvider().getParams();
    }
}
