package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * UNSUBSCRIBE (type 10): the 8-byte id, the topic count, the topics, then the protobuf payload.
 */
public class MqttUnsubscribe extends MqttWireMessage {
    private final String[] topics;
    private final MqttMessage message;

    public MqttUnsubscribe(String[] topics, MqttMessage message) {
        super((byte) 10);
        this.topics = topics;
        this.message = message;
    }

    public MqttUnsubscribe(byte info, byte[] data) throws IOException, MqttException {
        super((byte) 10);
        CountingInputStream counter = new CountingInputStream(new ByteArrayInputStream(data));
        DataInputStream in = new DataInputStream(counter);
        this.msgId = in.readLong();
        this.topics = new String[in.readUnsignedShort()];
        for (int i = 0; i < this.topics.length; i++) {
            this.topics[i] = decodeUTF8(in);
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
            for (String topic : this.topics) {
                encodeUTF8(out, topic);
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
