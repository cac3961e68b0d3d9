/*
 * Plain holder for one model deployment's settings: function key, directory, model and deploy
 * versions, and optional string extras. It converts to and from JSON through ModelConfigJsonUtil.
 */
package app.model2;

import android.text.TextUtils;

import java.util.Map;

public class ModelConfigInfo {
    private long deployVersion;
    private String functionKey;
    /**
     * Public and also returned by reference from the getter, so callers share and can change this
     * same map.
     */
    public Map<String, String> extraParams;
    private String modelDirectory;
    private long modelVersion;

    public long getDeployVersion() {
        return this.deployVersion;
    }

    public Map<String, String> getExtraParams() {
        return this.extraParams;
    }

    public String getFunctionKey() {
        return this.functionKey;
    }

    public String getModelDirectory() {
        return this.modelDirectory;
    }

    public long getModelVersion() {
        return this.modelVersion;
    }

    /**
     * Valid only with a non-empty key and directory and a modelVersion of 1 or more. The deploy
     * version and extras are not checked, so modelVersion 0 fails even with everything else set.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.functionKey) && !TextUtils.isEmpty(this.modelDirectory) && this.modelVersion > 0;
    }

    public void setDeployVersion(long deployVersion) {
        this.deployVersion = deployVersion;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setFunctionKey(String functionKey) {
        this.functionKey = functionKey;
    }

    public void setModelDirectory(String modelDirectory) {
        this.modelDirectory = modelDirectory;
    }

    public void setModelVersion(long modelVersion) {
        this.modelVersion = modelVersion;
    }

    @Override
    public String toString() {
        return "ModelConfigInfo{mFunctionKey='" + this.functionKey + "', mDeployVersion=" + this.deployVersion + ", mModelDirectory='" + this.modelDirectory + "', mModelVersion=" + this.modelVersion + ", mExtras=" + this.extraParams + '}';
    }
}
