/*
 * Interprets the result of a power-save subscribe request and forwards it to two optional
 * callbacks. The ResultCallback is called once for each dev_sync topic, and the UploadCallback
 * gets one overall verdict. On failure, every non-empty dev_sync topic reports the MQTT reason
 * code, or 10000 for any other throwable, to both callbacks. On success, each acknowledgement code
 * is paired with its topic by index, and the upload counts as successful only if every dev_sync
 * code is 0.
 */
package app.superpower;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.restructure.PushCoreController;

import mqtt.MqttMessage;
import mqtt.MqttActionListener;
import mqtt.MqttToken;

import java.util.List;

import mqtt.MqttAckResponse;

import app.connect.ResultCallback;

import app.util2.Logger2;

public class SuPowerSyncListener implements MqttActionListener {

    private static final String TOPIC_DEV_SYNC = "dev_sync/dev_sync";

    private ResultCallback<PowerUploadObj> callback;
    private UploadCallback uploadCallback;
    /**
     * The context is captured when the listener is constructed and is used only for reporting.
     */
    private Context context = PushCoreController.getInstance().getContext();

    public SuPowerSyncListener(ResultCallback<PowerUploadObj> callback, UploadCallback uploadCallback) {
        this.callback = callback;
        this.uploadCallback = uploadCallback;
    }

    private void notifyUploadFail(int e) {
        if (uploadCallback != null) {
            uploadCallback.onUploadFail(e);
        }
    }

    private void notifyUploadSuccess() {
        if (uploadCallback != null) {
            uploadCallback.onUploadSuccess();
        }
    }

    /**
     * Builds the message "topic: T subscribe success" when the code is 0, or "... fail (code)"
     * otherwise, with any throwable message appended; it is both logged and reported.
     */
    private void logSubscribeResult(String topic, int errorCode, Throwable tr) {
        String msg = "topic: " + topic + " subscribe " + (errorCode == 0 ? "success" : "fail (" + errorCode + ")");
        if (tr != null) {
            msg += (tr.getMessage());
        }
        Logger2.debug("SuPowerSyncBusinessListener", msg);
        Logger2.report(context, msg);
    }

    @Override
    public void onFailure(MqttToken token, Throwable tr) {
        if (token == null) {
            Logger2.info("SuPowerSyncBusinessListener", "failure token is null");
            return;
        }
        String[] topics = token.getTopics();


        // The acknowledgement is parsed only for logging; a parse error is logged and the failure
        // is still reported below.
        try {
            MqttAckResponse response = ((MqttAckResponse) token.getResponse());
            MqttPayload.SubAckPayload subAckBody = MqttPayload.SubAckPayload.parseFrom(response.getMessage().getPayload());
            Logger2.debugValues("SuPowerSyncBusinessListener", "SuPowerSyncBusinessListener = ", subAckBody.getSubackBodyList());
        } catch (Exception e) {
            Logger2.error("SuPowerSyncBusinessListener", "SuPowerSyncBusinessListener failure  ", e);
        }

        if (topics != null && topics.length > 0) {

            for (int index = 0; index < topics.length; index++) {

                String topic = topics[index];
                Logger2.debugValues("SuPowerSyncBusinessListener", "SuPowerSyncBusinessListener failure topic = ", topic);
                if (TextUtils.isEmpty(topic)) {
                    continue;
                }

                // The code is recomputed for each topic, but it depends only on the throwable.
                int errorCode = 10000;
                if (tr instanceof MqttException) {
                    errorCode = ((MqttException) tr).getReasonCode();
                }
                logSubscribeResult(topic, errorCode, null);

                // With two dev_sync topics, both callbacks fire twice, once per topic.
                if (topic.startsWith(TOPIC_DEV_SYNC)) {
                    Logger2.debug("SuPowerSyncBusinessListener", "failure retry ");
                    if (callback != null) {
                        callback.onFailure(errorCode, null);
                    }
                    Logger2.debug("SuPowerSyncBusinessListener", "onFailure  errorCode = " + errorCode);
                    notifyUploadFail(errorCode);
                }

            }
        }
    }

    @Override
    public void onSuccess(MqttToken token) {
        if (token == null) {
            Logger2.info("SuPowerSyncBusinessListener", "sub token is null");
            Logger2.reportError(context, "sub token is null");
            return;
        }
        if (!(token.getResponse() instanceof MqttAckResponse)) {
            return;
        }
        MqttMessage subAckMessage = ((MqttAckResponse) token.getResponse()).getMessage();
        try {
            MqttPayload.SubAckPayload subAckBody = MqttPayload.SubAckPayload.parseFrom(subAckMessage.getPayload());
            String[] topics = token.getTopics();
            List<MqttPayload.SubAckBody> subackBodys = subAckBody.getSubackBodyList();
            if (subackBodys == null) {
                Logger2.reportError(context, "suback bodys is null");
                Logger2.info("SuPowerSyncBusinessListener", "suback bodys is null by ");
                return;
            }
            Logger2.debug("SuPowerSyncBusinessListener", "topics:" + topics);
            Logger2.debug("SuPowerSyncBusinessListener", "subackBodys size:" + subackBodys.size() + " subackBodys=  " + subackBodys);

            if (topics == null || topics.length == 0) {
                Logger2.info("SuPowerSyncBusinessListener", "topics verify failure");
                return;
            }

            boolean isUploadSuccess = true;
            int errorCode = 0;
            // Bodies and topics are paired by index up to the shorter list. Example: codes [0, 5]
            // give onSuccess(0) and then onFailure(5) on the ResultCallback, followed by a single
            // onUploadFail(5).
            for (int i = 0; i < subackBodys.size() && i < topics.length; i++) {
                String topic = topics[i];
                MqttPayload.SubAckBody subAckBodyData = subackBodys.get(i);
                int retCode = subAckBodyData.getCode();
                logSubscribeResult(topic, retCode, null);
                if (retCode == 0) {
                    if (topic.startsWith(TOPIC_DEV_SYNC)) {
                        Logger2.debug("SuPowerSyncBusinessListener", "success sync app status " + topic);
                        if (callback != null) {
                            callback.onSuccess(retCode, null);
                        }
                    }
                } else {
                    if (topic.startsWith(TOPIC_DEV_SYNC)) {
                        Logger2.debug("SuPowerSyncBusinessListener", "retry sync app status ");
                        isUploadSuccess = false;
                        if (callback != null) {
                            callback.onFailure(retCode, null);
                        }
                        // When several topics fail, the last non-zero code is the one passed to
                        // the UploadCallback.
                        errorCode = retCode;
                    }
                }
            }

            Logger2.debug("SuPowerSyncBusinessListener", "onSuccess isUploadSuccess= " + isUploadSuccess + " errorCode = " + errorCode);
            if (isUploadSuccess) {
                notifyUploadSuccess();
            } else {
                notifyUploadFail(errorCode);
            }
        } catch (Exception e) {
            // A parse error only logs, so neither callback learns the outcome; the manager's exit
            // path then schedules no retry.
            Logger2.error("SuPowerSyncBusinessListener", "onSuccess parsing failed.", e);
        }
    }
}
