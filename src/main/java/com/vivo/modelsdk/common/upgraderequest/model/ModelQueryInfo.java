package com.vivo.modelsdk.common.upgraderequest.model;

/**
 * A model to query: its id (the server's functionKey) and the version installed locally.
 */
public class ModelQueryInfo {
    private final String modelId;
    private final long modelVersionCode;

    public ModelQueryInfo(String modelId, long modelVersionCode) {
        this.modelId = modelId;
        this.modelVersionCode = modelVersionCode;
    }

    public String getModelId() {
        return modelId;
    }

    public long getModelVersionCode() {
        return modelVersionCode;
    }
}
