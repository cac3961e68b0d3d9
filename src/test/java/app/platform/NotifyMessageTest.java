package app.platform;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore.StoredMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.util.MessageIdentity;
import app.callback.MessageStatusListener;
import app.notification.TestNotificationService;
import app.push.ListenerRegistry;

/** A pushed notification message, from MessageUtil.notifyMessage to the posted notification. */
@RunWith(RobolectricTestRunner.class)
public class NotifyMessageTest {

    private static MqttPublishPayload.NotificationInfo.Builder notice(String title, String text, int notifyId) {
        return MqttPublishPayload.NotificationInfo.newBuilder().setTitle(title).setContent(text)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP).setNotifyId(notifyId);
    }

    @Test
    public void pushedNotificationsArePostedForEachClientAppUnlessItsSwitchIsOff() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        List<Integer> intercepted = new CopyOnWriteArrayList<>();
        ListenerRegistry.getInstance().getMessageStatusCache().register(new MessageStatusListener() {
            public void onMessageShow(StoredMessage message) { }
            public void onMessageDispatchSuccess(StoredMessage message) { }
            public void onMessageDelayed(StoredMessage message, int delayTime) { }
            public void onMessageIntercepted(StoredMessage message, int type) { intercepted.add(type); }
            public void onMessageClear(MessageIdentity identity) { }
        });
        installApp(ctx, "com.example.a");
        installApp(ctx, "com.example.b");
        installApp(ctx, "com.example.c");
        system.disabled.add("com.example.c");
        push(ctx, "com.example.a", 1001L, notice("Hello", "World", 77));
        // b's icon cannot load (nothing listens on port 1): it is shown without it
        push(ctx, "com.example.b", 1002L, notice("Second", "App", 78).setIconUrl("http://127.0.0.1:1/icon.png"));
        await(() -> system.find("com.example.a", 77) != null && system.find("com.example.b", 78) != null);
        push(ctx, "com.example.c", 1003L, notice("Off", "Off", 79));
        await(() -> intercepted.size() == 1);

        Notification a = system.find("com.example.a", 77).notification;
        assertEquals("VPushChannel_0", a.getChannelId());
        assertNotNull(system.channels.get("com.example.a|VPushChannel_0"));
        assertEquals("Hello", a.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", a.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(a.contentIntent);
        Notification b = system.find("com.example.b", 78).notification;
        assertEquals("Second", b.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(system.find("com.example.c", 79));
        assertEquals(Arrays.asList(2200), intercepted);
    }
}
