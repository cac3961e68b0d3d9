/*
 * Publish-release packet of type 6. It is built from a received PubRec by copying its id, or
 * parsed from a body whose first 8 bytes are the id. Being persistable lets it be cached.
 */
package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MqttPubRel extends MqttPersistableMessage {
    @Override
    protected byte getFlags() {
        // In the standard fixed-header layout, 2 sets the QoS 1 bits and 8 sets the duplicate bit,
        // so the flags are 10 for a resend and 2 otherwise.
        return (byte) ((this.duplicate ? 8 : 0) | 2);
    }

    @Override
    protected byte[] getPayload() throws MqttException {
        return encodeMessageId();
    }

    @Override
    public String toString() {
        return super.toString() + " msgId " + this.msgId;
    }

    public MqttPubRel(byte b, byte[] data) throws IOException {
        super((byte) 6);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        this.msgId = dataInputStream.readLong();
        dataInputStream.close();
    }

    public MqttPubRel(MqttPubRec pubrec) {
        super((byte) 6);
        setMessageId(pubrec.getMessageId());
    }
}
