package com.vivo.pushcommon.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A pass-through message for the client app. toJson writes a positional array (target type,
 * target content, content, extras); the JSON constructor reads the same order. The event type
 * travels beside it, not in it.
 */
public class TransmissionMessage {

    private int targetType;
    private String targetContent;
    private String content;
    private Map<String, String> extraMap = new HashMap<>();
    private int eventType;

    public TransmissionMessage() {
    }

    /**
     * Malformed JSON leaves the fields that could not be read at their defaults.
     */
    public TransmissionMessage(String json) {
        try {
            JSONArray array = new JSONArray(json);
            this.targetType = array.optInt(0);
            this.targetContent = array.isNull(1) ? null : array.optString(1);
            this.content = array.isNull(2) ? null : array.optString(2);
            JSONObject extras = array.optJSONObject(3);
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extraMap.put(key, extras.optString(key));
                }
            }
        } catch (JSONException ignored) {
        }
    }

    public String toJson() {
        JSONArray array = new JSONArray();
        array.put(targetType);
        array.put(targetContent == null ? JSONObject.NULL : targetContent);
        array.put(content == null ? JSONObject.NULL : content);
        array.put(new JSONObject(extraMap));
        return array.toString();
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap == null ? new HashMap<String, String>() : extraMap;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
