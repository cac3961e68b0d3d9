package ad.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.push.admonitor.db.AdHelper;
import com.vivo.push.core.proto.MqttPublishPayload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ad.util.MessageIdentity;
import stubserver.LocalPushServer;

/**
 * Third-party monitor URLs: signed and fetched; one still waiting for the WAN ip is kept in
 * ad_info.db and sent by a later retry; a click URL is sent once only; a shown ad stored over a
 * year ago is deleted at init.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMonitorTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void monitorUrlsAreSignedSentKeptAndRetried() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.state.httpPort;
        // A shown ad stored over a year ago is deleted when init opens the store.
        SQLiteDatabase db = new AdHelper(context).getWritableDatabase();
        db.execSQL("INSERT INTO ad_showed_table(urls, messageId, create_date, adType, userId) VALUES (?, ?, ?, ?, ?)",
                new Object[]{base + "/expose", "old", System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000, "3", 0});
        db.close();
        AdMonitor monitor = AdMonitor.getInstance();
        monitor.init(context, "imei", "app", "client", "6800");

        monitor.reportArrive("m1", 0, MqttPublishPayload.NotificationInfo.newBuilder()
                .setThirdArriveMonitorUrl(base + "/arrive?os=__OS__&sign=__SIGN__").build(), "1");
        String arrive = await("/arrive");
        assertTrue(arrive, arrive.contains("os=0"));
        assertFalse(arrive, arrive.contains("__SIGN__"));

        monitor.reportArrive("m2", 0, MqttPublishPayload.NotificationInfo.newBuilder()
                .setThirdArriveMonitorUrl(base + "/late?ip=__IP__").build(), "1");
        awaitRows(context, 1);
        assertEquals(0, queryInt(context, "SELECT count(*) FROM ad_showed_table"));
        assertFalse(AdMonitor.exposeMap.containsKey(new MessageIdentity("old", 0)));
        assertEquals(0, count("/late"));
        AdMonitor.setIp("10.0.0.9");
        monitor.retryRequest();
        assertTrue(await("/late").contains("ip=10.0.0.9"));
        awaitRows(context, 0);

        monitor.addAdMsg("com.example.client", "m3", 0, base + "/click?ts=__TS__", "4");
        monitor.reportClick("m3", 0, new HashMap<>());
        monitor.reportClick("m3", 0, new HashMap<>());
        assertFalse(await("/click").contains("__TS__"));
        Thread.sleep(300);
        assertEquals(1, count("/click"));

        // A ping the third party refuses (500 on each of its three tries, 10 s apart) is stored
        // with failCount 3 and sent again by the next retry.
        AtomicInteger status = new AtomicInteger(500);
        HttpServer third = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        third.createContext("/", exchange -> {
            server.state.httpLog.add(exchange.getRequestURI().getPath() + " " + status.get());
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        third.start();
        try {
            monitor.reportArrive("m4", 0, MqttPublishPayload.NotificationInfo.newBuilder()
                    .setThirdArriveMonitorUrl("http://127.0.0.1:" + third.getAddress().getPort() + "/refused").build(), "1");
            awaitRows(context, 1, 600);
            assertEquals(3, count("/refused"));
            assertEquals(3, queryInt(context, "SELECT failCount FROM ad_info_table"));
            status.set(200);
            monitor.retryRequest();
            awaitRows(context, 0, 100);
            assertEquals(4, count("/refused"));
        } finally {
            third.stop(0);
        }
    }

    private int count(String path) {
        int n = 0;
        for (String line : server.state.httpLog) {
            if (line.startsWith(path + " ")) {
                n++;
            }
        }
        return n;
    }

    private String await(String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String line : server.state.httpLog) {
                if (line.startsWith(path + " ")) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request at " + path + ": " + server.state.httpLog);
    }

    /** The first column of the query's first row in ad_info.db. */
    private static int queryInt(Context context, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("ad_info.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    private static void awaitRows(Context context, int rows) throws InterruptedException {
        awaitRows(context, rows, 100);
    }

    private static void awaitRows(Context context, int rows, int tries) throws InterruptedException {
        int found = -1;
        for (int i = 0; i < tries && found != rows; i++) {
            Thread.sleep(50);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("ad_info.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = db.rawQuery("SELECT count(*) FROM ad_info_table", null)) {
                cursor.moveToFirst();
                found = cursor.getInt(0);
            } finally {
                db.close();
            }
        }
        assertEquals(rows, found);
    }
}
