/*
 * Handles the answer to a shield subscribe that keeps no entry list, so each result only updates
 * the report manager's sync state. onSuccess pairs ack bodies with topics by position. Code 0
 * calls markSyncSuccess, code 10017 calls reportSyncFailure with source 29, and other codes are
 * only logged and shown as a toast. onFailure gives every non-empty topic the same code from the
 * exception, so with two topics and code 10017 the failure is reported twice.
 */
package app.shield;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.restructure.PushCoreController;

import mqtt.MqttActionListener;
import mqtt.MqttMessage;
import mqtt.MqttToken;

import java.util.List;

import mqtt.MqttAckResponse;

import app.push.DependencyManager;

import app.util2.Logger2;

public class AppShieldSyncCrcNumberBusinessListener implements MqttActionListener {
    /**
     * Read from PushCoreController at construction and used for toasts and device logs.
     */
    private Context context = PushCoreController.getInstance().getContext();

    /**
     * Uses the same message format as AppShieldSyncBusinessListener, but logs at info level.
     */
    private void reportTopicResult(String topic, int reasonCode, Throwable cause) {
        String logMsg = "topic: " + topic + " shield result " + (reasonCode == 0 ? "success" : "fail (" + reasonCode + ")");
        if (cause != null) {
            logMsg = logMsg + cause.getMessage();
        }
        Logger2.info("AppShieldSyncCrcNumberBusinessListener", logMsg);
        Logger2.showToast(this.context, logMsg);
    }

    @Override
    public void onSuccess(MqttToken asyncActionToken) {
        if (asyncActionToken == null) {
            Logger2.warn("AppShieldSyncCrcNumberBusinessListener", "sub token is null");
            Logger2.logToDevice(this.context, "sub token is null");
        } else if (asyncActionToken.getResponse() instanceof MqttAckResponse) {
            // This branch is reached only for an MqttAckResponse; other responses are ignored.
            MqttMessage response = ((MqttAckResponse) asyncActionToken.getResponse()).getMessage();
            try {
                MqttPayload.SubAckPayload payload = MqttPayload.SubAckPayload.parseFrom(response.getPayload());
                String[] topics = asyncActionToken.getTopics();
                List<MqttPayload.SubAckBody> subackBodys = payload.getSubackBodyList();
                // Without ack bodies, nothing is reported to the report manager.
                if (subackBodys == null) {
                    Logger2.logToDevice(this.context, "suback bodys is null");
                    Logger2.warn("AppShieldSyncCrcNumberBusinessListener", "suback bodys is null by ");
                    return;
                }
                Logger2.info("AppShieldSyncCrcNumberBusinessListener", "topics:" + topics);
                Logger2.info("AppShieldSyncCrcNumberBusinessListener", "subackBodys size:" + subackBodys.size() + " subackBodys=  " + subackBodys);
                // Without topics, no ack body is handled, even when bodies arrived.
                if (topics == null || topics.length == 0) {
                    Logger2.warn("AppShieldSyncCrcNumberBusinessListener", "topics verify failure");
                    return;
                }
                // Stops at the shorter of the two lists, so extra ack bodies or topics are
                // ignored.
                for (int i = 0; i < subackBodys.size() && i < topics.length; i++) {
                    String topic = topics[i];
                    int reasonCode = subackBodys.get(i).getCode();
                    reportTopicResult(topic, reasonCode, (Throwable) null);
                    if (reasonCode == 0) {
                        Logger2.info("AppShieldSyncCrcNumberBusinessListener", "success sync shield status " + topic);
                        // Called once for each successful body, so two code-0 bodies mark success
                        // twice.
                        DependencyManager.getInstance().getReportManager().markSyncSuccess();
                    } else {
                        Logger2.info("AppShieldSyncCrcNumberBusinessListener", "retry sync shield status ");
                        // Only 10017 leads to a report; other non-zero codes are just logged.
                        if (reasonCode == 10017) {
                            DependencyManager.getInstance().getReportManager().reportSyncFailure(false, 1, 29);
                        }
                    }
                }
            } catch (Exception e) {
                // Parse errors and exceptions from the report manager calls end here and are only
                // logged.
                Logger2.error("AppShieldSyncCrcNumberBusinessListener", "onSuccess parsing failed.", e);
            }
        }
    }

    @Override
    public void onFailure(MqttToken asyncActionToken, Throwable exception) {
        if (asyncActionToken == null) {
            Logger2.warn("AppShieldSyncCrcNumberBusinessListener", "failure token is null");
            return;
        }
        String[] topics = asyncActionToken.getTopics();
        // Debug only: a failed cast or parse is caught and logged, and the loop below still runs.
        try {
            Logger2.debug("AppShieldSyncCrcNumberBusinessListener", "AppShieldSyncCrcNumberBusinessListener = ", MqttPayload.SubAckPayload.parseFrom(((MqttAckResponse) asyncActionToken.getResponse()).getMessage().getPayload()).getSubackBodyList());
        } catch (Exception e) {
            Logger2.error("AppShieldSyncCrcNumberBusinessListener", "AppShieldSyncCrcNumberBusinessListener failure  ", e);
        }
        if (topics != null && topics.length > 0) {
            for (int i = 0; i < topics.length; i++) {
                String topic = topics[i];
                Logger2.debug("AppShieldSyncCrcNumberBusinessListener", "AppShieldSyncCrcNumberBusinessListener failure topic = ", topic);
                if (!TextUtils.isEmpty(topic)) {
                    // 10000 is used when the exception is not an MqttException, including when it
                    // is null.
                    int errorCode = 10000;
                    if (exception instanceof MqttException) {
                        errorCode = ((MqttException) exception).getReasonCode();
                    }
                    // Reported inside the loop, once per non-empty topic.
                    if (errorCode == 10017) {
                        DependencyManager.getInstance().getReportManager().reportSyncFailure(false, 1, 29);
                    }
                    reportTopicResult(topic, errorCode, (Throwable) null);
                    Logger2.verbose("AppShieldSyncCrcNumberBusinessListener", "onFailure  errorCode = " + errorCode);
                }
            }
        }
    }
}
