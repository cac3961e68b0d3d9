package app.clientlog;

import android.app.Application;

import com.google.protobuf.ByteString;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MqttPushConnection;

import mqtt.ArrivedMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/**
 * The server's inner commands 14 (client key log) and 9 (a message's dispatch trace) upload to
 * /traceLog with the command message's id.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientKeyLogUploadTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private void innerCommand(long msgId, int code, String content) throws Exception {
        MqttPublishPayload.CustomInfo command = MqttPublishPayload.CustomInfo.newBuilder()
                .setCode(code).setContent(ByteString.copyFromUtf8(content)).build();
        MqttPublishPayload.MessageInfo info = MqttPublishPayload.MessageInfo.newBuilder()
                .setMessageType(MqttPublishPayload.MessageInfo.MessageType.INNERPENETRATE)
                .setTimeOut(86400000L).setPushMessage(command.toByteString()).build();
        ArrivedMessage message = new ArrivedMessage();
        message.setMessageId(msgId);
        message.setUserId(0);
        message.setQos(1);
        message.setPayload(info.toByteArray());
        Application app = RuntimeEnvironment.getApplication();
        MqttPushConnection.getInstance(app).messageArrived("inner", message);
    }

    private boolean uploaded(String... parts) {
        return server.state.httpLog.stream().anyMatch(l -> {
            if (!l.startsWith("/traceLog")) {
                return false;
            }
            for (String part : parts) {
                if (!l.contains(part)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void keyLogAndTraceCommandsUpload() throws Exception {
        server.registerAndConnect();
        innerCommand(9001L, 14, "");
        LocalPushServer.await(() -> uploaded("msgId=9001", "type=2", "deviceInfo"), 8000);

        innerCommand(9002L, 9, "9001");
        LocalPushServer.await(() -> uploaded("msgId=9001", "type=4", "msgTrace"), 8000);
    }
}
