/*
 * Converts ModelConfigInfo to and from a JSON object with the keys functionKey, deployVersion,
 * modelDirectory, modelVersion and the optional extraParams. Errors are logged rather than thrown.
 */
package app.model2;

import android.text.TextUtils;

import org.json.JSONObject;

import app.util2.JsonUtil;
import app.util2.Logger2;

public class ModelConfigJsonUtil {
    /**
     * Empty text, missing required keys or wrong value types make the JSON calls throw. The
     * exception is caught and null is returned. The result is not checked with isValid, so a
     * parsed modelVersion of 0 still comes back.
     */
    public static ModelConfigInfo fromJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(text);
            ModelConfigInfo modelConfigInfo = new ModelConfigInfo();
            modelConfigInfo.setFunctionKey(root.getString("functionKey"));
            modelConfigInfo.setDeployVersion(root.getLong("deployVersion"));
            modelConfigInfo.setModelDirectory(root.getString("modelDirectory"));
            modelConfigInfo.setModelVersion(root.getLong("modelVersion"));
            // extraParams is optional. When it is absent the field stays null, and toJson then
            // omits it.
            if (root.has("extraParams")) {
                modelConfigInfo.setExtraParams(JsonUtil.toStringMap(root.getJSONObject("extraParams")));
            }
            return modelConfigInfo;
        } catch (Exception e) {
            Logger2.error("ModelConfigJsonUtil", "convertFromJSON error", e);
            return null;
        }
    }

    /**
     * Returns "" for null or invalid input. If a put throws, the error is logged and the partly
     * filled object is still returned.
     */
    public static String toJson(ModelConfigInfo info) {
        if (info == null || !info.isValid()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("functionKey", info.getFunctionKey());
            jsonObject.put("deployVersion", info.getDeployVersion());
            jsonObject.put("modelDirectory", info.getModelDirectory());
            jsonObject.put("modelVersion", info.getModelVersion());
            if (info.getExtraParams() != null) {
                jsonObject.put("extraParams", new JSONObject(info.getExtraParams()));
            }
        } catch (Exception e) {
            Logger2.error("ModelConfigJsonUtil", "convertToJSON error", e);
        }
        return jsonObject.toString();
    }
}
