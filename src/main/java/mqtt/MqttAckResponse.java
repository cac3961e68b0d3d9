package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SUBACK (type 9): the 8-byte id of the SUBSCRIBE it answers, then the protobuf result payload.
 */
public class MqttAckResponse extends MqttAck {
    private final MqttMessage message;

    /**
     * Received form; the type (9, or 11 for an UNSUBACK) comes from the header byte.
     */
    public MqttAckResponse(byte info, byte[] data) throws IOException {
        super((byte) ((info >> 4) & 15));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        this.msgId = in.readLong();
        byte[] payload = new byte[data.length - 8];
        in.readFully(payload);
        this.message = new MqttMessage(payload);
    }

    /**
     * Outgoing form, used by the server side.
     */
    public MqttAckResponse(byte type, long msgId, byte[] payload) {
        super(type);
        this.msgId = msgId;
        this.message = new MqttMessage(payload);
    }

    @Override
    protected byte[] getPayload() throws MqttException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(this.msgId);
            out.write(this.message.getPayload());
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    public MqttMessage getMessage() {
        return this.message;
    }
}
