package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Static log facade of the service. Every method takes a tag and message parts that are joined as
 * text; a Throwable as the last part is printed with its stack trace. One-argument calls log the
 * message under the default tag. Lines go to the writer set with setWriter, else to android.util.Log.
 */
public class Logger2 {
    private static final String TAG = "PushService";
    private static volatile boolean debug;
    /** Writer the lines go through once set; read by MqttLog at class load. */
    public static volatile Logger logger;

    public static void setWriter(Logger writer) {
        logger = writer;
    }

    /** android.util.Log keeps no buffer, so there is nothing to flush. */
    public static void flush() {
    }

    private static void write(int priority, String tag, Object[] parts) {
        String msg;
        Throwable tr = null;
        if (parts == null || parts.length == 0) {
            msg = tag;
            tag = TAG;
        } else {
            int count = parts.length;
            if (parts[count - 1] instanceof Throwable) {
                tr = (Throwable) parts[--count];
            }
            StringBuilder sb = new StringBuilder();
            append(sb, Arrays.copyOf(parts, count));
            msg = sb.toString();
        }
        if (tag == null) {
            tag = TAG;
        }
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        msg = String.valueOf(msg);
        Logger writer = logger;
        if (writer == null) {
            Log.println(priority, tag, msg);
        } else if (priority >= Log.ERROR) {
            writer.error(tag, msg);
        } else if (priority == Log.WARN) {
            writer.warn(tag, msg);
        } else if (priority == Log.INFO) {
            writer.info(tag, msg);
        } else if (priority == Log.DEBUG) {
            writer.debug(tag, msg);
        } else {
            writer.verbose(tag, msg);
        }
    }

    static void append(StringBuilder sb, Object[] parts) {
        for (Object part : parts) {
            if (part instanceof Object[]) {
                append(sb, (Object[]) part);
            } else {
                sb.append(part);
            }
        }
    }

    /** Logs the message, and in debug mode also shows it as a toast. */
    private static void showToastIfDebug(final Context context, final String msg) {
        write(Log.INFO, TAG, new Object[]{msg});
        if (!debug || context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void alert(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void d(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debug(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugAll(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugArgs(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugConcat(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugJoin(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugParts(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugTrace(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugValue(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugValues(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugWithArg(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void debugWithValue(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void dump(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void e(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void error(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void errorNoTag(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void errorThrowable(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void errorTrace(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void errorWithCause(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void errorWithException(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void errorWithThrowable(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void exception(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void i(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void info(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoAll(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoArgs(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoJoin(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoPair(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoParts(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoValues(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoWithFlag(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoWithValue(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void log(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logArgs(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logDebug(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void logDetailArgs(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logError(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void logErrorWithCause(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void logException(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void logFailure(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void logHeartbeat(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logImportant(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logInfo(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logJoined(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logMap(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logMessage(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logNodeMonitor(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logObjects(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logParts(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logSessionConfig(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logThrowable(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void logValue(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logValues(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logWarn(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void logWithStack(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void logWithValue(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void logWithValues(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void notice(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void print(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void printDebug(String tag, Object... parts) { write(Log.DEBUG, tag, parts); }
    public static void printException(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void printStackTrace(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void printThrowable(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void printWarning(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void trace(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void v(String tag, Object... parts) { write(Log.VERBOSE, tag, parts); }
    public static void verbose(String tag, Object... parts) { write(Log.VERBOSE, tag, parts); }
    public static void w(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warn(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warnArgs(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warning(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warnParts(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warnValues(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warnWithDetail(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void warnWithThrowable(String tag, Object... parts) { write(Log.WARN, tag, parts); }
    public static void wtf(String tag, Object... parts) { write(Log.ERROR, tag, parts); }
    public static void clientTrace(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void clientWarn(Context context, String msg) { write(Log.WARN, TAG, new Object[]{msg}); }
    public static void i(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void info(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void logBroadcastDebug(Context context, String msg) { write(Log.DEBUG, TAG, new Object[]{msg}); }
    public static void logConnectDebug(Context context, String msg) { write(Log.DEBUG, TAG, new Object[]{msg}); }
    public static void logFailure(Context context, String msg) { write(Log.ERROR, TAG, new Object[]{msg}); }
    public static void logFile(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void logForClient(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void logStatus(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void logToContext(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void logToDevice(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void logTrace(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void logWithContext(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void record(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void recordError(Context context, String msg) { write(Log.ERROR, TAG, new Object[]{msg}); }
    public static void recordFailure(Context context, String msg) { write(Log.ERROR, TAG, new Object[]{msg}); }
    public static void recordLog(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void recordResult(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void recordWarn(Context context, String msg) { write(Log.WARN, TAG, new Object[]{msg}); }
    public static void report(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void reportError(Context context, String msg) { write(Log.ERROR, TAG, new Object[]{msg}); }
    public static void reportFailure(Context context, String msg) { write(Log.ERROR, TAG, new Object[]{msg}); }
    public static void reportSuccess(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void reportWarning(Context context, String msg) { write(Log.WARN, TAG, new Object[]{msg}); }
    public static void saveTrace(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void trace(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void traceError(Context context, String msg) { write(Log.ERROR, TAG, new Object[]{msg}); }
    public static void traceInfo(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void traceState(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void traceWarn(Context context, String msg) { write(Log.WARN, TAG, new Object[]{msg}); }
    public static void traceWithContext(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void warn(Context context, String msg) { write(Log.WARN, TAG, new Object[]{msg}); }
    public static void writeLog(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void writeToFile(Context context, String msg) { write(Log.INFO, TAG, new Object[]{msg}); }
    public static void showMessage(Context context, String msg) { showToastIfDebug(context, msg); }
    public static void showToast(Context context, String msg) { showToastIfDebug(context, msg); }
    public static void toast(Context context, String msg) { showToastIfDebug(context, msg); }
    public static void logCode(int code, String msg) { write(Log.INFO, TAG, new Object[]{code, ": ", msg}); }
    public static void logErrorCode(int code, String msg) { write(Log.ERROR, TAG, new Object[]{code, ": ", msg}); }
    public static void reportError(int code, String msg) { write(Log.ERROR, TAG, new Object[]{code, ": ", msg}); }
    public static String getStackTrace(Throwable tr) { return Log.getStackTraceString(tr); }
    public static String getStackTraceString(Throwable tr) { return Log.getStackTraceString(tr); }
    public static String stackTrace(Throwable tr) { return Log.getStackTraceString(tr); }
    public static String stackTraceOf(Throwable tr) { return Log.getStackTraceString(tr); }
    public static String throwableToString(Throwable tr) { return Log.getStackTraceString(tr); }
    public static boolean isDebug() { return debug; }
    public static boolean isDebugEnabled() { return debug; }
    public static boolean isDebugMode() { return debug; }
    public static boolean isEnabled() { return debug; }
    public static boolean isLogEnabled() { return debug; }
    public static void setDebug(boolean enabled) { debug = enabled; }
    public static void setDebugMode(boolean enabled) { debug = enabled; }
    public static void logCode(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void infoConcat(String tag, Object... parts) { write(Log.INFO, tag, parts); }
    public static void error(Context context, String msg) { write(Log.ERROR, TAG, new Object[]{msg}); }
    public static void logTrace(String tag, Object... parts) { write(Log.INFO, tag, parts); }
}
