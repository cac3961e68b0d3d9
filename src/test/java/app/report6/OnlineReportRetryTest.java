package app.report6;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.vivo.push.sdk.service.PushService;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/**
 * A message event whose send fails (no long connection) stays in statmsg.db with its failures
 * counted and is sent again; the code sets no retry limit, only expiry ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineReportRetryTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** fail_count of the stored row for the message, -1 when none is stored. */
    private int storedFailCount(String messageId) {
        java.io.File file = ContextDelegate.getContext(app).getDatabasePath("statmsg.db");
        if (!file.exists()) {
            return -1;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
             Cursor c = db.query("ONLINE_MSG_TABLE", new String[]{"fail_count"}, "topic_id = ?",
                     new String[]{messageId}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (android.database.sqlite.SQLiteException e) {
            return -1; // the store is still creating its table
        }
    }

    /** Lets the report worker's delayed sends fall due (they run on Robolectric's clock). */
    private boolean after100ms(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return condition.call();
    }

    private void click(String messageId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message_id", messageId);
        params.put("ap", "com.example.client");
        ReportManager.getInstance().reportEvent(app, 1030, params);
    }

    @Test
    public void failedSendIsKeptCountedAndRetried() throws Exception {
        server.mqtt.stop();
        LocalPushServer.bootEngine();
        Robolectric.buildService(PushService.class).create();

        click("m78");
        LocalPushServer.await(() -> after100ms(() -> storedFailCount("m78") >= 2), 20000);
        assertFalse(server.mqttSaw("msg_evt/m78"));
    }
}
