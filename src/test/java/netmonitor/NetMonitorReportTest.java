package netmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.core.event.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.push.DependencyManager;
import app.util2.DateUtils2;
import netmonitor2.NetMonitorItem;
import stubserver.LocalPushServer;

/**
 * The long connection's day record is kept in net_monitor.db; when the connection is lost, the
 * unreported records of earlier days go out as 00183|050 and are marked reported, today's stays.
 */
@RunWith(RobolectricTestRunner.class)
public class NetMonitorReportTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private List<String> reportedDates() {
        List<String> dates = new ArrayList<>();
        synchronized (VivoTracker.EVENTS) {
            for (Event event : VivoTracker.EVENTS) {
                if ("00183|050".equals(event.getEventId())) {
                    dates.add(event.getParams().get("date"));
                }
            }
        }
        return dates;
    }

    @Test
    public void earlierDaysAreReportedOnceWhenConnectionIsLost() throws Exception {
        server.registerAndConnect();
        NetMonitorCenter center = DependencyManager.getInstance().getEventStore();
        String yesterday = DateUtils2.getReportDate();
        center.getDayRecordStore().addOrUpdate(new NetMonitorItem(yesterday));
        assertTrue(center.getDayRecordStore().queryByDate(DateUtils2.getTodayDate()) != null);

        center.onRemove(1);
        LocalPushServer.await(() -> reportedDates().contains(yesterday), 5000);
        assertTrue(center.getDayRecordStore().queryByDate(yesterday).isFinished());
        assertTrue(!reportedDates().contains(DateUtils2.getTodayDate()));

        int sent = reportedDates().size();
        center.onRemove(1);
        Thread.sleep(200);
        assertEquals(sent, reportedDates().size());
    }
}
