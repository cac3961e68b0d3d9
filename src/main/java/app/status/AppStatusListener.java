/*
 * Handles the outcome of an MQTT subscribe that carries app-status report items. On success, the
 * SUBACK payload is parsed: if the first ack body's code is 0 and the first topic starts with
 * "appinfo/appinfo", the items are cleared with removeAliasTags; a nonzero code on such a topic
 * resubmits them with setAliasTags. A failed subscribe on such a topic also resubmits them. The
 * context comes from PushCoreController when the listener is built and is used only for
 * Logger2.record.
 */
package app.status;

import android.content.Context;

import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.restructure.PushCoreController;

import mqtt.MqttActionListener;
import mqtt.MqttMessage;
import mqtt.MqttToken;
import report.ReportItem;
import app.push2.PushReportClient;
import app.util2.Logger2;
import mqtt.MqttAckResponse;

import java.util.Arrays;
import java.util.List;

public class AppStatusListener implements MqttActionListener {
    private Context context;
    /**
     * Items sent with this subscription; they are removed once acknowledged and sent again on a
     * rejection or failure.
     */
    private ReportItem[] tokens;

    public AppStatusListener(ReportItem[] tokens) {
        this.context = PushCoreController.getInstance().getContext();
        this.tokens = tokens;
    }

    @Override
    public void onSuccess(MqttToken token) {
        if (token == null) {
            Logger2.warn("AppStatusBusinessListener", "sub token is null");
            Logger2.record(this.context, "sub token is null");
            return;
        }
        // A response that is not an MqttAckResponse is ignored without logging.
        if (token.getResponse() instanceof MqttAckResponse) {
            MqttMessage msg = ((MqttAckResponse) token.getResponse()).getMessage();
            try {
                // A parse error, or an empty ack body list (get(0) then throws), ends in the catch
                // block, which only logs; no retry is scheduled in that case.
                MqttPayload.SubAckPayload conAck = MqttPayload.SubAckPayload.parseFrom(msg.getPayload());
                String[] topics = token.getTopics();
                List<MqttPayload.SubAckBody> ackBodies = conAck.getSubackBodyList();
                if (ackBodies == null) {
                    Logger2.record(this.context, "suback bodys is null");
                    Logger2.warn("AppStatusBusinessListener", "suback bodys is null by " + Arrays.toString(this.tokens));
                    return;
                }
                Logger2.debug("AppStatusBusinessListener", "conAck.getWanIpv4:" + conAck.getWanIpv4());
                if (topics == null || topics.length == 0) {
                    Logger2.warn("AppStatusBusinessListener", "topics verify failure");
                    return;
                }
                // Only the first topic and the first ack body are checked. Example: topic
                // "appinfo/appinfo…" with code 0 removes the items, and code 1 resubmits them.
                String topic = topics[0];
                if (ackBodies.get(0).getCode() == 0) {
                    if (topic.startsWith("appinfo/appinfo")) {
                        Logger2.debug("AppStatusBusinessListener", "success sync app status");
                        PushReportClient.getInstance().removeAliasTags(this.tokens);
                    }
                } else if (topic.startsWith("appinfo/appinfo")) {
                    Logger2.debug("AppStatusBusinessListener", "retry sync app status");
                    PushReportClient.getInstance().setAliasTags(this.tokens);
                }
            } catch (Exception e) {
                Logger2.error("AppStatusBusinessListener", "onSuccess parsing failed.", e);
            }
        }
    }

    /**
     * Retries only for app-status topics; the throwable is not examined.
     */
    @Override
    public void onFailure(MqttToken token, Throwable throwable) {
        if (token == null) {
            Logger2.warn("AppStatusBusinessListener", "failure token is null");
            return;
        }
        String[] topics = token.getTopics();
        if (topics == null || topics.length == 0) {
            Logger2.warn("AppStatusBusinessListener", "topics verify failure");
        } else if (topics[0].startsWith("appinfo/appinfo")) {
            Logger2.debug("AppStatusBusinessListener", "failure retry");
            PushReportClient.getInstance().setAliasTags(this.tokens);
        }
    }
}
