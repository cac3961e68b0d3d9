/*
 * Ping response of type 13, handled as an acknowledgement with an empty body; received bytes are
 * ignored.
 */
package mqtt;

public class MqttPingResp extends MqttAck {
    public MqttPingResp(byte b, byte[] data) {
        super((byte) 13);
    }

    @Override
    public String getMessageName() {
        return "Ping";
    }

    @Override
    protected byte[] getPayload() {
        return new byte[0];
    }

    @Override
    public boolean requiresAck() {
        return false;
    }
}
