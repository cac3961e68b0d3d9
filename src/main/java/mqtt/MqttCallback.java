package mqtt;

/**
 * Receives what the server sends on its own: a lost connection and arrived messages. The int that
 * messageArrived returns is 0 when the message was taken, otherwise an error code.
 */
public interface MqttCallback {
    void connectionLost(Throwable cause);

    int messageArrived(String topic, MqttMessage message);

    void deliveryComplete(MqttToken token);
}
