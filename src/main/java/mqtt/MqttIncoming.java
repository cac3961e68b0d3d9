package mqtt;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.mqtt.util.CipherBackendHolder;

/**
 * PUBLISH (type 3). After the fixed header: one byte whose bit 0 marks an AES-encrypted payload,
 * the UTF-8 topic, the 8-byte id, two magic bytes; with the magic 0xABCD an int of protocol flags
 * follows and, when its bit 0 is set, the int user id the message is for. The payload is the rest.
 */
public class MqttIncoming extends MqttPersistableMessage {
    private static final int MAGIC = 0xABCD;
    private final String topicName;
    private final ArrivedMessage message;
    private int encryptFlag;

    public MqttIncoming(byte info, byte[] data) throws MqttException, IOException {
        super((byte) 3);
        this.message = new ArrivedMessage();
        this.message.setQos((info >> 1) & 3);
        this.message.setRetained((info & 1) != 0);
        this.message.setDuplicate((info & 8) != 0);
        this.duplicate = (info & 8) != 0;
        CountingInputStream counter = new CountingInputStream(new ByteArrayInputStream(data));
        DataInputStream in = new DataInputStream(counter);
        this.encryptFlag = in.readUnsignedByte();
        this.topicName = decodeUTF8(in);
        this.msgId = in.readLong();
        this.message.setMessageId(this.msgId);
        this.message.setUserId(PushInterfaceManager.getInstance().getMyUserId());
        byte[] magic = new byte[2];
        in.readFully(magic);
        if (MqttUtil.isNewProtocol(magic)) {
            int protoFlag = in.readInt();
            if (MqttUtil.isSessionPresentFlag(protoFlag)) {
                int userId = in.readInt();
                if (userId >= 0) {
                    this.message.setUserId(userId);
                }
            }
        }
        byte[] payload = new byte[data.length - counter.getBytesRead()];
        in.readFully(payload);
        in.close();
        if ((this.encryptFlag & 1) != 0) {
            try {
                payload = CipherBackendHolder.getInstance().decrypt(payload);
            } catch (Exception e) {
                throw new MqttException(e);
            }
        }
        this.message.setPayload(payload);
        this.message.setTrafficBytes(data.length);
    }

    /**
     * Outgoing form, with the extended header naming userId when it is not negative.
     */
    public MqttIncoming(String topicName, long msgId, int userId, MqttMessage message) {
        super((byte) 3);
        this.topicName = topicName;
        this.msgId = msgId;
        this.message = new ArrivedMessage();
        this.message.setMessageId(msgId);
        this.message.setUserId(userId);
        this.message.setQos(message.getQos());
        this.message.setPayload(message.getPayload());
    }

    @Override
    protected byte getFlags() {
        return (byte) ((this.message.getQos() << 1) | (this.message.isRetained() ? 1 : 0)
                | (this.duplicate ? 8 : 0));
    }

    @Override
    protected byte[] getPayload() throws MqttException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(this.encryptFlag);
            encodeUTF8(out, this.topicName);
            out.writeLong(this.msgId);
            out.writeShort(MAGIC);
            int userId = this.message.getUserId();
            out.writeInt(userId >= 0 ? 1 : 0);
            if (userId >= 0) {
                out.writeInt(userId);
            }
            out.write(this.message.getPayload());
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public boolean requiresAck() {
        return this.message.getQos() > 0;
    }

    public String getTopicName() {
        return this.topicName;
    }

    public MqttMessage getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return super.toString() + " msgId " + this.msgId + " topic " + this.topicName;
    }
}
