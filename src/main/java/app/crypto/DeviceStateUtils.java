package app.crypto;

import app.util.DeviceUtil;

/**
 * Reads device (system) properties, such as the backend hosts that RequestParams takes.
 */
public class DeviceStateUtils {

    private static final DeviceStateUtils instance = new DeviceStateUtils();

    public static DeviceStateUtils getInstance() {
        return instance;
    }

    /**
     * Returns defaultValue when the property is unset, empty or unreadable.
     */
    public String getProperty(String key, String defaultValue) {
        return DeviceUtil.getSystemProperty(key, defaultValue);
    }
}
