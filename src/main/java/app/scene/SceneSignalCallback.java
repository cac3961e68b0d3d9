/*
 * Turns the MQTT result of a scene subscribe request into success or failure calls on a
 * SceneReporter.ReportCallback. On success it parses the subscribe-ack payload and pairs ack
 * bodies with the token's topics by index. It treats code 0 as success for topics starting with
 * tracker/scene. On failure it uses the MQTT reason code when the exception is an MqttException,
 * otherwise 10000.
 */
package app.scene;

import android.text.TextUtils;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload;

import mqtt.MqttActionListener;
import mqtt.MqttMessage;
import mqtt.MqttToken;

import java.util.List;

import mqtt.MqttAckResponse;

import app.util2.AppLogger;

public class SceneSignalCallback implements MqttActionListener {
    private SceneReporter.ReportCallback callback;

    public SceneSignalCallback(SceneReporter.ReportCallback callback) {
        this.callback = callback;
    }

    private void notifyFailure(int failCode) {
        if (callback != null) {
            callback.onFailure(failCode);
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(MqttToken asyncActionToken, Throwable exception) {
        // A null token still reports failure with 10000, so the reporter can schedule a retry.
        if (asyncActionToken == null) {
            AppLogger.error("SceneSignalSyncBusiness", "failure token is null");
            notifyFailure(10000);
            return;
        }
        String[] sourceTopics = asyncActionToken.getTopics();
        // With no topics on the token nothing is notified, so the reporter neither retries nor
        // records success.
        if (sourceTopics == null || sourceTopics.length <= 0) {
            return;
        }
        for (int i = 0; i < sourceTopics.length; i++) {
            String topic = sourceTopics[i];
            if (TextUtils.isEmpty(topic)) {
                continue;
            }
            // Each matching topic triggers its own failure call with a code taken only from the
            // exception.
            int errorCode = 10000;
            if (exception instanceof MqttException) {
                errorCode = ((MqttException) exception).getReasonCode();
            }

            if (topic.startsWith("tracker/scene")) {
                notifyFailure(errorCode);
            }
        }
    }

    @Override
    public void onSuccess(MqttToken asyncActionToken) {
        if (asyncActionToken == null) {
            AppLogger.error("SceneSignalSyncBusiness", "sub token is null");
            return;
        }

        try {
            // A response of any other type is ignored, and no callback fires.
            if (asyncActionToken.getResponse() instanceof MqttAckResponse) {
                MqttAckResponse response = (MqttAckResponse) asyncActionToken
                        .getResponse();
                MqttMessage message = response.getMessage();
                MqttPayload.SubAckPayload subAckPayload = MqttPayload.SubAckPayload.parseFrom(message.getPayload());
                String[] sourceTopics = asyncActionToken.getTopics();
                List<MqttPayload.SubAckBody> subackBodys = subAckPayload.getSubackBodyList();
                // A null body list returns with no callback, while an empty list reports failure
                // 10000 just below.
                if (subackBodys == null) {
                    AppLogger.error("SceneSignalSyncBusiness", "suback bodys is null by ");
                    return;
                }
                AppLogger.d("SceneSignalSyncBusiness", "subackBodys size:" + subackBodys.size());
                if (sourceTopics == null || sourceTopics.length == 0 || subackBodys.size() == 0) {
                    AppLogger.error("SceneSignalSyncBusiness", "topics or subackBodys is null");
                    notifyFailure(10000);
                    return;
                }
                // Bodies and topics are matched by position, and the loop stops at the shorter
                // one. Example: two bodies and one topic read only the first body.
                for (int i = 0; i < subackBodys.size() && i < sourceTopics.length; i++) {
                    String topic = sourceTopics[i];
                    MqttPayload.SubAckBody body = subackBodys.get(i);
                    int errorCode = body.getCode();

                    if (topic.startsWith("tracker/scene")) {
                        if (errorCode == 0) {
                            notifySuccess();
                        } else {
                            notifyFailure(errorCode);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A parse error is only logged and no callback fires, so the send is neither retried
            // nor counted as acknowledged.
            AppLogger.exception("SceneSignalSyncBusiness", "onSuccess parsing failed.", ex);
        }
    }
}
