package push.fakenotice;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.sdk.service.PushClickService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notification.TestNotificationService;

/** The click on a notification of an app without the push SDK. */
@RunWith(RobolectricTestRunner.class)
public class FakeNoticeClickTest {

    @Test
    public void clickGoesThroughPushClickServiceAndOpensTheApp() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        installApp(ctx, "com.example.a");
        push(ctx, "com.example.a", 2001L, MqttPublishPayload.NotificationInfo.newBuilder()
                .setTitle("Hello").setContent("World")
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP).setNotifyId(87));
        await(() -> system.find("com.example.a", 87) != null);
        PendingIntent click = system.find("com.example.a", 87).notification.contentIntent;
        assertTrue(shadowOf(click).isServiceIntent());
        Intent intent = shadowOf(click).getSavedIntent();
        assertEquals(PushClickService.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildService(PushClickService.class, intent).create().startCommand(0, 1);
        await(() -> shadowOf(ctx).peekNextStartedActivity() != null);
        Intent opened = shadowOf(ctx).getNextStartedActivity();
        assertEquals("com.example.a.Main", opened.getComponent().getClassName());
        assertEquals(2001L, opened.getLongExtra("vivo_push_messageId", -1));
    }
}
