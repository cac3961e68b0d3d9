/*
 * Reads a property through DeviceStateUtils. getProperty falls back to "unknown" and removes every
 * space from the result; getPropertyWithDefault returns the value unchanged.
 */
package sysprop;

import app.crypto.DeviceStateUtils;

public class PropertyReader {
    public static String getProperty(String key) {
        return DeviceStateUtils.getInstance().getProperty(key, "unknown").replaceAll(" ", "");
    }

    public static String getPropertyWithDefault(String key, String defaultValue) {
        return DeviceStateUtils.getInstance().getProperty(key, defaultValue);
    }
}
