package com.vivo.push.sdk.service;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.LocalPushServer;

/** A client's acknowledgement (5) is taken only through PushClickService. */
@RunWith(RobolectricTestRunner.class)
public class ClientAckCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();
    private final Application app = apps.app;

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
    }

    private static boolean ackReported(String msgId) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MsgArriveTask")) {
            if (item.msg.contains("msgId=" + msgId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void clientAckIsTakenOnlyThroughPushClickService() throws Exception {
        apps.install("com.example.acker", "1004", 0);
        Intent ack = new Intent().setPackage(app.getPackageName())
                .putExtra("command", 5).putExtra("client_pkgname", "com.example.acker")
                .putExtra("message_id", "m-77");
        Robolectric.buildService(PushService.class, ack).create().startCommand(0, 1);
        Thread.sleep(300);
        assertFalse(ackReported("m-77"));
        Robolectric.buildService(PushClickService.class, ack).create().startCommand(0, 1);
        LocalPushServer.await(() -> ackReported("m-77"), 5000);
    }
}
