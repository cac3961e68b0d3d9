package app.push;

import android.os.Build;

/**
 * The device serial number, or "" where the service may not read it.
 */
public class SerialProvider {

    public static String getSerial() {
        try {
            String serial = Build.getSerial();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }
}
