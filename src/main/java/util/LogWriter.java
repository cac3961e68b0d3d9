package util;

import android.content.Context;
import android.util.Log;

import app.util2.Logger;

/**
 * The service's log writer: every line goes to android.util.Log under the given tag. Values are
 * joined with a space. init, attach and configure take no settings.
 */
public class LogWriter implements Logger {
    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int info(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    @Override
    public int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    @Override
    public int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    @Override
    public int error(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    @Override
    public int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    @Override
    public int warn(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    @Override
    public int infoValues(String tag, Object... args) {
        return Log.i(tag, join(args));
    }

    @Override
    public int debugValues(String tag, Object... args) {
        return Log.d(tag, join(args));
    }

    @Override
    public int logStackTrace(String tag, Throwable tr) {
        return Log.e(tag, getStackTrace(tr));
    }

    @Override
    public String getStackTrace(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    @Override
    public void init(Context context, String s) {
    }

    @Override
    public void attach(Context context, String s) {
    }

    @Override
    public void configure(Context context, String s) {
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                sb.append(arg).append(' ');
            }
        }
        return sb.toString();
    }
}
