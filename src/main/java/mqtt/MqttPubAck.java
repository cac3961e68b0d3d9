/*
 * Publish acknowledgement of type 4 that can also carry data. When parsed, the first 8 bytes of
 * the body are a big-endian message id and every later byte becomes the payload of an
 * ArrivedMessage. When built from an incoming publish, only the id and QoS are copied and no
 * message is attached.
 */
package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;


public class MqttPubAck extends MqttAck {
    private ArrivedMessage message;
    private int qos;

    @Override
    protected byte[] getPayload() throws MqttException {
        return encodeMessageId();
    }

    /**
     * With a message attached, the body is that message's payload. Without one, it falls back to
     * the superclass body.
     */
    @Override
    public byte[] getBody() throws MqttException {
        MqttMessage mqttMessage = this.message;
        return mqttMessage != null ? mqttMessage.getPayload() : super.getBody();
    }

    /**
     * For example, a 12-byte body yields the id from bytes 0 to 7 and a 4-byte payload, and
     * setMessage can later replace this message. A body shorter than 8 bytes throws EOFException.
     */
    public MqttPubAck(byte b, byte[] data) throws IOException {
        super((byte) 4);
        this.message = new ArrivedMessage();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        CountingInputStream countingInputStream = new CountingInputStream(byteArrayInputStream);
        DataInputStream dataInputStream = new DataInputStream(countingInputStream);
        this.msgId = dataInputStream.readLong();
        int bytesRead = countingInputStream.getBytesRead();
        byte[] rest = new byte[data.length - bytesRead];
        dataInputStream.readFully(rest);
        dataInputStream.close();
        this.message.setMessageId(this.msgId);
        this.message.setPayload(rest);
    }

    public int getQos() {
        return this.qos;
    }

    public void setMessage(ArrivedMessage arrivedMessage) {
        this.message = arrivedMessage;
    }

    public MqttPubAck(MqttIncoming pubin) {
        super((byte) 4);
        this.msgId = pubin.getMessageId();
        this.qos = ((ArrivedMessage) pubin.getMessage()).getQos();
    }
}
