package app.push;

import app.util2.DeviceInfo;

/**
 * The device serial number, or "" where the service may not read it.
 */
public class SerialProvider {

    public static String getSerial() {
        return DeviceInfo.getSerial();
    }
}
