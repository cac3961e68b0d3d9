/*
 * Publish-complete packet of type 7 whose body is only the message id. When parsed from a received
 * body, the first 8 bytes are read as a big-endian long and anything after them is ignored. It can
 * also be built from an incoming publish or from a bare id.
 */
package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MqttPubComp extends MqttAck {
    @Override
    protected byte[] getPayload() throws MqttException {
        return encodeMessageId();
    }

    public MqttPubComp(byte b, byte[] data) throws IOException {
        super((byte) 7);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        this.msgId = dataInputStream.readLong();
        dataInputStream.close();
    }

    public MqttPubComp(MqttIncoming pubin) {
        super((byte) 7);
        this.msgId = pubin.getMessageId();
    }

    public MqttPubComp(long msgId) {
        super((byte) 7);
        this.msgId = msgId;
    }
}
