/*
 * Holds the shared state of an online report message: event id, client id, creation time, topic,
 * status and the serialized payload. The constructor that takes a type and a map passes both to
 * the parent and then calls initFromParams, which stamps the common fields and may add a traceId
 * to the same map. Subclasses override initFromParams to read more keys and build the payload.
 * Equality and hashing depend only on eventId. Subclasses must supply createMessages, which turns
 * the payload into OfflineMessage reports, and decompressExt, which rewrites the payload.
 */
package app.message;

import android.content.Context;
import android.text.TextUtils;

import app.push.DependencyManager;
import app.stat.OnlineMsgUtil;
import app.util2.CollectionUtils;
import app.util2.Logger2;

import com.vivo.push.cache.ServerConfigManagerImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseOnlineMessage extends ReportMsg {
    public int eventId;
    public String clientId;
    public long createTime;
    public int topicType;
    public String topicId;
    /**
     * Serialized protobuf payload. Subclasses build it in initFromParams and may replace it in
     * decompressExt.
     */
    public byte[] payload;
    public int msgStatus;
    public int msgPriority;
    private boolean traceEnabled = false;

    public BaseOnlineMessage() {
        super();
    }

    /**
     * The caller's map is changed: initFromParams may put a traceId into it.
     */
    public BaseOnlineMessage(int type, HashMap<String, String> defaultParams) {
        super(type, defaultParams);
        initFromParams(defaultParams);
    }

    public abstract List<OfflineMessage> createMessages();

    public abstract void decompressExt();

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BaseOnlineMessage)) {
            return false;
        }

        // Only eventId decides equality, matching hashCode, so two messages with the same id count
        // as equal in sets and maps even if all other fields differ.
        return eventId == ((BaseOnlineMessage) obj).eventId;
    }

    @Override
    public int hashCode() {
        return eventId;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    @Override
    public boolean isOverReportLimit(Context context) {
        // Online messages never count as over the report limit.
        return false;
    }

    /**
     * True when more than the window in milliseconds has passed since createTime. Example: with
     * the default of 86400000 ms, a message created 90000000 ms ago is expired and one created
     * 3600000 ms ago is not.
     */
    public boolean isStatExpired(Context context) {
        // default is 24 hours
        int httpStatValue = (24 * 60 * 60 * 1000);
        try {
            // A missing or non-numeric HSDT value throws and is caught below. A zero or negative
            // value also keeps the default.
            int configValue = Integer.parseInt(ServerConfigManagerImpl.getInstance(context).getValueByKey("HSDT"));
            if (configValue > 0) {
                httpStatValue = configValue;
            }
            Logger2.d("OnlineMsg", "httpStatValue: " + configValue);
        } catch (Exception e) {
            Logger2.warn("OnlineMsg", "parse HSDT. " + e.getMessage());
        }

        if ((System.currentTimeMillis() - createTime) > httpStatValue) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the type entry, or an empty string when the map is empty or has no type. The result of
     * the scheduler's remove call for that type is returned as the answer.
     */
    public boolean shouldAddTraceId(Map<String, String> params) {
        String eventType = "";
        if (!CollectionUtils.isEmpty(params)
                && params.containsKey("type")) {
            eventType = params.get("type");
        }
        Logger2.e("OnlineMsg", "isShouldAddTraceId, eventType = ", eventType);
        return DependencyManager.getInstance().getTaskScheduler().remove(eventType);
    }

    /**
     * Each call sets a new creation time, status 0, priority 1 and a fresh eventId. A traceId is
     * added only when the map has none, shouldAddTraceId agrees and the scheduler's path is
     * non-empty.
     */
    public void initFromParams(Map<String, String> params) {
        this.createTime = System.currentTimeMillis();
        this.msgStatus = 0;
        this.msgPriority = 1;
        this.eventId = OnlineMsgUtil.nextEventId();
        if (params != null) {
            clientId = params.get("client_id");
        }
        if (params != null && TextUtils.isEmpty(params.get("traceId"))
                && shouldAddTraceId(params)) {
            String traceId = DependencyManager.getInstance().getTaskScheduler().getPath();
            if (!TextUtils.isEmpty(traceId)) {
                params.put("traceId", traceId);
            }
        }
    }

    /**
     * Copies every top-level JSON key into params as a string and overwrites entries with the same
     * key. A JSONException stops the loop, but the keys copied before it stay in the map.
     */
    protected void mergeExtJson(HashMap<String, String> params, String extJson) {
        try {
            JSONObject object = new JSONObject(extJson);
            Iterator<?> it = object.keys();
            String key;
            while (it.hasNext()) {
                key = (String) it.next();
                params.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    @Override
    public String toString() {
        return "OnlineMsg{" +
                "mEventId=" + eventId +
                ", mClientId='" + clientId + '\'' +
                ", mCreateTime=" + createTime +
                ", mTopicType=" + topicType +
                ", mTopicId='" + topicId + '\'' +
                '}';
    }
}
