package app.mqtt;

import com.vivo.push.core.client.mqttv3.internal.ClientComms;
import com.vivo.push.core.util.NetType;

/**
 * Schedules the keep-alive pings of one connection; started when the connection is up and stopped
 * when it goes down.
 */
public interface PingSender {
    void setConnection(ClientComms comms);

    void start();

    void stop();

    void scheduleHeartbeat(long delayInMilliseconds);

    void updateNetwork(NetType netType, String netInfo);
}
