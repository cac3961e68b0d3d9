/*
 * Collects, per calendar day, the error codes that explain why the push connection did not come
 * online, and records whether it did come online that day. Each day's record is kept as JSON in
 * MonitorLogStore under a key built from the date, and is read and written back through
 * InNetLogParser and InNetLogItem. An alarm callback triggers at most one report per day,
 * throttled in memory to once every five minutes. After the report is sent, the stored record is
 * removed and the day is saved in prefs.
 */
package app.innet;

import android.os.SystemClock;

import app.report.ReporterCenter;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;

import app.callback.AlarmListener;
import app.callback.StatusListener;

import app.monitor.MonitorLogStore;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import netmonitor2.NetMonitorItem;
import app.push.DependencyManager;
import app.push.ListenerRegistry;

import app.util2.AppLogger;
import app.util2.DateUtils2;
import app.util2.ThreadPools;

public class AppInNetReporter implements AlarmListener, StatusListener {

    /**
     * Time in milliseconds of the last report attempt; it lives only in memory, so the five-minute
     * throttle starts again after a restart.
     */
    private long lastReportTime = 0;
    private String lastLongConnectedDate;
    private boolean isOnlineConnected;
    private final InNetLogParser logParser;

    /**
     * Holder idiom: the instance, and with it the listener registration in the constructor, is
     * created on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final AppInNetReporter instance = new AppInNetReporter();
    }

    public static AppInNetReporter getInstance() {
        return SingletonHolder.instance;
    }

    public void recordError(final String errCode) {
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Today's record is loaded, changed and written back on a pool thread, so calls
                // made the same day add to one stored item.
                final String key = "key_not_online_reason_" + DateUtils2.getToday();
                InNetLogItem data = loadReason(key);
                if (null == data) {
                    data = new InNetLogItem();
                }
                ErrorCodeRecord ret = data.getRecord(errCode);
                if (null != ret) {
                    ret.setTime(System.currentTimeMillis());
                    // The same code seen again on the same day raises its count and moves its time
                    // forward; for example, two calls give num 2.
                    ret.increaseNum();
                } else {
                    ret = new ErrorCodeRecord(errCode, System.currentTimeMillis(), 1);
                }
                // Records are keyed by code, so this also replaces the existing entry with the
                // updated one.
                data.addRecord(ret);
                MonitorLogStore.getInstance().putString(key, data.toJsonStr());
                AppLogger.debug("AppInNetReporter", "recordError:" + errCode + " happenNum:" + ret.getNum());
            }
        });
    }

    public void recordErrorCode(int errorCode) {
        // Numeric codes are shifted by 20 before being stored; for example, 5 is recorded as "25".
        recordError(String.valueOf(errorCode + 20));
    }

    private AppInNetReporter() {
        MonitorLogStore.getInstance().init(PushCoreController.getInstance().getContext());
        ListenerRegistry.getInstance().getAlarmCache().register(this);
        ListenerRegistry.getInstance().getStatusCache().register(this);
        logParser = new InNetLogParser();
    }

    @Override
    public void onAlarm() {
        checkAndReport();
    }

    @Override
    public void onNotify(int vendorId) {
    }

    @Override
    public void onDelay(int extra) {
        AppLogger.debug("AppInNetReporter", "onLongConnectSuccess code= " + extra + "  isOnlineConnected" + isOnlineConnected + " lastLongConnectedDate:" + lastLongConnectedDate);
        // Only the first call of each day marks the day as online; later calls that day return
        // early.
        if (isOnlineConnected && DateUtils2.isToday(lastLongConnectedDate)) return;
        isOnlineConnected = true;
        lastLongConnectedDate = DateUtils2.getToday();
        recordHasOnline(true);
    }

    private void reportNotOnlineReason() {
        // The saved day in prefs limits the report to once per calendar day.
        if (DateUtils2.isToday(DependencyManager.getInstance().getPrefs().getLastReportAppInNetEventDay())) {
            AppLogger.debug("AppInNetReporter", "today has already report， not need report");
            return;
        }
        AppLogger.debug("AppInNetReporter", "start report");
        // Reads the entry for the report date rather than today's, and later removes that same
        // key.
        String key = "key_not_online_reason_" + DateUtils2.getReportDate();
        InNetLogItem logItem = loadReason(key);
        if (logItem == null) {
            logItem = new InNetLogItem();
            // With nothing stored, a placeholder record with code "0" and zero time and count is
            // reported, so the reason list is not empty.
            logItem.addRecord(new ErrorCodeRecord("0", 0L, 0));
        }
        boolean hasOnline = logItem.isOnLine();
        if (!hasOnline) {
            //如果上报日志里面，在线标识是false，也要查一下监控事件记录
            NetMonitorItem monitorItem = DependencyManager.getInstance().getEventStore().getReportInfo(DateUtils2.getReportDate());
            // A recorded end time in the event store also counts as having been online.
            hasOnline = monitorItem != null && monitorItem.getRecordEndTime() > 0;  //如果记录了结束时间，则说明曾经在线
        }
        Map<String, String> params = new HashMap<>();
        long cutTime = SystemClock.elapsedRealtime();
        params.put("has_on_line", String.valueOf(hasOnline));
        params.put("boot_time", String.valueOf(cutTime));
        // Time since the process started, measured on the same elapsedRealtime clock as boot_time.
        params.put("pro_time", String.valueOf(cutTime - PushCoreController.getInstance().getProcessStarTime()));
        params.put("reason_list", logItem.getReasonList());
        OfflineMessage msg = ReportMsgFactory.createEvent("00291|050",
                params, false);
        //上报并清除缓存的不在线的原因
        ReporterCenter.getInstance().report(msg);
        DependencyManager.getInstance().getPrefs().setLastReportAppInNetEventDay(DateUtils2.getToday());
        MonitorLogStore.getInstance().remove(key);
    }

    private InNetLogItem loadReason(String key) {
        // An absent key yields an empty string, which the parser turns into null.
        String jsonStr = MonitorLogStore.getInstance().getString(key, "");
        return logParser.parseItem(jsonStr);
    }

    private void recordHasOnline(boolean hasOnline) {
        String key = "key_not_online_reason_" + DateUtils2.getToday();
        InNetLogItem data = loadReason(key);
        if (null == data) {
            data = new InNetLogItem();
        }
        data.setOnLine(hasOnline);
        MonitorLogStore.getInstance().putString(key, data.toJsonStr());
        AppLogger.debug("AppInNetReporter", "recordHasOnline");
    }

    public void checkAndReport() {
        final long nowTime = System.currentTimeMillis();
        // 设置5分钟超时 防止重复上报
        if (nowTime - lastReportTime < 1000 * 60 * 5) return;
        lastReportTime = nowTime;
        // Storage and reporting are kept off the main thread; on a background thread the report
        // runs directly.
        if (ThreadPools.isMainThread()) {
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    reportNotOnlineReason();
                }
            });
        } else {
            reportNotOnlineReason();
        }
    }
}
