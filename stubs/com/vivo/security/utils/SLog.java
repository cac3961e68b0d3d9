/*
 * Stand-in for the logging class of the device maker's security SDK (com.vivo.security.utils),
 * which no registry serves: each call goes to android.util.Log.
 */
package com.vivo.security.utils;

import android.util.Log;

public final class SLog {
    private SLog() {
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
