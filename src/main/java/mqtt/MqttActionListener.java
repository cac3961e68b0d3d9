package mqtt;

/**
 * Told when the request behind a token succeeds or fails.
 */
public interface MqttActionListener {
    void onSuccess(MqttToken asyncActionToken);

    void onFailure(MqttToken asyncActionToken, Throwable exception);
}
