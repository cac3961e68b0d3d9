package app.notification;

import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.ParceledListSlice;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test support: the system's notification service (hidden INotificationManager) that Robolectric
 * leaves answering defaults. It keeps the channels created for other packages, the notifications
 * enqueued for them (NotificationManager.notifyAsUser ends here, posted as the package named in
 * override_pkgname) and a per-package switch.
 */
public class TestNotificationService {
    /** One posted notification: the package it was posted as, its tag, id and user. */
    public static class Posted {
        public String pkg;
        public String tag;
        public int id;
        public int userId;
        public Notification notification;
    }

    /** The engine posts from several pool threads at once while a test reads this. */
    public final Map<String, Posted> posted = new java.util.concurrent.ConcurrentHashMap<>();
    public final Map<String, NotificationChannel> channels = new LinkedHashMap<>();
    public final Set<String> disabled = new HashSet<>();

    /** Installs the service behind NotificationManager and the app's NotificationManagerDelegate. */
    public static TestNotificationService install() {
        TestNotificationService s = new TestNotificationService();
        Object proxy = Proxy.newProxyInstance(INotificationManager.class.getClassLoader(),
                new Class<?>[] {INotificationManager.class}, (p, m, a) -> s.call(m.getName(), a, m.getReturnType()));
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", proxy);
        ReflectionHelpers.setField(NotificationManagerDelegate.getInstance(), "service", proxy);
        return s;
    }

    /**
     * Lets the Application start the engine as after setup (user_setup_complete, boot completed,
     * hosts on 127.0.0.1), with the push version that allows notifications, then installs the service.
     */
    public static TestNotificationService startEngine(android.app.Application application) {
        stubserver.LocalPushServer.pointApp();
        org.robolectric.Shadows.shadowOf(application).declareActionUnbindable("com.vivo.pem.PemService");
        org.robolectric.shadows.ShadowSystemProperties.override("persist.vivo.push.version", "4.0");
        org.robolectric.shadows.ShadowSystemProperties.override("sys.boot_completed", "1");
        android.provider.Settings.Secure.putInt(application.getContentResolver(), "user_setup_complete", 1);
        org.robolectric.Shadows.shadowOf(app.engine.CoreTaskScheduler.getHandler().getLooper())
                .idleFor(java.time.Duration.ofSeconds(6));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return install();
    }

    private static String key(Object pkg, Object tag, Object id) {
        return pkg + "|" + tag + "|" + id;
    }

    @SuppressWarnings("unchecked")
    private Object call(String name, Object[] a, Class<?> type) {
        switch (name) {
            case "areNotificationsEnabledForPackage":
                return !disabled.contains((String) a[0]);
            case "setNotificationsEnabledForPackage":
                if ((Boolean) a[2]) disabled.remove((String) a[0]); else disabled.add((String) a[0]);
                return null;
            case "createNotificationChannels":
            case "createNotificationChannelsForPackage":
                for (Object c : ((ParceledListSlice<?>) a[a.length - 1]).getList()) {
                    NotificationChannel ch = (NotificationChannel) c;
                    channels.put(a[0] + "|" + ch.getId(), ch);
                }
                return null;
            case "updateNotificationChannelForPackage":
                channels.put(a[0] + "|" + ((NotificationChannel) a[2]).getId(), (NotificationChannel) a[2]);
                return null;
            case "getNotificationChannel":
                return channels.get(a[2] + "|" + a[3]);
            case "getNotificationChannelForPackage":
                return channels.get(a[0] + "|" + a[2]);
            case "getNotificationChannelsForPackage": {
                List<NotificationChannel> list = new ArrayList<>();
                for (Map.Entry<String, NotificationChannel> e : channels.entrySet()) {
                    if (e.getKey().startsWith(a[0] + "|")) list.add(e.getValue());
                }
                return new ParceledListSlice<>(list);
            }
            case "enqueueNotificationWithTag": {
                Posted n = new Posted();
                n.notification = (Notification) a[4];
                // the system posts it as the package the push service names
                n.pkg = n.notification.extras.getString("override_pkgname", (String) a[0]);
                n.tag = (String) a[2];
                n.id = (Integer) a[3];
                n.userId = (Integer) a[5];
                posted.put(key(n.pkg, n.tag, n.id), n);
                return null;
            }
            case "cancelNotificationWithTag":
                posted.remove(key(a[0], a[2], a[3]));
                return null;
            default:
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == long.class) return 0L;
                return null;
        }
    }

    /** Installs a client app with a launcher activity (pkg + ".Main"). */
    public static void installApp(android.content.Context context, String pkg) {
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        filter.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Hands a notification message for pkg to MessageUtil.notifyMessage as dispatch does: stored
     * from its MQTT message, then made into the arrived command.
     */
    public static void push(android.content.Context context, String pkg, long msgId,
                            com.vivo.push.core.proto.MqttPublishPayload.NotificationInfo.Builder notification) throws Exception {
        push(context, pkg, msgId, 0, notification);
    }

    /** As above, with the message's extend status bits (e.g. 0x1000: its picture's hash is checked). */
    public static void push(android.content.Context context, String pkg, long msgId, int extendStatus,
                            com.vivo.push.core.proto.MqttPublishPayload.NotificationInfo.Builder notification) throws Exception {
        com.vivo.push.core.proto.MqttPublishPayload.MessageInfo info = com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.newBuilder()
                .setPackageName(pkg).setAppId(1).setAppType(1).setExtendStatus(extendStatus)
                .setMessageType(com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType.NOTIFICATION)
                .setTimeOut(86400000L).setPushMessage(com.google.protobuf.ByteString.copyFrom(notification.build().toByteArray())).build();
        mqtt.ArrivedMessage message = new mqtt.ArrivedMessage();
        message.setData(info.toByteArray());
        message.setMessageId(msgId);
        message.setUserId(0);
        app.push.command.OnNotifyArrivedCommand command = app.push.command.CommandCreater.createNotifyArrivedSendCommand(
                new com.vivo.push.docking.ArrivedMessageStore(context).createMessage("client", "app/1", message));
        app.platform.MessageUtil.notifyMessage(context, pkg, command);
    }

    /** Lets the engine's threads run until the condition holds (at most 20 s). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    public Posted find(String pkg, int id) {
        for (Posted n : posted.values()) {
            if (n.pkg.equals(pkg) && n.id == id) return n;
        }
        return null;
    }
}
