/*
 * Collects fields shared by report messages and turns them into a parameter map. Only non-empty
 * string fields and a non-negative type are included.
 */
package app.report5;

import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

import app.push.DependencyManager;

import app.util2.AppLogger;

public class ReportDataBase {
    private String clientId;
    private String appId;
    private String appPlatform;
    private String imei;
    private String netType;
    private String phoneTime;
    private int retCodeValue;
    private String messageId;

    /**
     * The client id is fetched only when the core controller has a context; otherwise it stays
     * null and is left out of the params.
     */
    public ReportDataBase() {
        if (PushCoreController.getInstance().getContext() != null) {
            clientId = DependencyManager.getInstance().getChannelManager().getClientId();
        } else {
            AppLogger.error("ReportDataBase", "context is null, not init !!!");
        }
        // The creation time in milliseconds, so phone_time marks when the data object was built,
        // not when it was sent.
        phoneTime = String.valueOf(System.currentTimeMillis());
    }

    public HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(clientId)) {
            params.put("client_id", clientId);
        }
        if (!TextUtils.isEmpty(appId)) {
            params.put("app_id", appId);
        }
        if (!TextUtils.isEmpty(appPlatform)) {
            params.put("ap", appPlatform);
        }
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }
        if (!TextUtils.isEmpty(netType)) {
            params.put("nt", netType);
        }
        if (!TextUtils.isEmpty(phoneTime)) {
            params.put("phone_time", phoneTime);
        }
        // The type defaults to 0, so it is included unless a negative value has been set.
        if (retCodeValue >= 0) {
            params.put("type", String.valueOf(retCodeValue));
        }
        if (!TextUtils.isEmpty(messageId)) {
            params.put("message_id", messageId);
        }
        return params;
    }

    public void setRetCode(int retCode) {
        this.retCodeValue = retCode;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

}
