/*
 * Reads Android system properties through reflection and maps the default display's refresh rate
 * to a standard bucket value.
 */
package sybenix;

import android.content.Context;
import android.view.WindowManager;

public class DeviceInfo {

    /**
     * Any reflection failure, such as a missing class or method, falls back to def.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
            return (String) systemPropertyClazz.getMethod("get", String.class, String.class)
                    .invoke(systemPropertyClazz, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getRefreshRateBucket(Context context) {
        float rate = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRefreshRate();
        SpringLog.logVerbose("getRefreshRate", "rate=" + rate);
        // Examples: 59.94 becomes 60 and 75 becomes 72. Rates outside 20 to 150 are truncated, so
        // 165.0 gives 165 and 15.5 gives 15.
        if (rate >= 20 && rate < 59) {
            return 30;
        } else if (rate >= 59 && rate < 65) {
            return 60;
        } else if (rate >= 65 && rate < 90) {
            return 72;
        } else if (rate >= 90 && rate < 120) {
            return 90;
        } else if (rate >= 120 && rate < 140) {
            return 120;
        } else if (rate >= 140 && rate < 150) {
            return 144;
        }
        return (int) rate;
    }
}
