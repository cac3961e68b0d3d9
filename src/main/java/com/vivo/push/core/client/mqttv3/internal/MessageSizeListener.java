package com.vivo.push.core.client.mqttv3.internal;

/**
 * Told the size of each packet body as it is read; the key is the message id, or "Con" for a
 * CONNACK.
 */
public interface MessageSizeListener {
    void onMessageSize(String key, long size);
}
