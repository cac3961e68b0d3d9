/*
 * Ping request of type 12 with zero flags and an empty body. The parsing constructor ignores the
 * received bytes, so both constructors produce the same packet.
 */
package mqtt;

public class MqttPingReq extends MqttWireMessage {
    @Override
    public String getMessageName() {
        return "Ping";
    }

    @Override
    protected byte getFlags() {
        return 0;
    }

    @Override
    protected byte[] getPayload() {
        return new byte[0];
    }

    @Override
    public boolean requiresAck() {
        return false;
    }

    public MqttPingReq() {
        super((byte) 12);
    }

    public MqttPingReq(byte b, byte[] data) {
        super((byte) 12);
    }
}
