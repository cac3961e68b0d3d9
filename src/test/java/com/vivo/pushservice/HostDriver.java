package com.vivo.pushservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.push.sdk.service.PushClickService;
import com.vivo.push.sdk.service.PushService;
import com.vivo.pushservice.core.external.PushEngineService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.config.DeviceUtils;
import app.engine.CoreTaskScheduler;
import app.engine.PushEngineCoreManager;
import app.notification.TestNotificationService;
import stubserver.LocalPushServer;

/**
 * The README's start command: the phone's part around the app (not a test, it asserts nothing).
 * It runs the stand-in server, gives agreement, boots, lets a client app register, has the server
 * push a notification, taps it, sends SystemUI's click message, and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class HostDriver {
    private static final String CLIENT = "com.example.client";
    @Rule
    public final LocalPushServer server = new LocalPushServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> toApps = new ArrayList<>();

    @Test
    public void run() throws Exception {
        ShadowSystemProperties.override("persist.vivo.push.version", "4.0");
        LocalPushServer.bootEngine();
        // Storage is file-encrypted and the user has unlocked it (read when messages arrive).
        ShadowSystemProperties.override("ro.crypto.type", "file");
        step("user agrees, phone boots", () -> {
            app.getContentResolver().notifyChange(DeviceUtils.getAgreementUri(), null);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            return PushEngineCoreManager.getInstance().isReady();
        });
        TestNotificationService system = TestNotificationService.install();
        PackageInfo info = new PackageInfo();
        info.packageName = CLIENT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CLIENT;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.vivo.push.app_id", "1001");
        info.applicationInfo.metaData.putString("com.vivo.push.api_key", "key-1001");
        info.applicationInfo.metaData.putInt("sdk_version", 6800);
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(CLIENT, CLIENT + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ComponentName receiver = new ComponentName(CLIENT, "com.vivo.push.sdk.PushMessageReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.vivo.pushclient.action.RECEIVE"));
        step("app registers and connects to the push server", () -> server.mqttSaw("CONNACK"));
        Intent register = new Intent().setPackage(app.getPackageName()).putExtra("command", 2002)
                .putExtra("client_pkgname", CLIENT).putExtra("req_id", "r1");
        Robolectric.buildService(PushService.class, register).create().startCommand(0, 1);
        boolean on = step(CLIENT + " registers", () -> server.mqttSaw("app/1001"));
        if (on) {
            server.mqtt.publish("all", CLIENT, "Hello", "From the stand-in server");
            on = step("pushed notification posted", () -> !system.posted.isEmpty());
        }
        TestNotificationService.Posted pushed = null;
        for (TestNotificationService.Posted n : system.posted.values()) {
            if ((n.notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0) pushed = n;
        }
        if (on && pushed != null) {
            // the user taps the pushed message: the phone sends its content intent, if it has one
            if (pushed.notification.contentIntent != null) pushed.notification.contentIntent.send();
            Intent[] opened = new Intent[1];
            if (step("notification tapped", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null)) {
                System.out.println("[host] the tap started " + opened[0] + " " + opened[0].getExtras());
            }
            // SystemUI tells the app that the message was clicked
            Messenger systemUi = new Messenger(Robolectric.buildService(PushEngineService.class).create().get().onBind(new Intent()));
            long pushId = pushed.notification.extras.getLong("pushId");
            Bundle clicked = new Bundle();
            clicked.putString("app", pushed.pkg);
            clicked.putLong("pushId", pushId);
            clicked.putInt("notify_id", pushed.id);
            systemUi.send(Message.obtain(null, 12, clicked));
            // the click's own report is a msg_evt frame of event type 8 (the display's is type 1)
            String report = "msg_evt/" + pushId + " event type 8";
            if (step("SystemUI message sent", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the report's delayed send falls due
                return server.mqttSaw(report);
            })) {
                System.out.println("[host] the app reported the click to the server: " + report);
            }
        }

        for (TestNotificationService.Posted n : system.posted.values()) {
            System.out.println("[host] notification posted as " + n.pkg + " #" + n.id + ": " + n.notification);
        }
        for (Intent i : toApps) {
            System.out.println("[host] sent to " + i.getComponent() + " command=" + i.getIntExtra("command", -1));
        }
        server.state.httpLog.forEach(s -> System.out.println("[host] http " + s));
        server.state.mqttLog.forEach(s -> System.out.println("[host] mqtt " + s));
    }

    /** Runs the app's loopers and what it started until done holds; prints where it stopped otherwise. */
    private boolean step(String name, Callable<Boolean> done) throws Exception {
        try {
            LocalPushServer.await(() -> {
                shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                    String own = i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())
                            ? i.getComponent().getClassName() : null;
                    if (PushService.class.getName().equals(own)) {
                        Robolectric.buildService(PushService.class, i).create().startCommand(0, 1);
                    } else if (PushClickService.class.getName().equals(own)) {
                        Robolectric.buildService(PushClickService.class, i).create().startCommand(0, 1);
                    } else if (!app.getPackageName().equals(i.getPackage())) {
                        toApps.add(i);
                    }
                }
                return done.call();
            }, 20000);
            System.out.println("[host] " + name);
            return true;
        } catch (AssertionError e) {
            System.out.println("[host] stopped at: " + name);
            return false;
        }
    }
}
