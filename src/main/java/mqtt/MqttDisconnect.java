/*
 * Disconnect packet of type 14. It is either sent with no flags and an empty body, or parsed from
 * a received body made of a one-byte reason code followed by property bytes.
 */
package mqtt;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;


public class MqttDisconnect extends MqttWireMessage {
    private MqttMessage properties;
    private int reasonCode;

    public MqttDisconnect() {
        super((byte) 14);
    }

    @Override
    public String getMessageName() {
        return "Disc";
    }

    @Override
    protected byte getFlags() {
        return 0;
    }

    @Override
    protected byte[] getPayload() {
        return new byte[0];
    }

    @Override
    public boolean requiresAck() {
        return false;
    }

    public int getReasonCode() {
        return this.reasonCode;
    }

    /**
     * Reads the unsigned reason code, then copies every byte after it into the properties payload.
     * An empty body throws EOFException before any property is read.
     */
    public MqttDisconnect(byte b, byte[] data) throws IOException {
        super((byte) 14);
        this.properties = new MqttMessage();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        CountingInputStream countingInputStream = new CountingInputStream(byteArrayInputStream);
        DataInputStream dataInputStream = new DataInputStream(countingInputStream);
        this.reasonCode = dataInputStream.readUnsignedByte();
        int bytesRead = countingInputStream.getBytesRead();
        byte[] rest = new byte[data.length - bytesRead];
        dataInputStream.readFully(rest);
        dataInputStream.close();
        this.properties.setPayload(rest);
    }
}
