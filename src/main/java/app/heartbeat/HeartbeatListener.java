package app.heartbeat;

import java.net.Socket;

import net.selrilin.HeartbeatInfo;

/**
 * Told about the long connection's socket and heartbeats.
 */
public interface HeartbeatListener {
    void onHeartBeatSuccess(HeartbeatInfo hbInfo);

    void onHeartBeatFail(HeartbeatInfo hbInfo);

    void onSocketConnect(Socket socket);

    void onSocketDisconnect(Socket socket);
}
