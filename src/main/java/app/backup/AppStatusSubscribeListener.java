/*
 * Turns the outcome of an app-status subscribe request into log lines, cleanup of stored state and
 * a ResultCallback call. onFailure maps a transport error to a reason code. onSuccess parses a
 * SubAckPayload from the ack message and takes the first ack body's code, where zero means
 * success. Only the first topic on the token is examined. On success for the "substatus/substatus"
 * topic, the saved substate instruction chosen by subType is cleared in prefs before the callback
 * is told.
 */
package app.backup;

import android.content.Context;

import app.connect.ResultCallback;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.util2.Logger2;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.restructure.PushCoreController;
import mqtt.MqttAckResponse;
import mqtt.MqttToken;
import mqtt.MqttActionListener;
import mqtt.MqttMessage;

import java.util.Arrays;
import java.util.List;

public class AppStatusSubscribeListener implements MqttActionListener {

    private static final String BUSSINESS_TAG = "AppStatusBusinessListener";

    private ResultCallback<SubscribeItem> callback;
    private Context context;
    /**
     * Items the request was built from. They are used only in a log line when the ack has no
     * bodies.
     */
    private SubscribeItem [] topics;
    /**
     * Only written to logs on failure or retry paths.
     */
    private String jsonStr;
    /**
     * Selects which stored substate instruction is cleared after a successful sync.
     */
    private int subType;

    public AppStatusSubscribeListener(SubscribeItem[] topics, String jsonStr, int subType,
            ResultCallback<SubscribeItem> callback) {

        this.context = PushCoreController.getInstance().getContext();
        this.topics = topics;
        this.jsonStr = jsonStr;
        this.subType = subType;
        this.callback = callback;
    }

    /**
     * Code 0 prints as success and any other code as "fail (code)". The throwable message is
     * appended with no separator, and the text goes both to the debug log and to the report.
     */
    private void logSubscribeResult(String topic, int code, Throwable throwable) {
        String resultText = "topic: " + topic + " subscribe "
                + (code == 0 ? "success" : "fail (" + code + ")");

        if (throwable != null) {
            resultText += throwable.getMessage();
        }

        Logger2.debug(BUSSINESS_TAG, resultText);
        Logger2.report(context, resultText);
    }

    @Override
    public void onFailure(MqttToken token, Throwable throwable) {

        if (token == null) {
            Logger2.warn(BUSSINESS_TAG, "failure token is null");
            return;
        }

        String [] topics = token.getTopics();
        if (topics == null || topics.length == 0) {
            Logger2.warn(BUSSINESS_TAG, "topics verify failure");
            return;
        }

        String topic = topics[0];
        // 10000 is the default failure code. It is used in the log line and also as the callback
        // reason whenever the throwable is not an MqttException.
        logSubscribeResult(topic, 10000, throwable);

        if (topic.startsWith("substatus/substatus")) {
            Logger2.warnWithDetail(BUSSINESS_TAG, "failure retry mJsonStr ", jsonStr);
        }

        int reasonCode = 10000;

        // An MqttException supplies its own reason code, which replaces the default 10000.
        if (throwable instanceof MqttException)  {
            MqttException mqttEx = (MqttException) throwable;
            reasonCode = mqttEx.getReasonCode();
        }

        if (callback != null) {
            callback.onFailure(reasonCode, null);
        }
    }

    @Override
    public void onSuccess(MqttToken token) {

        if (token == null) {
            Logger2.warn(BUSSINESS_TAG, "sub token is null");
            Logger2.reportError(context, "sub token is null");
            return;
        }

        // A response that is not an MqttAckResponse ends here without any callback.
        if (token.getResponse() instanceof MqttAckResponse) {
            MqttAckResponse ackRes = (MqttAckResponse) token.getResponse();
            MqttMessage retMqttMessage = ackRes.getMessage();

            try {
                MqttPayload.SubAckPayload conAck =
                        MqttPayload.SubAckPayload.parseFrom(retMqttMessage.getPayload());

                String [] topics = token.getTopics();
                List<MqttPayload.SubAckBody> bodys = conAck.getSubackBodyList();

                // An ack with no bodies returns without calling the callback, so the caller is
                // never notified.
                if (bodys == null || bodys.isEmpty()) {
                    Logger2.reportError(context, "suback bodys is null");
                    Logger2.warn(BUSSINESS_TAG, "suback bodys is null by "
                            + Arrays.toString(this.topics));
                    return;
                }

                Logger2.debug(BUSSINESS_TAG, "conAck.getWanIpv4:" + conAck.getWanIpv4());

                if (topics == null || topics.length == 0) {
                    Logger2.warn(BUSSINESS_TAG, "topics verify failure");
                    return;
                }

                String topic = topics[0];
                // Only the first ack body's code counts, even if more bodies are present.
                int code = bodys.get(0).getCode();

                logSubscribeResult(topic, code, null);

                if (code == 0) {
                    // The success callback fires only for the substatus topic. A zero code on any
                    // other topic leaves the callback uncalled.
                    if (topic.startsWith("substatus/substatus")) {
                        Logger2.debug(BUSSINESS_TAG, "success sync app status " + topic
                                + " mType= " + subType);

                        // subType 1 clears all four instruction slots. Any other value clears only
                        // the slot keyed by subType.
                        if (subType == 1) {
                            DependencyManager.getInstance().getPrefs().setSubstateInstruction1("");
                            DependencyManager.getInstance().getPrefs().setSubstateInstruction2("");
                            DependencyManager.getInstance().getPrefs().setSubstateInstruction3("");
                            DependencyManager.getInstance().getPrefs().setSubstateInstruction4("");
                        } else {
                            DependencyManager.getInstance().getPrefs().setSubstateInstruction(subType, "");
                        }

                        if (callback != null) {
                            callback.onSuccess(code, null);
                        }
                    }
                } else {

                    if (topic.startsWith("substatus/substatus")) {
                        Logger2.debug(BUSSINESS_TAG, "retry sync app status "
                                + " mJsonStr = " + jsonStr);
                    }

                    if (callback != null) {
                        callback.onFailure(code, null);
                    }
                }
            } catch (Exception e) {
                // Parse or prefs failures are logged and swallowed, and the callback is not
                // called.
                Logger2.error(BUSSINESS_TAG, "onSuccess parsing failed.", e);
            }
        }
    }
}
