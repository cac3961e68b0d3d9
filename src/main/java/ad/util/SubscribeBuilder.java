/*
 * Builds an MQTT subscribe payload from a topic list and matching request objects.
 */
package ad.util;

import com.vivo.push.core.proto.MqttPayload;

/**
 * 创建订阅载荷
 */
public interface SubscribeBuilder<T> {

    MqttPayload.SubscribePayload buildSubscribePayload(String[] topics, T[] request);

    int[] getQosLevels(String[] topics);
}
