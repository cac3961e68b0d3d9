/*
 * Tag-prefixed wrapper around android.util.Log whose on/off switch is decided once, at class load,
 * from system properties and the build type.
 */
package sybenix;

import android.os.Build;
import android.util.Log;

public class SpringLog {

    /**
     * Set only when the property is exactly "true".
     */
    public static final boolean DEBUG = DeviceInfo.getSystemProperty("persist.debug.sybenix", "false")
            .equals("true");
    public static final boolean DEBUG_BUILD = Build.TYPE.equals("eng") || Build.TYPE.equals("branddebug");

    private static boolean logCtrlEnabled = false;
    private static boolean logEnabled = false;

    static {
        try {
            // For example, a user build needs persist.sys.log.ctrl=yes and
            // persist.debug.sybenix=true before anything is logged.
            logCtrlEnabled = DeviceInfo.getSystemProperty("persist.sys.log.ctrl", "no")
                    .equals("yes");

            // Debug builds always log; other builds need both log control and the sybenix debug flag
            if (DEBUG_BUILD) {
                logEnabled = true;
            } else {
                logEnabled = logCtrlEnabled ? DEBUG : false;
            }
        } catch (Exception e) {
            // This call still checks logEnabled, which may be false at this point, so the message
            // can be dropped.
            logError("", e.getMessage());
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (logEnabled) {
            // Every tag gets the "SybeNix-" prefix, so all of this module's output can be filtered
            // together.
            Log.v("SybeNix-" + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (logEnabled) {
            Log.e("SybeNix-" + tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (logEnabled) {
            Log.i("SybeNix-" + tag, msg);
        }
    }
}
