package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * CONNECT (type 1): protocol name "MQTT", the protocol version (20 for this service), the flags
 * byte and the keep-alive in seconds; then the client id, the will topic and payload (which carry
 * the protobuf connect payload), the user name and the password.
 */
public class MqttConnect extends MqttWireMessage {
    private final String clientId;
    private final boolean cleanSession;
    private final int keepAliveInterval;
    private final int mqttVersion;
    private final String userName;
    private final String password;
    private final String willDestination;
    private final MqttMessage willMessage;

    public MqttConnect(String clientId, int mqttVersion, boolean cleanSession, int keepAliveInterval,
                       String userName, String password, MqttMessage willMessage, String willDestination) {
        super((byte) 1);
        this.clientId = clientId;
        this.mqttVersion = mqttVersion;
        this.cleanSession = cleanSession;
        this.keepAliveInterval = keepAliveInterval;
        this.userName = userName;
        this.password = password;
        this.willMessage = willMessage;
        this.willDestination = willDestination;
    }

    public MqttConnect(byte info, byte[] data) throws IOException, MqttException {
        super((byte) 1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        decodeUTF8(in);
        this.mqttVersion = in.readUnsignedByte();
        int flags = in.readUnsignedByte();
        this.cleanSession = (flags & 0x02) != 0;
        this.keepAliveInterval = in.readUnsignedShort();
        this.clientId = decodeUTF8(in);
        if ((flags & 0x04) != 0) {
            this.willDestination = decodeUTF8(in);
            byte[] will = new byte[in.readInt()];
            in.readFully(will);
            this.willMessage = new MqttMessage(will);
        } else {
            this.willDestination = null;
            this.willMessage = null;
        }
        this.userName = (flags & 0x80) != 0 ? decodeUTF8(in) : null;
        this.password = (flags & 0x40) != 0 ? decodeUTF8(in) : null;
        in.close();
    }

    @Override
    protected byte getFlags() {
        return 0;
    }

    @Override
    protected byte[] getPayload() throws MqttException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            encodeUTF8(out, "MQTT");
            out.writeByte(this.mqttVersion);
            int flags = this.cleanSession ? 0x02 : 0;
            if (this.willMessage != null) {
                flags |= 0x04 | (this.willMessage.getQos() << 3) | (this.willMessage.isRetained() ? 0x20 : 0);
            }
            if (this.userName != null) {
                flags |= 0x80;
            }
            if (this.password != null) {
                flags |= 0x40;
            }
            out.writeByte(flags);
            out.writeShort(this.keepAliveInterval);
            encodeUTF8(out, this.clientId);
            if (this.willMessage != null) {
                encodeUTF8(out, this.willDestination == null ? "" : this.willDestination);
                out.writeInt(this.willMessage.getPayload().length);
                out.write(this.willMessage.getPayload());
            }
            if (this.userName != null) {
                encodeUTF8(out, this.userName);
            }
            if (this.password != null) {
                encodeUTF8(out, this.password);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public String getMessageName() {
        return "Con";
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public int getMqttVersion() {
        return this.mqttVersion;
    }

    public MqttMessage getWillMessage() {
        return this.willMessage;
    }

    @Override
    public String toString() {
        return super.toString() + " version " + this.mqttVersion + " keepAlive " + this.keepAliveInterval;
    }
}
