package util;

import app.mqtt.util.VLogMqttLogger;

/**
 * The service's log writer: VLogMqttLogger with no tag prefix, so each line keeps its own tag.
 */
public class LogWriter extends VLogMqttLogger {
    public LogWriter() {
        super("");
    }
}
