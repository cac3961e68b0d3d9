package com.vivo.pushcommon.model;

/**
 * One entry of the server's custom-device list: a system property key and the value that marks
 * a device of that kind.
 */
public class CustomPhoneConfig {
    private final String propertyKey;
    private final String propertyValue;

    public CustomPhoneConfig(String propertyKey, String propertyValue) {
        this.propertyKey = propertyKey;
        this.propertyValue = propertyValue;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public String getPropertyValue() {
        return propertyValue;
    }
}
