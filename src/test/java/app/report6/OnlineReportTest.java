package app.report6;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/**
 * A message event (a click, 1030) is kept in statmsg.db and sent as a subscribe on its msg_evt
 * topic; the server's ack removes it. (The failed send is in OnlineReportRetryTest: the report
 * worker is a process-wide singleton, so each case needs its own JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineReportTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    /** fail_count of the stored row for the message, -1 when none is stored. */
    static int storedFailCount(String messageId) {
        java.io.File file = ContextDelegate.getContext(RuntimeEnvironment.getApplication()).getDatabasePath("statmsg.db");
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
    static boolean after100ms(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return condition.call();
    }

    static void click(String messageId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message_id", messageId);
        params.put("ap", "com.example.client");
        ReportManager.getInstance().reportEvent(RuntimeEnvironment.getApplication(), 1030, params);
    }

    @Test
    public void clickIsStoredSentAndRemovedOnAck() throws Exception {
        server.registerAndConnect();

        click("m77");
        LocalPushServer.await(() -> after100ms(() -> server.mqttSaw("msg_evt/m77")), 5000);
        LocalPushServer.await(() -> after100ms(() -> storedFailCount("m77") == -1), 5000);
    }
}
