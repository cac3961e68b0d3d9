/*
 * Logger backed by VLog. The public constructor uses the default prefix, while the protected one
 * lets a subclass choose its own tag prefix. The values methods join their arguments into a single
 * message.
 */
package app.mqtt.util;

import android.content.Context;

import vivo.util.VLog;

import app.util2.Logger;
import app.util2.StringUtils;

/**
 * Routes every call to VLog with the tag prefixed by "Mqtt." (util.LogWriter gives no prefix). The
 * record, attach and configure methods do nothing.
 */
public class VLogMqttLogger implements Logger {
    /**
     * Added in front of every tag, except in the out-of-memory fallback, which logs under a fixed
     * tag.
     */
    private final String prefix;

    public VLogMqttLogger() {
        this("Mqtt.");
    }

    protected VLogMqttLogger(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public int debug(String tag, String msg) {
        return VLog.d(prefix + tag, msg);
    }

    @Override
    public int info(String tag, String msg, Throwable tr) {
        return VLog.i(prefix + tag, msg, tr);
    }

    @Override
    public int verbose(String tag, String msg) {
        return VLog.v(prefix + tag, msg);
    }

    @Override
    public int error(String tag, String msg) {
        return VLog.e(prefix + tag, msg);
    }

    @Override
    public int warn(String tag, String msg, Throwable tr) {
        return VLog.w(prefix + tag, msg, tr);
    }

    @Override
    public int infoValues(String tag, Object... args) {
        // Null or empty args log a placeholder and return VLog's result, while the normal path
        // always returns 0.
        if (args == null || args.length == 0) {
            return VLog.i(prefix + tag, "obj isempty");
        }
        try {
            // Starts the buffer at 8 chars per argument (the length shifted left by 3), e.g. 3
            // args give a capacity of 24; the builder still grows as needed.
            StringBuilder stringBuilder = new StringBuilder(args.length << 3);
            // append(Object) uses String.valueOf, so a null argument prints "null". Each argument
            // is followed by two spaces.
            for (Object arg : args) {
                stringBuilder.append(arg);
                stringBuilder.append("  ");
            }
            VLog.i(prefix + tag, stringBuilder.toString());
        } catch (OutOfMemoryError e) {
            VLog.e("Mqtt.OutOfMemoryError", StringUtils.format(tag));
        }
        return 0;
    }

    @Override
    public int error(String tag, String msg, Throwable tr) {
        return VLog.e(prefix + tag, msg, tr);
    }

    @Override
    public int warn(String tag, String msg) {
        return VLog.w(prefix + tag, msg);
    }

    @Override
    public int logStackTrace(String tag, Throwable tr) {
        // Logs the whole trace text from getStackTrace as one error entry.
        return VLog.e(prefix + tag, getStackTrace(tr));
    }

    @Override
    public void record(Context context, String msg) {
    }

    @Override
    public int debugValues(String tag, Object... args) {
        // Behaves like infoValues but logs at debug level, with one space after each argument.
        if (args == null || args.length == 0) {
            return VLog.d(prefix + tag, "obj isempty");
        }
        try {
            StringBuilder stringBuilder = new StringBuilder(args.length << 3);
            for (Object arg : args) {
                stringBuilder.append(arg);
                stringBuilder.append(" ");
            }
            VLog.d(prefix + tag, stringBuilder.toString());
        } catch (OutOfMemoryError e) {
            VLog.e("Mqtt.OutOfMemoryError", StringUtils.format(tag));
        }
        return 0;
    }

    @Override
    public void attach(Context context, String s) {
    }

    @Override
    public String getStackTrace(Throwable tr) {
        return VLog.getStackTraceString(tr);
    }

    @Override
    public int info(String tag, String msg) {
        return VLog.i(prefix + tag, msg);
    }

    @Override
    public void configure(Context context, String s) {
    }
}
