package com.vivo.push.core.client.mqttv3.logging;

/**
 * Trace log of the MQTT client: a source, a method, a message key and its inserts.
 */
public interface Logger {
    void fine(String source, String method, String key, Object[] inserts);
}
