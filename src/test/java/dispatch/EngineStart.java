package dispatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.google.protobuf.ByteString;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MqttPushConnection;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import app.engine.CoreTaskScheduler;
import app.util2.ThreadPools;
import mqtt.ArrivedMessage;
import stubserver.LocalPushServer;

/** Test helper: starts the engine as the phone would and hands messages in as the connection does. */
final class EngineStart {
    private EngineStart() {
    }

    static Application start() {
        Application ctx = RuntimeEnvironment.getApplication();
        LocalPushServer.pointApp();
        // No PEM service on this device: its bind fails as on a phone without it.
        shadowOf(ctx).declareActionUnbindable("com.vivo.pem.PemService");
        Settings.Secure.putInt(ctx.getContentResolver(), "user_setup_complete", 1);
        Settings.System.putInt(ctx.getContentResolver(), "service_explain_agree", 1);
        ShadowSystemProperties.override("sys.boot_completed", "1");
        ShadowSystemProperties.override("persist.vivo.push.version", "4.0");
        shadowOf(CoreTaskScheduler.getHandler().getLooper()).idleFor(Duration.ofSeconds(6));
        ShadowLooper.idleMainLooper();
        // An encrypted-storage device whose user has unlocked it (read at the first dispatch).
        ShadowSystemProperties.override("ro.crypto.type", "file");
        return ctx;
    }

    /** Installs a client app with a launcher activity, as the phone's package manager holds it. */
    static void install(Application ctx, String pkg) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = 10123;
        // An open client: the push SDK with the app id it registered under.
        info.applicationInfo.metaData = new android.os.Bundle();
        info.applicationInfo.metaData.putString("com.vivo.push.app_id", "123");
        info.applicationInfo.metaData.putInt("sdk_version", 6800);
        shadowOf(ctx.getPackageManager()).installPackage(info);
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        filter.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
        // The push SDK's receiver that takes the service's commands.
        android.content.ComponentName receiver = new android.content.ComponentName(pkg, pkg + ".PushReceiver");
        shadowOf(ctx.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(ctx.getPackageManager()).addIntentFilterForReceiver(receiver,
                new android.content.IntentFilter("com.vivo.pushclient.action.RECEIVE"));
        // The system announces the install, as on the phone.
        ctx.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED,
                android.net.Uri.parse("package:" + pkg)).putExtra(android.content.Intent.EXTRA_UID, 10123));
        ShadowLooper.idleMainLooper();
    }

    /** The result codes the dispatch callback reported (command 2013) for one message. */
    static java.util.List<String> reports(Application ctx, long msgId) {
        java.util.List<String> codes = new java.util.ArrayList<>();
        for (android.content.Intent i : shadowOf(ctx).getAllStartedServices()) {
            if (i.getIntExtra("command", -1) == 2013 && String.valueOf(i.getExtras().get("params")).contains("messageID=" + msgId + ",")) {
                codes.add(String.valueOf(i.getExtras().get("report_type")));
            }
        }
        return codes;
    }

    /** Records the app's subscription as a successful registration leaves it in the backup store. */
    static void register(String pkg) {
        app.model.SubscribeItem item = new app.model.SubscribeItem("key", pkg, "123", 6800, "1.0", 0);
        item.setRegId("reg-" + pkg);
        item.setSubStatus("3");
        app.backup.BackupManager.getInstance().addOrUpdateBackupApp(item);
    }

    static MqttPublishPayload.MessageInfo.Builder info(String pkg, MqttPublishPayload.MessageInfo.MessageType type, byte[] body) {
        return MqttPublishPayload.MessageInfo.newBuilder().setPackageName(pkg).setAppId(123)
                .setMessageType(type).setTimeOut(86400000L).setPushMessage(ByteString.copyFrom(body));
    }

    /** A server command (INNERPENETRATE) with its code and content, handed in as arrive does. */
    static void command(Application ctx, long msgId, String pkg, int code, String content) throws InterruptedException {
        MqttPublishPayload.CustomInfo info = MqttPublishPayload.CustomInfo.newBuilder().setCode(code)
                .setContent(ByteString.copyFromUtf8(content)).build();
        arrive(ctx, msgId, info(pkg, MqttPublishPayload.MessageInfo.MessageType.INNERPENETRATE, info.toByteArray()));
    }

    /** Hands a PUBLISH to the connection as its receiver does, then waits for dispatch to settle. */
    static int arrive(Application ctx, long msgId, MqttPublishPayload.MessageInfo.Builder info) throws InterruptedException {
        ArrivedMessage m = new ArrivedMessage();
        m.setMessageId(msgId);
        m.setUserId(0);
        m.setQos(1);
        m.setPayload(info.build().toByteArray());
        int rc = MqttPushConnection.getInstance(ctx).messageArrived("app/123", m);
        settle();
        return rc;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(2);
            ThreadPools.runOnMsgDispatchThread(done::countDown);
            ThreadPools.runOnLongLinkThread(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            // The notification side hands on through its own threads.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets the engine's threads run until the condition holds (at most 5 s). */
    static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }
}
