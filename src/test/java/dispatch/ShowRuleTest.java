package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.notification.TestNotificationService;

/** The show rules a notification passes before it is shown: picture frequency, catalog gap and limit. */
@RunWith(RobolectricTestRunner.class)
public class ShowRuleTest {
    private static final String PKG = "com.example.client";
    private Application ctx;
    private TestNotificationService system;

    @Before
    public void setUp() {
        ctx = EngineStart.start();
        system = TestNotificationService.install();
        EngineStart.install(ctx, PKG);
        EngineStart.register(PKG);
    }

    private void arrive(long msgId, int extendStatus, MqttPublishPayload.NotificationInfo.Builder notice) throws Exception {
        notice.setTitle("t").setContent("c").setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP);
        EngineStart.arrive(ctx, msgId, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice.build().toByteArray())
                .setAppType(1).setExtendStatus(extendStatus).setFreqInterval(3600));
    }

    private boolean shown(int notifyId) {
        return system.posted.values().stream().anyMatch(n -> n.id == notifyId);
    }

    @Test
    public void pictureMessageWithinTheIntervalOrBesideTheLastIsNotShown() throws Exception {
        // 0x800: the message asks for the frequency check (interval 3600 s)
        arrive(5001L, 0x800, MqttPublishPayload.NotificationInfo.newBuilder().setNotifyId(51));
        assertTrue(EngineStart.await(() -> shown(51)));
        arrive(5002L, 0x800, MqttPublishPayload.NotificationInfo.newBuilder().setNotifyId(52));
        assertTrue(EngineStart.await(() -> !EngineStart.reports(ctx, 5002L).isEmpty()));
        assertEquals(Collections.singletonList("2328"), EngineStart.reports(ctx, 5002L));
        // 0x400: one that may not be shown while the last picture message still is
        arrive(5003L, 0x400, MqttPublishPayload.NotificationInfo.newBuilder().setNotifyId(53));
        assertTrue(EngineStart.await(() -> !EngineStart.reports(ctx, 5003L).isEmpty()));
        assertEquals(Collections.singletonList("2327"), EngineStart.reports(ctx, 5003L));
        assertTrue(!shown(52) && !shown(53));
    }

    @Test
    public void catalogMessageWithinTheGapOrBeyondTheCoexistLimitIsNotShown() throws Exception {
        MqttPublishPayload.CatalogInfo catalog = MqttPublishPayload.CatalogInfo.newBuilder().setCatalogGapTime(3600000)
                .addContents(MqttPublishPayload.CatalogContent.newBuilder().setText("item")).build();
        arrive(6001L, 0, MqttPublishPayload.NotificationInfo.newBuilder().setNotifyId(61).setCatalog(catalog));
        assertTrue(EngineStart.await(() -> shown(61)));
        arrive(6002L, 0, MqttPublishPayload.NotificationInfo.newBuilder().setNotifyId(62).setCatalog(catalog));
        assertTrue(EngineStart.await(() -> !EngineStart.reports(ctx, 6002L).isEmpty()));
        assertEquals(Collections.singletonList("2336"), EngineStart.reports(ctx, 6002L));
        // the server turns replacing off: a catalog beyond the message's coexist limit of 1 is not shown
        EngineStart.command(ctx, 6003L, "com.vivo.pushservice", 5, "{\"IOCMSC\":\"0\"}");
        arrive(6004L, 0, MqttPublishPayload.NotificationInfo.newBuilder().setNotifyId(64)
                .setCatalog(catalog.toBuilder().setCatalogMultipleShow(1)));
        assertTrue(EngineStart.await(() -> !EngineStart.reports(ctx, 6004L).isEmpty()));
        assertEquals(Collections.singletonList("2335"), EngineStart.reports(ctx, 6004L));
        assertTrue(!shown(62) && !shown(64));
    }
}
