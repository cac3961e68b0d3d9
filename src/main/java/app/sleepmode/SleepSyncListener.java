/*
 * Turns the MQTT result of a sleep-state subscription into a success or failure call on
 * SleepModeManager.Callback. Only topics starting with "dev_sync/dev_sync" trigger callbacks. On
 * success, the subscribe-ack protobuf is parsed, and its bodies are matched to the request topics
 * by index. A body code of 0 means success, and any other code is passed on as the failure code.
 * The callback can be null, in which case results are dropped.
 */
package app.sleepmode;

import android.text.TextUtils;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload.SubAckBody;
import com.vivo.push.core.proto.MqttPayload.SubAckPayload;

import mqtt.MqttMessage;

import mqtt.MqttActionListener;
import mqtt.MqttToken;

import java.util.List;

import mqtt.MqttAckResponse;

import app.util2.AppLogger;

public class SleepSyncListener implements MqttActionListener {

    private SleepModeManager.Callback callback;

    public SleepSyncListener(SleepModeManager.Callback callback) {
        this.callback = callback;
    }

    private void notifyFailure(int errorCode) {
        if (callback != null) {
            callback.onSyncFail(errorCode);
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onSyncSuccess();
        }
    }

    @Override
    public void onFailure(MqttToken mqttToken, Throwable throwable) {
        if (mqttToken == null) {
            AppLogger.warn("SleepModeSyncBusinessListener", "failure token is null");
            // 10000 is the failure code used here whenever no more specific reason is available.
            notifyFailure(10000);
            return;
        }

        String[] topics = mqttToken.getTopics();
        if (topics == null || topics.length <= 0) {
            // With no topics nothing matches, so no callback is made and the caller gets neither
            // success nor failure.
            return;
        }

        int errorCode = 10000;

        for (int i = 0; i < topics.length; i++) {
            String topic = topics[i];
            if (!TextUtils.isEmpty(topic)) {
                if (throwable instanceof MqttException) {
                    // Reason codes come only from MqttException; any other throwable keeps the
                    // default 10000.
                    errorCode = ((MqttException) throwable).getReasonCode();
                }

                if (topic.startsWith("dev_sync/dev_sync")) {
                    // Each matching topic produces its own call, so a token with repeated matching
                    // topics notifies more than once.
                    notifyFailure(errorCode);
                }
            }
        }
    }

    @Override
    public void onSuccess(MqttToken mqttToken) {
        if (mqttToken == null) {
            AppLogger.warn("SleepModeSyncBusinessListener", "sub token is null");
            return;
        }

        try {
            // Responses that are not MqttAckResponse are ignored without any callback.
            if (mqttToken.getResponse() instanceof MqttAckResponse) {
                MqttMessage message = ((MqttAckResponse) mqttToken.getResponse()).getMessage();
                // 进行PB反序列化
                SubAckPayload  ackPayload = SubAckPayload.parseFrom(message.getPayload());
                final String[] topics = mqttToken.getTopics();
                List<SubAckBody> subackBodys = ackPayload.getSubackBodyList();
                if (subackBodys == null) {
                    AppLogger.warn("SleepModeSyncBusinessListener", "suback bodys is null by ");
                    return;
                }

                AppLogger.debug("SleepModeSyncBusinessListener", "subackBodys size:" + subackBodys.size());
                // An ack with no bodies, or a token with no topics, is reported as failure 10000
                // rather than ignored.
                if (topics == null || topics.length == 0 || subackBodys.size() == 0) {
                    AppLogger.warn("SleepModeSyncBusinessListener", "topics or subackBodys is null");
                    notifyFailure(10000);
                    return;
                }

                // Bodies and topics are paired by position up to the shorter list. For example,
                // two topics and one body check only the first topic.
                for (int i = 0; i < subackBodys.size()
                        && i < topics.length; i++) {
                    String topic = topics[i];
                    SubAckBody subAckBody = subackBodys.get(i);
                    int errorCode = subAckBody.getCode();
                    if (topic.startsWith("dev_sync/dev_sync")) {
                        if (errorCode == 0) {
                            notifySuccess();
                        } else {
                            notifyFailure(errorCode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A protobuf parse error or a null topic element ends up here; it is logged and no
            // callback is made.
            AppLogger.error("SleepModeSyncBusinessListener", "onSuccess parsing failed.", e);
        }
    }
}
