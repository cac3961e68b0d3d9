package app.util2;

import android.content.Context;

/**
 * A log back end: Logger2 and MqttLog write their lines through one.
 */
public interface Logger {
    int debug(String tag, String msg);

    int info(String tag, String msg);

    int info(String tag, String msg, Throwable tr);

    int verbose(String tag, String msg);

    int error(String tag, String msg);

    int error(String tag, String msg, Throwable tr);

    int warn(String tag, String msg);

    int warn(String tag, String msg, Throwable tr);

    int infoValues(String tag, Object... args);

    int debugValues(String tag, Object... args);

    int logStackTrace(String tag, Throwable tr);

    String getStackTrace(Throwable tr);

    void record(Context context, String msg);

    void attach(Context context, String s);

    void configure(Context context, String s);
}
