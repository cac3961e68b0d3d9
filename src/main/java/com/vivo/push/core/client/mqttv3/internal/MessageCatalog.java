package com.vivo.push.core.client.mqttv3.internal;

/**
 * Texts of the reason codes. The catalog is the resource bundle one; without the bundle every
 * code reads "MqttException [code]".
 */
public abstract class MessageCatalog {
    private static MessageCatalog instance = null;

    public static final String getMessage(int reasonCode) {
        if (instance == null) {
            try {
                instance = new ResourceBundleCatalog();
            } catch (RuntimeException e) {
                return "MqttException [" + reasonCode + "]";
            }
        }
        return instance.getLocalizedMessage(reasonCode);
    }

    protected abstract String getLocalizedMessage(int reasonCode);
}
