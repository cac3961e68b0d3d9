package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.internal.ExceptionHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One packet of the push variant of MQTT: a fixed header (type in the high nibble, flags in the
 * low one, then the remaining length in 7-bit groups) followed by the body. Message ids are 8-byte
 * longs.
 */
public abstract class MqttWireMessage {
    private static final String[] NAMES = {"reserved", "CONNECT", "CONNACK", "PUBLISH", "PUBACK",
            "PUBREC", "PUBREL", "PUBCOMP", "SUBSCRIBE", "SUBACK", "UNSUBSCRIBE", "UNSUBACK",
            "PINGREQ", "PINGRESP", "DISCONNECT"};
    private final byte type;
    protected long msgId;
    protected boolean duplicate;

    public MqttWireMessage(byte type) {
        this.type = type;
    }

    protected abstract byte getFlags();

    /**
     * Everything after the fixed header.
     */
    protected abstract byte[] getPayload() throws MqttException;

    public byte getType() {
        return this.type;
    }

    public long getMessageId() {
        return this.msgId;
    }

    public void setMessageId(long msgId) {
        this.msgId = msgId;
    }

    public String getMessageName() {
        return Long.toString(this.msgId);
    }

    public boolean requiresAck() {
        return false;
    }

    public byte[] getBody() throws MqttException {
        return getPayload();
    }

    /**
     * The fixed header, whose length field counts the bytes of getBody().
     */
    public byte[] getHeader() throws MqttException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(((this.type & 15) << 4) | (getFlags() & 15));
            out.write(encodeRemainingLength(getBody().length));
            return out.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    protected byte[] encodeMessageId() throws MqttException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DataOutputStream(out).writeLong(this.msgId);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    public static byte[] encodeRemainingLength(long length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long value = length;
        int count = 0;
        do {
            byte digit = (byte) (value % 128);
            value /= 128;
            if (value > 0) {
                digit |= (byte) 0x80;
            }
            out.write(digit);
            count++;
        } while (value > 0 && count < 4);
        return out.toByteArray();
    }

    public static RemainingLength readRemainingLength(DataInputStream in) throws IOException {
        long value = 0;
        long multiplier = 1;
        int count = 0;
        byte digit;
        do {
            digit = in.readByte();
            count++;
            value += (digit & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);
        return new RemainingLength(value, count);
    }

    public static void encodeUTF8(DataOutputStream out, String text) throws MqttException {
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.writeShort(bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    public static String decodeUTF8(DataInputStream in) throws MqttException {
        try {
            byte[] bytes = new byte[in.readUnsignedShort()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    /**
     * Decodes one whole packet, fixed header included.
     */
    public static MqttWireMessage createWireMessage(byte[] packet) throws MqttException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
            byte first = in.readByte();
            RemainingLength length = readRemainingLength(in);
            byte[] data = new byte[packet.length - 1 - length.getEncodedLength()];
            in.readFully(data);
            switch ((first >> 4) & 15) {
                case 1:
                    return new MqttConnect(first, data);
                case 2:
                    return new MqttConnack(first, data);
                case 3:
                    return new MqttIncoming(first, data);
                case 4:
                    return new MqttPubAck(first, data);
                case 5:
                    return new MqttPubRec(first, data);
                case 6:
                    return new MqttPubRel(first, data);
                case 7:
                    return new MqttPubComp(first, data);
                case 8:
                    return new MqttSubscribe(first, data);
                case 9:
                    return new MqttAckResponse(first, data);
                case 10:
                    return new MqttUnsubscribe(first, data);
                case 11:
                    return new MqttAckMessage(first, data);
                case 12:
                    return new MqttPingReq(first, data);
                case 13:
                    return new MqttPingResp(first, data);
                case 14:
                    return new MqttDisconnect(first, data);
                default:
                    throw ExceptionHelper.createMqttException(32108);
            }
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public String toString() {
        return NAMES[this.type & 15];
    }

    /**
     * A decoded remaining length and the number of bytes it took.
     */
    public static class RemainingLength {
        private final long value;
        private final int encodedLength;

        RemainingLength(long value, int encodedLength) {
            this.value = value;
            this.encodedLength = encodedLength;
        }

        public long getValue() {
            return this.value;
        }

        public int getEncodedLength() {
            return this.encodedLength;
        }
    }
}
