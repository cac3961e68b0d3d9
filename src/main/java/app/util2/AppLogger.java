package app.util2;

import android.content.Context;
import android.util.Log;

/**
 * The second log facade of the service: it takes all of Logger2's methods and adds the names below,
 * which log the same way.
 */
public class AppLogger extends Logger2 {
    public static void detail(String tag, Object... parts) { debug(tag, parts); }
    public static void logWithTag(String tag, Object... parts) { info(tag, parts); }
    public static void noticeParts(String tag, Object... parts) { warn(tag, parts); }
    public static void logEvent(Context context, String msg) { record(context, msg); }
    public static void logNotice(Context context, String msg) { record(context, msg); }
    public static void logStep(Context context, String msg) { record(context, msg); }
    public static void logVerbose(Context context, String msg) { verbose(msg); }
    public static String stackTraceString(Throwable tr) { return Log.getStackTraceString(tr); }
}
