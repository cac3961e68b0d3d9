/*
 * Global scene settings parsed from JSON. A missing key, or a null object as a whole, falls back
 * to the constructor's defaults, so fromJson never returns null, unlike SceneConfig.fromJson.
 */
package scene;

import org.json.JSONObject;

/**
 * 场景全局配置信息
 */
public class SceneGlobalConfig {
    private int switchStatus;
    private int uploadGap;
    private int uploadLimit;
    private int retryLimit;
    private int retryGap;

    public SceneGlobalConfig() {
        this.switchStatus = 0;
        this.uploadGap = 2;
        this.uploadLimit = 50;
        this.retryLimit = 5;
        this.retryGap = 1;
    }

    public static SceneGlobalConfig fromJson(JSONObject globalJson) {
        if (globalJson == null) {
            return new SceneGlobalConfig();
        }
        SceneGlobalConfig global = new SceneGlobalConfig();
        global.switchStatus = globalJson.optInt("switchStatus", 0);
        global.uploadGap = globalJson.optInt("uploadGap", 2);
        global.uploadLimit = globalJson.optInt("uploadLimit", 50);
        global.retryLimit = globalJson.optInt("retryLimit", 5);
        global.retryGap = globalJson.optInt("retryGap", 1);
        return global;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getRetryGap() {
        return retryGap;
    }

    public int getUploadGap() {
        return uploadGap;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }

    /**
     * Any value other than 1, including the default 0, counts as on.
     */
    public boolean isSwitchOn() {
        return switchStatus != 1;
    }

    @Override
    public String toString() {
        return "SceneGlobalConfig{" + "mSwitchStatus=" + switchStatus + ", mUploadGap=" + uploadGap + ", mDayUploadLimit=" + uploadLimit
                + ", mRetryLimit=" + retryLimit + ", mRetryGap=" + retryGap + '}';
    }
}
