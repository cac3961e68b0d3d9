package mqtt;

/**
 * A message received from the server, with its 8-byte id, the user it is meant for and the bytes
 * its packet took on the wire.
 */
public class ArrivedMessage extends MqttMessage {
    private long messageId;
    private int userId;
    private long trafficBytes;

    public ArrivedMessage() {
        super();
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMsgId() {
        return this.messageId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setData(byte[] data) {
        setPayload(data);
    }

    public long getTrafficBytes() {
        return this.trafficBytes;
    }

    void setTrafficBytes(long trafficBytes) {
        this.trafficBytes = trafficBytes;
    }

    @Override
    public int getDataLength() {
        return this.trafficBytes > 0 ? (int) this.trafficBytes : super.getDataLength();
    }

    @Override
    public String toString() {
        return "msgId=" + this.messageId + " userId=" + this.userId + " " + super.toString();
    }
}
