package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.notification.TestNotificationService;

/** Messages handed in as the long connection receives them, through the node chain to dispatch. */
@RunWith(RobolectricTestRunner.class)
public class ArrivedMessageDispatchTest {
    private static final String PKG = "com.example.client";
    private Application ctx;
    private TestNotificationService system;
    private final byte[] notice = MqttPublishPayload.NotificationInfo.newBuilder().setTitle("t").setContent("c")
            .setNotifyId(7).setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP).build().toByteArray();

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ctx = EngineStart.start();
        system = TestNotificationService.install();
        EngineStart.install(ctx, PKG);
    }

    @Test
    public void notificationPassingTheChecksIsShown() throws Exception {
        EngineStart.register(PKG);
        EngineStart.arrive(ctx, 2001L, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice).setAppType(1));
        // Posted for the client app (as itself, or by the service on its behalf).
        assertTrue(EngineStart.await(() -> system.posted.values().stream().anyMatch(n -> n.id == 7
                && (PKG.equals(n.pkg) || PKG.equals(n.notification.extras.getString("override_pkgname"))))));
        assertEquals(Collections.singletonList("6"), EngineStart.reports(ctx, 2001L));
    }

    @Test
    public void notificationFailingACheckEndsWithItsCodeAndIsNotShown() throws Exception {
        // Not registered.
        EngineStart.install(ctx, "com.example.unregistered");
        EngineStart.arrive(ctx, 2002L, EngineStart.info("com.example.unregistered", MessageType.CUSTOMNOTIFICATION, notice).setAppType(1));
        EngineStart.register(PKG);
        // Time to live over.
        EngineStart.arrive(ctx, 2003L, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice).setAppType(1).setClearTime(1000L));
        // Notifications switched off for the app.
        system.disabled.add(PKG);
        EngineStart.arrive(ctx, 2004L, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice).setAppType(1));
        System.out.println("PROBE posted " + system.posted.keySet());
        assertEquals(Collections.singletonList("2107"), EngineStart.reports(ctx, 2002L));
        assertEquals(Collections.singletonList("2319"), EngineStart.reports(ctx, 2003L));
        assertEquals(Collections.singletonList("2200"), EngineStart.reports(ctx, 2004L));
        assertTrue(system.posted.isEmpty());
    }

    @Test
    public void passThroughAndSystemNotificationAreSentToTheClientApp() throws Exception {
        EngineStart.register(PKG);
        EngineStart.arrive(ctx, 2005L, EngineStart.info(PKG, MessageType.PENETRATE, "hello".getBytes()));
        EngineStart.arrive(ctx, 2006L, EngineStart.info(PKG, MessageType.NOTIFICATION, notice));
        Intent message = null;
        Intent arrived = null;
        for (Intent i : shadowOf(ctx).getAllStartedServices()) {
            if (PKG.equals(i.getPackage()) && "com.vivo.pushclient.action.RECEIVE".equals(i.getAction())) {
                if (i.getIntExtra("command", -1) == 4) message = i;
                if (i.getIntExtra("command", -1) == 6) arrived = i;
            }
        }
        // OnMessageCommand with the pass-through content, OnNotifyArrivedCommand for the notice.
        assertEquals("hello", message.getStringExtra("content"));
        assertEquals(2006L, Long.parseLong(String.valueOf(arrived.getExtras().get("notify_id"))));
    }

    @Test
    public void serverCommandsSaveConfigAndTakeAnIp() throws Exception {
        EngineStart.command(ctx, 2007L, "com.vivo.pushservice", 5, "{\"probeKey\":\"v1\"}");
        assertEquals("v1", ServerConfigManagerImpl.getInstance(ctx).getValueByKey("probeKey"));
        EngineStart.command(ctx, 2008L, "com.vivo.pushservice", 8, "{\"action\":1,\"info\":{\"ip\":{\"ip\":\"127.0.0.1\",\"port\":4567}}}");
        assertEquals(Collections.singletonList("tcp://127.0.0.1:4567"),
                app.push.settings.IpsCacheManager.getInstance(ctx).getIpList());
        // Clear caches: the kept subscriptions go.
        app.push.settings.ClientSubscribeManager.getInstance(ctx).addSubscription(new app.model.SubscribeItem("key", PKG, "123", 6800, "1.0", 0));
        assertTrue(app.push.settings.ClientSubscribeManager.getInstance(ctx).hasSubscriptions());
        EngineStart.command(ctx, 2009L, "com.vivo.pushservice", 1, "");
        assertTrue(!app.push.settings.ClientSubscribeManager.getInstance(ctx).hasSubscriptions());
    }

    @Test
    public void aNotificationAlreadyShownIsFilteredAsDuplicate() throws Exception {
        String pkg = "com.example.dedup";
        EngineStart.install(ctx, pkg);
        EngineStart.register(pkg);
        byte[] same = MqttPublishPayload.NotificationInfo.newBuilder().setTitle("same").setContent("text")
                .setNotifyId(9).setDeduplicateDisplay(true).build().toByteArray();
        EngineStart.arrive(ctx, 3001L, EngineStart.info(pkg, MessageType.NOTIFICATION, same));
        // The client's show report records the message in the filter.
        dedup.PushSameMsgFilter.getInstance().recordMessage(
                com.vivo.push.docking.MqttPushConnection.getInstance(ctx).getMessageCache().getMessage("3001", 0));
        shadowOf(ctx).clearStartedServices();
        EngineStart.arrive(ctx, 3002L, EngineStart.info(pkg, MessageType.NOTIFICATION, same));
        assertEquals(Collections.singletonList("2146"), EngineStart.reports(ctx, 3002L));
        for (Intent i : shadowOf(ctx).getAllStartedServices()) {
            assertTrue(!pkg.equals(i.getPackage()));
        }
    }

    @Test
    public void recallCommandRemovesAShownNotification() throws Exception {
        EngineStart.register(PKG);
        byte[] shown = MqttPublishPayload.NotificationInfo.newBuilder().setTitle("t").setContent("c").setNotifyId(11)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP).build().toByteArray();
        EngineStart.arrive(ctx, 4001L, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, shown).setAppType(1));
        assertTrue(EngineStart.await(() -> system.posted.values().stream().anyMatch(n -> n.id == 11)));
        // The recall names the app it is for as the command's package.
        EngineStart.command(ctx, 4002L, PKG, 6, "{\"messageID\":4001,\"appPkg\":\"" + PKG + "\",\"revokeType\":1}");
        assertTrue(EngineStart.await(() -> system.posted.values().stream().noneMatch(n -> n.id == 11)));
    }

    @Test
    public void badgePassThroughSetsTheAppsLauncherBadge() throws Exception {
        EngineStart.register(PKG);
        EngineStart.arrive(ctx, 6001L, EngineStart.info(PKG, MessageType.BADGE_PENETRATE, new byte[0])
                .setBadge(MqttPublishPayload.Badge.newBuilder().setType(1).setCount(3)));
        java.util.Map<String, Integer> badges = org.robolectric.util.ReflectionHelpers.getStaticField(app.badge.AppBadgeUtils.class, "BADGES");
        assertEquals(Integer.valueOf(3), badges.get("0/" + PKG + "/vpush_penetrate"));
    }

    @Test
    public void activateAppMessageIsShownForThePreinstalledApp() throws Exception {
        EngineStart.register(PKG);
        EngineStart.arrive(ctx, 6002L, EngineStart.info(PKG, MessageType.ACTIVATE_APP, notice).setAppType(1));
        assertTrue(EngineStart.await(() -> system.posted.values().stream().anyMatch(n -> n.id == 7)));
        assertEquals(Collections.singletonList("6"), EngineStart.reports(ctx, 6002L));
    }

    @Test
    public void passThroughIsRefusedOverItsPerMessageSendLimit() throws Exception {
        EngineStart.register(PKG);
        EngineStart.arrive(ctx, 7001L, EngineStart.info(PKG, MessageType.PENETRATE, "once".getBytes()));
        // The same message handed on again (as a replay would) is over its per-message limit.
        mqtt.ArrivedMessage again = new mqtt.ArrivedMessage();
        again.setMessageId(7001L);
        again.setPayload(EngineStart.info(PKG, MessageType.PENETRATE, "once".getBytes()).build().toByteArray());
        com.vivo.push.restructure.dispatcher.monitor.CoreMessageNodeManager.getInstance().dispatchDelayed(
                com.vivo.push.docking.MqttPushConnection.getInstance(ctx).getMessageCache().buildMessage("app/123", "client", again));
        EngineStart.settle();
        assertEquals(Collections.singletonList("2178"), EngineStart.reports(ctx, 7001L));
        long sent = shadowOf(ctx).getAllStartedServices().stream().filter(i -> PKG.equals(i.getPackage())).count();
        assertEquals(1, sent);
    }

    @Test
    public void aMessageOutOfItsValidityPeriodIsStoppedBeforeDispatch() throws Exception {
        EngineStart.register(PKG);
        mqtt.ArrivedMessage late = new mqtt.ArrivedMessage();
        late.setMessageId(8001L);
        late.setPayload(EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice).setAppType(1).setTimeOut(10L)
                .build().toByteArray());
        com.vivo.push.docking.MessageStore.StoredMessage stored =
                com.vivo.push.docking.MqttPushConnection.getInstance(ctx).getMessageCache().buildMessage("app/123", "client", late);
        // Its 10 ms of validity pass (the store stamps messages with the wall clock).
        Thread.sleep(30);
        com.vivo.push.restructure.dispatcher.monitor.CoreMessageNodeManager.getInstance().dispatch(stored);
        EngineStart.settle();
        assertEquals(Collections.singletonList("2144"), EngineStart.reports(ctx, 8001L));
        assertTrue(system.posted.isEmpty());
    }

    @Test
    public void heldControlNotificationsAreEachCheckedWhenTheAppComesUp() throws Exception {
        EngineStart.register(PKG);
        push.notify.OpenControlNotifyController held = push.notify.OpenControlNotifyController.getInstance(ctx);
        // Two notifications held while the app is not running: the first valid for 1 s only.
        for (long id : new long[]{9001L, 9002L}) {
            mqtt.ArrivedMessage m = new mqtt.ArrivedMessage();
            m.setMessageId(id);
            m.setPayload(EngineStart.info(PKG, MessageType.CONTROLNOTIFICATION, MqttPublishPayload.NotificationInfo.newBuilder()
                    .setTitle("t").setContent("c").setNotifyId((int) id).setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP)
                    .build().toByteArray()).setAppType(1).setTimeOut(id == 9001L ? 1000L : 86400000L).build().toByteArray());
            com.vivo.push.docking.MessageStore.StoredMessage stored =
                    com.vivo.push.docking.MqttPushConnection.getInstance(ctx).getMessageCache().buildMessage("app/123", "client", m);
            app.push.command.OnNotifyArrivedCommand command = app.push.command.CommandCreater.createNotifyArrivedSendCommand(stored);
            command.setArriveTime(stored.getTimeStamp());
            assertTrue(!held.onArrivedMsg(ctx, PKG, command));
        }
        Thread.sleep(1100);
        held.onPackageActive(PKG, 0);
        // The expired one is dropped, the other is still shown.
        assertTrue(EngineStart.await(() -> system.posted.values().stream().anyMatch(n -> n.id == 9002)));
        assertTrue(system.posted.values().stream().noneMatch(n -> n.id == 9001));
    }
}
