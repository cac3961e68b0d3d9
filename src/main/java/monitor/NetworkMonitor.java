/*
 * Tracks how long the device has had a network connection and uploads the stored online-rate
 * records. Its own connect and disconnect records go to SurRateStatistics.reportTcpTime. Each
 * alarm from ListenerRegistry runs handleNetworkLost: the long-connection monitor and this monitor
 * cut off any span that began before today, then up to two uploads per day send today's stored
 * records. LongConnectMonitor drives it through onConnectionOpened, when its connection opens, and
 * onReconnect, when it closes. onReconnect closes the current network span and reopens one if the
 * device is still online.
 */
package monitor;

import android.util.Pair;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.List;

import app.callback.AlarmListener;
import app.eventmsg.EventDbOperator;
import app.eventmsg.EventMsg;
import app.message.OfflineMessage;
import app.push.ListenerRegistry;
import app.report6.ReportManager;
import app.thread.SerialTaskRunner;
import app.timer.TimerManager;
import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.NetUtils;

/**
 * 记录网络连接状态，用于网络存活时间统计
 */
public class NetworkMonitor implements AlarmListener {

    private String networkType = "noNet";
    private long connectTime = 0;
    private long disconnectTime = 0;
    /**
     * Upload count per date string; holds at most today's entry, because the first upload of a day
     * clears the map.
     */
    private HashMap<String, Integer> reportCounts = new HashMap<>();
    private static class InstanceHolder {
        private static final NetworkMonitor instance = new NetworkMonitor();
    }

    public static NetworkMonitor getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Registering in the private constructor ties alarm delivery to the first getInstance call.
     */
    private NetworkMonitor() {
        ListenerRegistry.getInstance().getAlarmCache().register(this);
    }

    @Override
    public void onAlarm() {
        handleNetworkLost();
    }

    private void handleNetworkLost() {
        LongConnectMonitor.getInstance().onNetworkChanged();
        splitNetTime();
        reportOnlineRate();
    }


    private void recordConnect() {
        connectTime = System.currentTimeMillis();
        networkType = NetUtils.getNetWorkTypeName(PushCoreController.getInstance().getContext());
        Logger2.writeToFile(PushCoreController.getInstance().getContext(), "网络连接：" + connectTime + ", " + networkType);
    }

    private void recordDisconnect() {
        // Only a recorded start produces a report; resetState below runs either way.
        if (connectTime > 0) {
            disconnectTime = System.currentTimeMillis();
            Logger2.writeToFile(PushCoreController.getInstance().getContext(), "网络断开：" + disconnectTime + ", " + networkType);
            SurRateStatistics.reportTcpTime(networkType, new Pair<Long, Long>(connectTime, disconnectTime));
            //延迟 10s 后重新检查
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    handleNetworkLost();
                }
            }, 10000L);
        }
        resetState();
    }

    private void reportOnlineRate() {
        SerialTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                String today = DateUtils2.getToday();
                Integer reportCount = reportCounts.get(today);
                // Example: the first upload of a day stores 1 and the second stores 2; the third
                // call for that day stops here.
                if (reportCount != null && reportCount >= 2) {
                    Logger2.error("MonitorNetworkState", "over times");
                    return;
                }
                List<EventMsg> events = EventDbOperator.getInstance().queryEvents("00003|050", today);
                // A null query result leaves the count unchanged and deletes nothing, so the next
                // call tries again.
                if (events != null) {
                    for (EventMsg item : events) {
                        //转换成离线消息
                        OfflineMessage offlineMessage = new OfflineMessage("00003|050", item.toMap());
                        Logger2.writeToFile(PushCoreController.getInstance().getContext(), "在线率上报：" + item.toMap());
                        ReportManager.getInstance().reportMessage(offlineMessage);
                    }
                    if (reportCount == null) {
                        // Clearing before the first put drops earlier days, so the map never grows
                        // past one entry.
                        reportCounts.clear();
                        reportCounts.put(today, 1);
                    } else {
                        reportCounts.put(today, reportCount + 1);
                    }
                    // Deleting after sending keeps the same rows from being uploaded again on the
                    // day's second allowed upload.
                    EventDbOperator.getInstance().deleteEvents("00003|050", today);
                }
            }
        }, 0);
    }

    private void resetState() {
        connectTime = 0;
        disconnectTime = 0;
        networkType = "noNet";
    }

    /**
     * 网络连接时间跨天时，先统计到现在为止的时长，再从现在重新计时
     */
    public void splitNetTime() {
        SerialTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same day split as LongConnectMonitor.onNetworkChanged, applied to the network
                // span: the part since an earlier-day start is reported and timing restarts now.
                if (connectTime > 0
                        && !DateUtils2.formatDate(connectTime).equals(DateUtils2.getToday())) {

                    long now = System.currentTimeMillis();
                    SurRateStatistics.reportTcpTime(networkType, new Pair<Long, Long>(connectTime, now));
                    connectTime = now;
                    Logger2.debug("MonitorNetworkState", "跨天拆分netTime：mNetStartTime 重置为 " + connectTime);
                }
            }
        }, 0);
    }

    public void onConnectionOpened(String networkType, long connectTime) {
        // A running network span keeps its original start; a long connection that opens while
        // already online does not move it.
        if (this.connectTime <= 0) {
            this.connectTime = connectTime;
            this.networkType = networkType;
            Logger2.writeToFile(PushCoreController.getInstance().getContext(), "网络连接：" + this.connectTime + ", " + this.networkType);
        }
    }

    public void onReconnect() {
        SerialTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on SerialTaskRunner; the disconnect is recorded first so the new span
                // starts only after the old one is reported.
                recordDisconnect();
                //仍有网络时重新记录连接
                if (NetUtils.isNetworkConnected(PushCoreController.getInstance().getContext())) {
                    recordConnect();
                }
            }
        }, 0);
    }
}
