/*
 * Describes one subscription: its topics, their QoS levels and the payload built for them.
 */
package ad.util;

import com.vivo.push.core.proto.MqttPayload;

public interface SubscribeRequest {
    int[] getQosLevels();

    String[] getTopics();

    MqttPayload.SubscribePayload buildPayload();

    Object getPayloadObject();
}
