package app.cache;

import com.vivo.push.core.client.mqttv3.MqttPersistenceException;

/**
 * A stored packet: header bytes and payload bytes, each with offset and length.
 */
public interface CacheValue {
    byte[] getHeaderBytes() throws MqttPersistenceException;

    int getHeaderLength() throws MqttPersistenceException;

    int getHeaderOffset() throws MqttPersistenceException;

    byte[] getPayloadBytes() throws MqttPersistenceException;

    int getPayloadLength() throws MqttPersistenceException;

    int getPayloadOffset() throws MqttPersistenceException;
}
