/*
 * Publish-received packet of type 5 whose body is the encoded message id. Parsing reads the first
 * 8 bytes of the body as a big-endian long and ignores the rest. The other constructor copies the
 * id from an incoming publish.
 */
package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MqttPubRec extends MqttAck {
    @Override
    protected byte[] getPayload() throws MqttException {
        return encodeMessageId();
    }

    public MqttPubRec(byte b, byte[] data) throws IOException {
        super((byte) 5);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        this.msgId = dataInputStream.readLong();
        dataInputStream.close();
    }

    public MqttPubRec(MqttIncoming pubin) {
        super((byte) 5);
        this.msgId = pubin.getMessageId();
    }
}
