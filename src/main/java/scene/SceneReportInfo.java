/*
 * Record of one scene report, built by chaining. of or the constructor sets the scene id with a
 * retry count of 0, setters and addExt return the same instance, and getExtJson serializes the
 * extra fields.
 */
package scene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.util2.CollectionUtils;

/**
 * 场景上报信息记录
 */
public class SceneReportInfo {
    private String sceneId;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;
    private int retryCount;
    private Map<String, Object> ext;

    public SceneReportInfo(String id) {
        sceneId = id;
        ext = new HashMap<>();
        retryCount = 0;
    }

    public static SceneReportInfo of(String id) {
        return new SceneReportInfo(id);
    }

    /**
     * Returns an empty string rather than "{}" when there are no extras.
     */
    public String getExtJson() {
        if (ext == null || ext.isEmpty()) {
            return "";
        }
        return new JSONObject(ext).toString();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getSceneId() {
        return sceneId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Merges into the existing extras, and a key already present takes the new value. A map that
     * CollectionUtils reports as empty is ignored.
     */
    public SceneReportInfo addExt(HashMap<String, Object> map) {
        if (CollectionUtils.isMapEmpty(map)) {
            return this;
        }
        ext.putAll(map);
        return this;
    }

    public SceneReportInfo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public SceneReportInfo setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public String toString() {
        return "SceneReportInfo{" + "mSceneId='" + sceneId + '\'' + ", mTimestamp=" + timestamp + ", mRetryCount=" + retryCount + ", mExt=" + ext + '}';
    }
}
