package mqtt;

import java.io.IOException;

/**
 * UNSUBACK (type 11): the 8-byte id of the UNSUBSCRIBE it answers, then the protobuf result
 * payload.
 */
public class MqttAckMessage extends MqttAckResponse {
    public MqttAckMessage(byte info, byte[] data) throws IOException {
        super(info, data);
    }
}
