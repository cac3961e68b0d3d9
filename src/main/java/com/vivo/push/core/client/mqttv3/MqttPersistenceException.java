/*
 * Persistence-failure variant of MqttException, with optional reason code or cause.
 */
package com.vivo.push.core.client.mqttv3;

public class MqttPersistenceException extends MqttException {
    private static final long serialVersionUID = 300;

    /**
     * The no-argument form uses reason code 0.
     */
    public MqttPersistenceException() {
        super(0);
    }

    public MqttPersistenceException(int reasonCode) {
        super(reasonCode);
    }

    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}
