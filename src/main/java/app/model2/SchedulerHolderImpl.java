package app.model2;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.restructure.PushCoreController;

import ad.util.MqttAction;
import app.heartbeat.scheduler.SchedulerHolder;
import app.heartbeat.scheduler.SendCallback;
import mqtt.MqttActionListener;
import mqtt.MqttToken;

/**
 * Sends the heartbeat as a ping on the long connection; the result is 0, or the MQTT reason code.
 */
public class SchedulerHolderImpl implements SchedulerHolder {
    @Override
    public void sendHeartbeat(final SendCallback callback, long timeout) {
        MqttAction.getInstance(PushCoreController.getInstance().getContext()).publishWithTimeout(new MqttActionListener() {
            @Override
            public void onSuccess(MqttToken token) {
                callback.onResult(0, null);
            }

            @Override
            public void onFailure(MqttToken token, Throwable exception) {
                callback.onResult(exception instanceof MqttException ? ((MqttException) exception).getReasonCode() : -1, exception);
            }
        }, timeout);
    }
}
