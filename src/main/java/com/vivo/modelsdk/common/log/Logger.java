package com.vivo.modelsdk.common.log;

import android.util.Log;

/**
 * Log output of the model SDK, under one "ModelSdk" prefix before the caller's tag.
 */
public final class Logger {
    private static final String PREFIX = "ModelSdk.";

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }
}
