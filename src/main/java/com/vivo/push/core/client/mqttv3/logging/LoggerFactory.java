package com.vivo.push.core.client.mqttv3.logging;

/**
 * Hands out the trace logger of a class; the catalog name is not used.
 */
public class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(String catalogName, String className) {
        return new MqttLogger(className);
    }
}
