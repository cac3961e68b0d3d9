package dispatch;

import android.app.Application;

import com.google.protobuf.ByteString;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.notification.TestNotificationService;
import stubserver.LocalPushServer;

/** Server command 19: the server switches one app's notifications off. */
@RunWith(RobolectricTestRunner.class)
public class DisableNotificationsCommandTest {
    private static final String PKG = "com.example.client";

    @Test
    public void commandSwitchesTheAppsNotificationsOff() throws Exception {
        // The system's notification service is in place before the engine starts and looks it up.
        TestNotificationService system = TestNotificationService.install();
        Application ctx = EngineStart.start();
        EngineStart.install(ctx, PKG);
        MqttPublishPayload.CustomInfo info = MqttPublishPayload.CustomInfo.newBuilder().setCode(19)
                .setContent(ByteString.copyFromUtf8("{\"pkg\":\"" + PKG + "\"}")).build();
        EngineStart.arrive(ctx, 9401L, EngineStart.info("com.vivo.pushservice", MessageType.INNERPENETRATE, info.toByteArray()));
        LocalPushServer.await(() -> system.disabled.contains(PKG), 20000);
    }
}
