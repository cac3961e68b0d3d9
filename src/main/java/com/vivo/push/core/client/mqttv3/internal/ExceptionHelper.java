package com.vivo.push.core.client.mqttv3.internal;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.MqttSecurityException;

/**
 * Builds the exception for a reason code: 4 (bad user name or password) and 5 (not authorised)
 * are security exceptions.
 */
public class ExceptionHelper {
    private ExceptionHelper() {
    }

    public static MqttException createMqttException(int reasonCode) {
        if (reasonCode == 4 || reasonCode == 5) {
            return new MqttSecurityException(reasonCode);
        }
        return new MqttException(reasonCode);
    }
}
