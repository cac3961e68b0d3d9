/*
 * Builds a subscribe payload for a single topic and its request.
 */
package ad.util;

import com.vivo.push.core.proto.MqttPayload;

/**
 * 订阅载荷
 */
public interface TopicPayloadFactory<T> {

    MqttPayload.SubscribePayload buildPayload(String topic, T request);
}
