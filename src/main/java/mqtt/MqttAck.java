/*
 * Base for acknowledgement packets: header flags are always zero, and toString adds the message
 * id.
 */
package mqtt;

public abstract class MqttAck extends MqttWireMessage {
    @Override
    protected byte getFlags() {
        return 0;
    }

    public MqttAck(byte b) {
        super(b);
    }

    @Override
    public String toString() {
        return super.toString() + " msgId " + this.msgId;
    }
}
