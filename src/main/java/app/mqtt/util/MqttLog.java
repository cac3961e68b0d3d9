/*
 * Static logging front for MQTT code. info, debug and record forward to the current Logger, which
 * starts as a VLogMqttLogger. The static block swaps it for Logger2.logger when that value is
 * non-null.
 */
package app.mqtt.util;

import android.content.Context;

import app.util2.Logger;
import app.util2.Logger2;

public class MqttLog {
    private static Logger logger = new VLogMqttLogger();

    public static int info(String tag, String msg) {
        return logger.info(tag, msg);
    }

    public static int debug(String tag, String msg) {
        return logger.debug(tag, msg);
    }

    public static void record(Context context, String msg) {
        logger.record(context, msg);
    }

    static {
        try {
            setLogger(Logger2.logger);
        } catch (Exception e) {
            // keep the built-in logger
        }
    }

    /**
     * Null is ignored, so the logger field never becomes null.
     */
    public static void setLogger(Logger logger2) {
        if (logger2 != null) {
            logger = logger2;
        }
    }
}
