package com.vivo.pushservice.core.notification;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.sdk.service.PushClickService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import app.flowanalysis.FlowAnalysisManager;
import app.notification.TestNotificationService;

/**
 * The styles, group and buttons of a posted notification, a picture's bytes in the app's flow data, and a
 * button's click. Kept as one test: the engine's singletons outlive a test, and a second test here
 * loses the flow row.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationStyleTest {

    private static MqttPublishPayload.GuideButton.Builder button(String name) {
        return MqttPublishPayload.GuideButton.newBuilder().setName(name)
                .setSkipType(MqttPublishPayload.SkipType.OPENAPP);
    }

    /** On Wi-Fi, starts a local server that answers every path with a 64x32 PNG, written into png. */
    static HttpServer servePicture(Context ctx, ByteArrayOutputStream png) throws java.io.IOException {
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        return server;
    }

    @Test
    public void bigTextBigPictureAndUpToThreeButtonsThatOpenTheApp() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        installApp(ctx, "com.example.a");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        HttpServer server = servePicture(ctx, png);
        try {
            push(ctx, "com.example.a", 4001L, MqttPublishPayload.NotificationInfo.newBuilder()
                    .setTitle("Text").setContent("A long text").setNotifyId(101)
                    .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP)
                    .addGuideButton(button("One")).addGuideButton(button("Two")).addGuideButton(button("Three")));
            push(ctx, "com.example.a", 4002L, MqttPublishPayload.NotificationInfo.newBuilder()
                    .setTitle("Picture").setContent("With a picture").setNotifyId(102)
                    .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP)
                    .setCoverUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png"));
            push(ctx, "com.example.a", 4003L, MqttPublishPayload.NotificationInfo.newBuilder()
                    .setTitle("Four").setContent("buttons").setNotifyId(103)
                    .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP)
                    .addGuideButton(button("1")).addGuideButton(button("2")).addGuideButton(button("3")).addGuideButton(button("4")));
            await(() -> system.find("com.example.a", 101) != null && system.find("com.example.a", 102) != null
                    && system.find("com.example.a", 103) != null);
        } finally {
            server.stop(0);
        }
        Notification text = system.find("com.example.a", 101).notification;
        assertEquals(Notification.BigTextStyle.class.getName(), text.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(3, text.actions.length);
        assertEquals("Two", text.actions[1].title.toString());
        Notification picture = system.find("com.example.a", 102).notification;
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
        // its bytes are counted in the app's flow row for the network (Wi-Fi is "1")
        await(() -> {
            try (Cursor c = FlowAnalysisManager.getInstance().queryFlow(new String[]{"databytes"},
                    "pkg=? AND networktype=?", new String[]{"com.example.a", "1"}, null)) {
                return c != null && c.moveToFirst() && c.getLong(0) == png.size();
            }
        });
        // more than three buttons: none is added
        assertNull(system.find("com.example.a", 103).notification.actions);

        Intent click = shadowOf(text.actions[0].actionIntent).getSavedIntent();
        assertEquals(1, click.getIntExtra("btn_jump", 0));
        Robolectric.buildService(PushClickService.class, click).create().startCommand(0, 1);
        await(() -> shadowOf(ctx).peekNextStartedActivity() != null);
        assertEquals("com.example.a.Main", shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());

        // shown in the message box only, with no group of its own: folded into the less-important group
        push(ctx, "com.example.a", 4004L, MqttPublishPayload.NotificationInfo.newBuilder()
                .setTitle("Box").setContent("Message box only").setNotifyId(104).setDisplayStyle(2)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP));
        await(() -> system.find("com.example.a", 104) != null);
        assertEquals("com.vivo.pushservice.notification.lessimportant", system.find("com.example.a", 104).notification.getGroup());

        // a first button that borrows the content of button 1, itself: it gets none, and all is shown
        push(ctx, "com.example.a", 4005L, MqttPublishPayload.NotificationInfo.newBuilder()
                .setTitle("Index").setContent("Borrows its own").setNotifyId(105)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP)
                .addGuideButton(button("One").setContentIndex(1)).addGuideButton(button("Two")));
        await(() -> system.find("com.example.a", 105) != null);
        assertEquals(2, system.find("com.example.a", 105).notification.actions.length);
    }
}
