package app.cache;

import com.vivo.push.core.client.mqttv3.MqttPersistenceException;

import java.util.Enumeration;

/**
 * Where the MQTT client keeps packets by key between attempts. init opens the store of one client
 * and server.
 */
public interface CacheStore {
    void init(String clientId, String serverURI) throws MqttPersistenceException;

    void close() throws MqttPersistenceException;

    void put(String key, CacheValue value) throws MqttPersistenceException;

    CacheValue get(String key) throws MqttPersistenceException;

    void remove(String key) throws MqttPersistenceException;

    Enumeration<String> keys() throws MqttPersistenceException;

    void clear() throws MqttPersistenceException;

    boolean contains(String key) throws MqttPersistenceException;
}
