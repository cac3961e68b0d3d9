package mqtt;

/**
 * Told each time the connection state changes: 0 connected, 1 connecting, 2 disconnecting,
 * 3 disconnected, 4 closed.
 */
public interface MqttPingCallback {
    void onStatusChanged(byte status);
}
