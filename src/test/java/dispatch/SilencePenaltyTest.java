package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.notification.TestNotificationService;

/** Channel silence penalty: a silenced message on a listed channel type lowers the app's channel, an unsilenced one restores it. */
@RunWith(RobolectricTestRunner.class)
public class SilencePenaltyTest {
    private static final String PKG = "com.example.client";

    private static void arrive(Application ctx, long msgId, int notifyId, int extendStatus) throws Exception {
        byte[] notice = MqttPublishPayload.NotificationInfo.newBuilder().setTitle("t").setContent("c").setNotifyId(notifyId)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP).build().toByteArray();
        // channel type 1 is on the server's default silence list ("1,2")
        EngineStart.arrive(ctx, msgId, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice)
                .setAppType(1).setMessageChannel(1).setExtendStatus(extendStatus));
    }

    @Test
    public void silencedMessageLowersTheChannelAndTheNextUnsilencedOneRestoresIt() throws Exception {
        Application ctx = EngineStart.start();
        TestNotificationService system = TestNotificationService.install();
        EngineStart.install(ctx, PKG);
        EngineStart.register(PKG);
        arrive(ctx, 7001L, 71, 0);
        assertTrue(EngineStart.await(() -> system.find(PKG, 71) != null));
        NotificationChannel channel = system.channels.get(PKG + "|VPushChannel_1");
        int original = channel.getImportance();
        assertTrue(original > 2);

        // 0x8000000: the message silences its channel
        arrive(ctx, 7002L, 72, 0x8000000);
        assertTrue(EngineStart.await(() -> system.channels.get(PKG + "|VPushChannel_1").getImportance() == 2));

        arrive(ctx, 7003L, 73, 0);
        assertTrue(EngineStart.await(() -> system.channels.get(PKG + "|VPushChannel_1").getImportance() == original));
    }
}
