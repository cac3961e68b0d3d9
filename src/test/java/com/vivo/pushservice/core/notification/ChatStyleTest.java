package com.vivo.pushservice.core.notification;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;

import com.vivo.push.core.proto.MqttPublishPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import app.notification.TestNotificationService;

/** A chat message on a device whose OS and ROM versions support the chat style. */
@RunWith(RobolectricTestRunner.class)
public class ChatStyleTest {

    @Test
    public void chatMessageIsPostedAsAMessagingStyleConversation() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        // the device: OS 16 and ROM 16, read by DeviceFlags.isBelowOs16 and DeviceUtils.getRomVersion
        ShadowSystemProperties.override("ro.vivo.os.version", "16.0");
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_16.0");
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        installApp(ctx, "com.example.a");
        push(ctx, "com.example.a", 5001L, MqttPublishPayload.NotificationInfo.newBuilder()
                .setTitle("Chat").setContent("See you at six").setNotifyId(201)
                .setPersonName("Ann").setDisplayStyle(0x40000 | 0x80000)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP));
        await(() -> system.find("com.example.a", 201) != null);
        Notification chat = system.find("com.example.a", 201).notification;
        assertEquals(Notification.MessagingStyle.class.getName(), chat.extras.getString(Notification.EXTRA_TEMPLATE));
        Notification.MessagingStyle style = (Notification.MessagingStyle)
                Notification.Builder.recoverBuilder(ctx, chat).getStyle();
        assertEquals("Ann", style.getUser().getName().toString());
        assertEquals("See you at six", style.getMessages().get(0).getText().toString());
        assertEquals(true, style.isGroupConversation());
    }
}
