package com.vivo.modelsdk.impl;

import android.os.Build;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.interfaces.IIdentifier;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Device and app parameters for requests: the host's identifiers, the device model and OS
 * version, the app id and package, then the custom request JSON's fields.
 */
public class ModelParamsProvider {
    public Map<String, Object> getParams() {
        ModelSdkConfig config = ModelSdkConfig.getInstance();
        Map<String, Object> params = new HashMap<>();
        IIdentifier identifier = config.getIdentifier();
        if (identifier != null) {
            params.put("imei", identifier.getImei());
            params.put("vaid", identifier.getVaid());
            params.put("sn", identifier.getSn());
            params.put("guid", identifier.getGuid());
            params.put("gaid", identifier.getGaid());
            params.put("gaidLimited", identifier.getGaidLimited());
        }
        params.put("model", Build.MODEL);
        params.put("sysVersion", Build.VERSION.RELEASE);
        params.put("appId", config.getAppId());
        if (config.getContext() != null) {
            params.put("pkgName", config.getContext().getPackageName());
        }
        String custom = config.getCustomRequestParamJson();
        if (custom != null) {
            try {
                JSONObject json = new JSONObject(custom);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key));
                }
            } catch (Exception ignored) {
                // a malformed custom JSON adds nothing
            }
        }
        return params;
    }
}
