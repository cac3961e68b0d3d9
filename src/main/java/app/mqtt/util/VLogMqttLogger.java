package app.mqtt.util;

import android.content.Context;

import vivo.util.VLog;

import app.util2.Logger;
import app.util2.StringUtils;

/**
 * Routes every call to VLog with the tag prefixed by "Mqtt.". The init, attach and configure
 * methods do nothing.
 */
public class VLogMqttLogger implements Logger {
    @Override
    public int debug(String tag, String msg) {
        return VLog.d("Mqtt." + tag, msg);
    }

    @Override
    public int info(String tag, String msg, Throwable tr) {
        return VLog.i("Mqtt." + tag, msg, tr);
    }

    @Override
    public int verbose(String tag, String msg) {
        return VLog.v("Mqtt." + tag, msg);
    }

    @Override
    public int error(String tag, String msg) {
        return VLog.e("Mqtt." + tag, msg);
    }

    @Override
    public int warn(String tag, String msg, Throwable tr) {
        return VLog.w("Mqtt." + tag, msg, tr);
    }

    @Override
    public int infoValues(String tag, Object... args) {
        // Null or empty args still log a fixed line.
        if (args == null || args.length == 0) {
            return VLog.i("Mqtt." + tag, "obj isempty");
        }
        try {
            // Starts at about 8 characters per argument, so three args start at 24. Each argument
            // gets a trailing two-space separator.
            StringBuilder stringBuilder = new StringBuilder(args.length << 3);
            for (Object arg : args) {
                stringBuilder.append(arg);
                stringBuilder.append("  ");
            }
            VLog.i("Mqtt." + tag, stringBuilder.toString());
        } catch (OutOfMemoryError e) {
            VLog.e("Mqtt.OutOfMemoryError", StringUtils.format(tag));
        }
        return 0;
    }

    @Override
    public int error(String tag, String msg, Throwable tr) {
        return VLog.e("Mqtt." + tag, msg, tr);
    }

    @Override
    public int warn(String tag, String msg) {
        return VLog.w("Mqtt." + tag, msg);
    }

    @Override
    public int logStackTrace(String tag, Throwable tr) {
        return VLog.e("Mqtt." + tag, getStackTrace(tr));
    }

    @Override
    public void init(Context context, String s) {
    }

    @Override
    public int debugValues(String tag, Object... args) {
        if (args == null || args.length == 0) {
            return VLog.d("Mqtt." + tag, "obj isempty");
        }
        try {
            // Same as infoValues, but separated by a single space.
            StringBuilder stringBuilder = new StringBuilder(args.length << 3);
            for (Object arg : args) {
                stringBuilder.append(arg);
                stringBuilder.append(" ");
            }
            VLog.d("Mqtt." + tag, stringBuilder.toString());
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
        return VLog.i("Mqtt." + tag, msg);
    }

    @Override
    public void configure(Context context, String s) {
    }
}
