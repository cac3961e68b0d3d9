package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SUBSCRIBE (type 8): the 8-byte id, the topic count, each topic with its QoS byte, then the
 * protobuf payload that describes the topics.
 */
public class MqttSubscribe extends MqttWireMessage {
    private final String[] topics;
    private final int[] qos;
    private final MqttMessage message;

    public MqttSubscribe(String[] topics, int[] qos, MqttMessage message) {
        super((byte) 8);
        this.topics = topics;
        this.qos = qos;
        this.message = message;
    }

    public MqttSubscribe(byte info, byte[] data) throws IOException, MqttException {
        super((byte) 8);
        CountingInputStream counter = new CountingInputStream(new ByteArrayInputStream(data));
        DataInputStream in = new DataInputStream(counter);
        this.msgId = in.readLong();
        int count = in.readUnsignedShort();
        this.topics = new String[count];
        this.qos = new int[count];
        for (int i = 0; i < count; i++) {
            this.topics[i] = decodeUTF8(in);
            this.qos[i] = in.readUnsignedByte();
        }
        byte[] payload = new byte[data.length - counter.getBytesRead()];
        in.readFully(payload);
        this.message = new MqttMessage(payload);
    }

    @Override
    protected byte getFlags() {
        return (byte) (2 | (this.duplicate ? 8 : 0));
    }

    @Override
    protected byte[] getPayload() throws MqttException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(this.msgId);
            out.writeShort(this.topics.length);
            for (int i = 0; i < this.topics.length; i++) {
                encodeUTF8(out, this.topics[i]);
                out.writeByte(this.qos[i]);
            }
            if (this.message != null && this.message.getPayload() != null) {
                out.write(this.message.getPayload());
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public boolean requiresAck() {
        return true;
    }

    public String[] getTopics() {
        return this.topics;
    }

    public MqttMessage getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return super.toString() + " msgId " + this.msgId + " topics " + java.util.Arrays.toString(this.topics);
    }
}
