/*
 * Buffers outgoing bytes on the connection's stream and reports sent byte counts to the shared
 * ClientState. writeMessage writes a packet's encoded header and then its body in chunks of at
 * most 1024 bytes, reporting after each write. It does not flush, so bytes can stay in the buffer
 * until flush is called.
 */
package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.internal.ClientState;
import com.vivo.push.core.client.mqttv3.logging.Logger;
import com.vivo.push.core.client.mqttv3.logging.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MqttOutputStream extends OutputStream {
    private static final String TAG = "k0.h";
    private static final Logger LOG =
            LoggerFactory.getLogger("com.vivo.push.core.client.mqttv3.internal.nls.logcat",
                    MqttOutputStream.class.getName());
    private ClientState connection;
    private BufferedOutputStream output;

    public MqttOutputStream(ClientState clientState, OutputStream outputStream) {
        this.connection = clientState;
        this.output = new BufferedOutputStream(outputStream);
    }

    public void writeMessage(MqttWireMessage mqttWireMessage) throws MqttException, IOException {
        byte[] headerBytes = mqttWireMessage.getHeader();
        byte[] payloadBytes = mqttWireMessage.getBody();
        this.output.write(headerBytes, 0, headerBytes.length);
        this.connection.notifySentBytes(headerBytes.length);
        int offset = 0;
        while (offset < payloadBytes.length) {
            // Each chunk is the smaller of 1024 and what is left, so a 2500-byte body goes out as
            // 1024, 1024 and 452 bytes. The offset always steps by 1024, and the loop ends once it
            // passes the body length.
            int chunkSize = Math.min(1024, payloadBytes.length - offset);
            this.output.write(payloadBytes, offset, chunkSize);
            offset += 1024;
            this.connection.notifySentBytes(chunkSize);
        }
        LOG.fine(TAG, "write", "500", new Object[]{mqttWireMessage});
    }

    @Override
    public void close() throws IOException {
        this.output.close();
    }

    @Override
    public void flush() throws IOException {
        this.output.flush();
    }

    @Override
    public void write(byte[] data) throws IOException {
        this.output.write(data);
        // The array write and the offset write report their lengths to the connection state, but
        // the single-byte write does not.
        this.connection.notifySentBytes(data.length);
    }

    @Override
    public void write(byte[] data, int i, int i2) throws IOException {
        this.output.write(data, i, i2);
        this.connection.notifySentBytes(i2);
    }

    @Override
    public void write(int i) throws IOException {
        this.output.write(i);
    }
}
