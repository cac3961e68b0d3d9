/*
 * Security-failure variant of MqttException built from a reason code or a cause.
 */
package com.vivo.push.core.client.mqttv3;

public class MqttSecurityException extends MqttException {
    private static final long serialVersionUID = 300;

    public MqttSecurityException(int reasonCode) {
        super(reasonCode);
    }

    public MqttSecurityException(Throwable cause) {
        super(cause);
    }
}
