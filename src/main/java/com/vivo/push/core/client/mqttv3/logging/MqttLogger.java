package com.vivo.push.core.client.mqttv3.logging;

import java.util.Arrays;

import app.util2.Logger2;

/**
 * Writes the client's trace through Logger2 while the level is above 0.
 */
public class MqttLogger implements Logger {
    private static volatile int logLevel = 0;
    private final String className;

    MqttLogger(String className) {
        this.className = className;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    @Override
    public void fine(String source, String method, String key, Object[] inserts) {
        if (logLevel > 0) {
            Logger2.debug(source, this.className, ".", method, " ", key, " ", Arrays.toString(inserts));
        }
    }
}
