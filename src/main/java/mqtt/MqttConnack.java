/*
 * Parses a connection acknowledgement body. The lowest bit of the first byte gives the
 * session-present flag, the second byte is the return code, and every byte after that becomes the
 * payload of a properties message. Nothing is serialised for sending, because the payload is
 * empty.
 */
package mqtt;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;


public class MqttConnack extends MqttAck {
    private final MqttMessage properties = new MqttMessage();
    private final boolean sessionPresent;
    private final int returnCode;

    @Override
    public boolean requiresAck() {
        return false;
    }

    public MqttConnack(byte b, byte[] data) throws IOException {
        super((byte) 2);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        CountingInputStream countingInputStream = new CountingInputStream(byteArrayInputStream);
        DataInputStream dataInputStream = new DataInputStream(countingInputStream);
        this.sessionPresent = (dataInputStream.readUnsignedByte() & 1) == 1;
        this.returnCode = dataInputStream.readUnsignedByte();
        int bytesRead = countingInputStream.getBytesRead();
        // Two bytes have been consumed at this point, so a 10-byte body leaves an 8-byte rest
        // array. A body shorter than two bytes fails earlier with an EOFException from
        // readUnsignedByte.
        byte[] rest = new byte[data.length - bytesRead];
        dataInputStream.readFully(rest);
        dataInputStream.close();
        this.properties.setPayload(rest);
    }

    public boolean getSessionPresent() {
        return this.sessionPresent;
    }

    @Override
    public String getMessageName() {
        return "Con";
    }

    @Override
    protected byte[] getPayload() {
        return new byte[0];
    }

    @Override
    public String toString() {
        return super.toString() + " session present:" + this.sessionPresent + " return code: " + this.returnCode;
    }

    public MqttMessage getProperties() {
        return this.properties;
    }

    public int getReturnCode() {
        return this.returnCode;
    }
}
