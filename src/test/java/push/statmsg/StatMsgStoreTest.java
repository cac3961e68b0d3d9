package push.statmsg;

import static org.junit.Assert.assertEquals;

import app.message.BaseOnlineMessage;
import app.message.ShieldInfoOnlineMsg;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Online stat messages are stored only when legal; illegal ones are refused on add and update. */
@RunWith(RobolectricTestRunner.class)
public class StatMsgStoreTest {

    private static ShieldInfoOnlineMsg shieldInfo(int eventId, int status, String pkg) {
        ShieldInfoOnlineMsg msg = new ShieldInfoOnlineMsg();
        msg.eventId = eventId;
        msg.topicType = 2;
        msg.status = status;
        msg.packageName = pkg;
        msg.payload = new byte[] {1};
        return msg;
    }

    @Test
    public void validMessagesAreKeptAndInvalidOnesRefused() {
        StatMsgStore store = new StatMsgStore(RuntimeEnvironment.getApplication());
        store.open();
        store.addMsg(shieldInfo(1, 1, "com.example.a"));
        store.addMsg(shieldInfo(2, 0, "com.example.b"));
        store.addMsg(null);

        ShieldInfoOnlineMsg update = shieldInfo(1, 1, "com.example.a");
        update.msgStatus = 3;
        store.updateMsg(update);
        ShieldInfoOnlineMsg illegalUpdate = shieldInfo(1, 0, "");
        illegalUpdate.msgStatus = 9;
        store.updateMsg(illegalUpdate);
        store.updateMsg(null);

        List<BaseOnlineMessage> rows = store.getOnlineStatMsgs();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).eventId);
        assertEquals(3, rows.get(0).msgStatus);
    }
}
