/*
 * Routes connection, lifecycle and alarm callbacks into a per-day AlveTecSession that records
 * network state. When the day key has changed since a session was created, that session is closed
 * and replaced. Each callback first runs a day check, either the light handleCrossDay or the
 * gap-filling operateCrossDay, and then forwards the event to whichever session is current. The
 * config, the store shared with the reporter, and the current session are the shared state. Every
 * callback handler is synchronized on this object, so a day switch and a forwarded event cannot
 * interleave.
 */
package netmonitor;

import netmonitor2.ConnectRecord;
import netmonitor2.NetMonitorItem;
import netmonitor2.OnlineRecord;
import netmonitor2.ProcessRecord;
import netmonitor2.RetryRecord;

import com.vivo.push.restructure.PushCoreController;

import app.callback.AlarmListener;
import app.callback.LifecycleListener;
import app.callback.OperationListener;

import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.PushConfig;

import app.crypto.WakeLockManager;

import heartbeat.HbAdjuster;

import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.NetUtils;

import app.netmonitor.NetMonitorStorage;
import app.netmonitor.NetMonitorStorageImpl;

import report.monitor.AlveTecReporter;
import report.monitor.ReportSender;

import alvetec.AlveTecSession;

/**
 * 中转调度中心
 */
public class NetMonitorCenter implements LifecycleListener, OperationListener, AlarmListener, HbAdjuster {
    /**
     * Passed to every new session this class creates.
     */
    private PushConfig owner;
    /**
     * One store is shared by the reporter and by every session, so what sessions write is what the
     * reporter and getReportInfo read.
     */
    private NetMonitorStorage dayRecordStore;
    private ReportSender reportManager;
    /**
     * Session for the current day key; it is replaced, never reset, when a day change is detected.
     */
    private AlveTecSession dayRecordManager;

    public NetMonitorCenter(PushConfig config) {
        owner = config;
        dayRecordStore = new NetMonitorStorageImpl();
        reportManager = new AlveTecReporter(dayRecordStore);
        dayRecordManager = new AlveTecSession(DateUtils2.getTodayKey(), dayRecordStore, config);
        // Registration comes after every field is assigned, so a callback arriving at once finds a
        // session and a reporter in place.
        ListenerRegistry.getInstance().getLifecycleCache().register(this);
        ListenerRegistry.getInstance().getOperationCache().register(this);
        ListenerRegistry.getInstance().getAlarmCache().register(this);
    }

    /**
     * Checks a record's start time against now: -1008 when the start is later than now, -1009 when
     * the two are more than 14 days apart per DateUtils2.isBeyondDays, otherwise 0.
     */
    private int checkTimeRange(long timestamp1, long timestamp2) {
        if (timestamp1 > timestamp2) {
            Logger2.log("start time > end time");
            return -1008;
        } else if (DateUtils2.isBeyondDays(timestamp1, timestamp2, 14)) {
            Logger2.log("beyond max day: 14");
            return -1009;
        } else {
            return 0;
        }
    }

    /**
     * Light day switch run before ordinary events. If the session belongs to an earlier day and is
     * still open, it is finished one second before the next day start after its start time, with
     * code -1002, and a fresh session for today replaces it. Days in between get no records, and
     * no state is carried over.
     */
    private synchronized void handleCrossDay() {
        if (dayRecordManager == null) {
            Logger2.log("operateCrossDay mDayRecordManager is null");
            return;
        }
        String today = DateUtils2.getTodayKey();
        if (dayRecordManager.isSameKey(today)) {
            Logger2.log("operateCrossDay is the same day: " + today);
            return;
        }
        if (!dayRecordManager.isRecordEnded()) {
            long endTon = DateUtils2.getNextDayStart(dayRecordManager.getRecordDuration()) - 1000;
            dayRecordManager.finishRecord(endTon, -1002);
        }
        Logger2.log("handleCrossDay()");
        dayRecordManager = new AlveTecSession(today, dayRecordStore, owner);
    }

    /**
     * Full day switch that returns true when it replaced the session, so callers skip forwarding
     * their event to it. Example: session from Monday, now Wednesday, range check 0. Pass 1
     * matches Monday's key and finishes it one second before the next day start. Pass 2 sees
     * Tuesday, which is not today, and stores a filler session for that whole day. Pass 3 reaches
     * today and builds the new session.
     */
    private synchronized boolean operateCrossDay(int disconnectCode) {
        if (dayRecordManager == null) {
            Logger2.log("operateCrossDay mDayRecordManager is null");
            return false;
        }
        String today = DateUtils2.getTodayKey();
        if (dayRecordManager.isSameKey(today)) {
            Logger2.log("operateCrossDay is the same day: " + today);
            return false;
        }
        Logger2.log("operateCrossDay is the different day: " + today);
        long day = dayRecordManager.getRecordDuration();
        long timestamp = System.currentTimeMillis();
        // Stays 0 unless the network is down at the switch; then it is set to now.
        long onlineBeforeEndTime = 0;
        // Read before any finishRecord call below, so it reflects the session as it was on
        // arrival.
        boolean isBroken = dayRecordManager.isRecordEnded();
        int rangeCode = checkTimeRange(day, timestamp);
        if (rangeCode != 0) {
            // 时间异常或超过 14 天时结束旧记录并新建今天的统计
            long endTon = DateUtils2.getNextDayStart(day) - 1000;
            dayRecordManager.finishRecord(endTon, rangeCode);
            day = DateUtils2.getTodayStart();
            if (!NetUtils.isNetworkConnected(PushCoreController.getInstance().getContext())) {
                onlineBeforeEndTime = timestamp;
            }
            // The new session starts at today's start and takes no carried-over record.
            dayRecordManager = new AlveTecSession(today, dayRecordStore, owner, day, onlineBeforeEndTime,
                    timestamp, disconnectCode, null);
            return true;
        }

        for (int i = 0; i < 14; i++) {
            String temp = DateUtils2.getDateKey(day);
            // Can match at most once, since day advances on every pass.
            if (dayRecordManager.isSameKey(temp)) {
                long endTon = DateUtils2.getNextDayStart(day) - 1000;
                dayRecordManager.finishRecord(endTon, -1002);
                day = DateUtils2.getNextDayStart(day);
            } else if (!today.equals(temp)) {
                // 中间的日期补一条整天的记录
                long endTon = DateUtils2.getNextDayStart(day) - 1000;
                // Constructed only for what it writes to the shared store; the instance is not
                // kept.
                new AlveTecSession(temp, dayRecordStore, owner, day, endTon, endTon,
                        -1002, null);
                day = DateUtils2.getNextDayStart(day);
            } else if (!today.equals(temp)) {
                day = DateUtils2.getNextDayStart(day);
            } else {
                if (!NetUtils.isNetworkConnected(PushCoreController.getInstance().getContext())) {
                    onlineBeforeEndTime = timestamp;
                }
                Logger2.info("NetMonitorCenter", "end:" + timestamp + " netEndTime:" + onlineBeforeEndTime);
                // The old session's current record is handed to the new one, unless the old
                // session had already ended.
                ProcessRecord r = dayRecordManager.getRecord();
                if (!isBroken) {
                    dayRecordManager = new AlveTecSession(today, dayRecordStore, owner,
                            day, onlineBeforeEndTime, timestamp, disconnectCode, r);
                } else {
                    // 已断线时直接新建今天的统计
                    long nextTimestamp = timestamp + 1;
                    dayRecordManager = new AlveTecSession(today, dayRecordStore, owner,
                            timestamp, nextTimestamp, nextTimestamp, disconnectCode, null);
                }
                return true;
            }
        }
        // Reached when today's key is not found within 14 steps; the method still returns true.
        Logger2.log("over 14 times");
        return true;
    }

    @Override
    public synchronized void onAlarm() {
        Logger2.debug("NetMonitorCenter", "onAlarmBroadcastReceive");
        Logger2.debug("NetMonitorCenter", "onAlarmBroadcastReceive receive eight hours trigger");
        if (dayRecordManager == null) {
            Logger2.debug("NetMonitorCenter", "mDayRecordManager is not created");
            return;
        }
        // Captured before operateCrossDay swaps the session out.
        ProcessRecord r = dayRecordManager.getRecord();
        boolean isCross = operateCrossDay(-1002);
        // After a switch, the captured record is replayed on the new session: an OnlineRecord via
        // onUpdate(0), a ConnectRecord via onClear, a RetryRecord via onDelayed with its saved
        // count and interval.
        if (isCross && r != null) {
            // 更新当前跨天节点记录
            if (r instanceof OnlineRecord) {
                dayRecordManager.onUpdate(0);
            } else if (r instanceof ConnectRecord) {
                dayRecordManager.onClear();
            } else if (r instanceof RetryRecord){
                RetryRecord retryRecord = (RetryRecord) r;
                dayRecordManager.onDelayed(retryRecord.getRetryTimes(), retryRecord.getExpectedInterval());
            }
        }
        String today = DateUtils2.getTodayKey();
        // Reports only when the session now holds today's key; after the 14-step limit it may not,
        // and the report is skipped.
        if (dayRecordManager.isSameKey(today)) {
            Logger2.debug("NetMonitorCenter", "has handle cross day， do report");
            if (reportManager != null) {
                reportManager.report();
            }
        } else {
            Logger2.debug("NetMonitorCenter", "not handle cross day， not report");
        }
    }

    @Override
    public synchronized void onDelayed(int retryTimes, long expectedInterval) {
        Logger2.debug("NetMonitorCenter", "onRetryStart");
        handleCrossDay();
        if (dayRecordManager != null) {
            dayRecordManager.onDelayed(retryTimes, expectedInterval);
        }
    }

    @Override
    public synchronized void onCancel(int fail_code) {
        Logger2.debug("NetMonitorCenter", "onConnectFail");
        handleCrossDay();
        if (dayRecordManager != null) {
            // When the server flag is set, a wake lock is acquired here and released in onUpdate.
            if (DependencyManager.getInstance().getServerConfig().isNeedDisconnectAcquireLock()) {
                Logger2.debug("NetMonitorCenter", "INDAL is true");
                WakeLockManager.getInstance().acquire();
            }
            dayRecordManager.onCancel(fail_code);
        }
    }

    @Override
    public synchronized void onClear() {
        Logger2.debug("NetMonitorCenter", "onConnectStart");
        handleCrossDay();
        if (dayRecordManager != null) {
            dayRecordManager.onClear();
        }
    }

    @Override
    public synchronized void onStart() {
        Logger2.debug("NetMonitorCenter", "onNetDisconnected");
        if (dayRecordManager != null) {
            // Uses the full switch with -1004. On a switch, the new session already carries that
            // code, so the event is not forwarded a second time.
            boolean isCross = operateCrossDay(-1004);
            if (!isCross) {
                dayRecordManager.onStart();
            }
            // reportManager is assigned in the constructor, so it is not null-checked here.
            reportManager.report();
        }
    }

    @Override
    public synchronized void onStop() {
        Logger2.debug("NetMonitorCenter", "onNetConnected");
        handleCrossDay();
        if (dayRecordManager != null) {
            dayRecordManager.onStop();
        }
    }

    @Override
    public synchronized void onUpdate(int heartbeatCount) {
        Logger2.debug("NetMonitorCenter", "onConnectSuccess");
        handleCrossDay();
        if (dayRecordManager != null) {
            if (DependencyManager.getInstance().getServerConfig().isNeedDisconnectAcquireLock()) {
                Logger2.debug("NetMonitorCenter", "INDAL is true");
                WakeLockManager.getInstance().release();
            }
            dayRecordManager.onUpdate(heartbeatCount);
        }
    }

    @Override
    public synchronized void onRemove(int dis_code) {
        Logger2.debug("NetMonitorCenter", "onConnectLost");
        if (dayRecordManager != null) {
            // Same pattern as onStart, with the caller's code passed into the new session.
            boolean isCross = operateCrossDay(dis_code);
            if (!isCross) {
                dayRecordManager.onRemove(dis_code);
            }
            reportManager.report();
        }
    }

    @Override
    public synchronized void addFakeOnlineTime(long st, long et) {
        Logger2.debug("NetMonitorCenter", "addFakeOnlineTime");
        if (dayRecordManager != null) {
            dayRecordManager.addFakeOnlineTime(st, et);
        }
    }

    /**
     * Reads from the store for a date key; the live session is not consulted.
     */
    public NetMonitorItem getReportInfo(String dateKey) {
        return dayRecordStore.queryByDate(dateKey);
    }

    public NetMonitorStorage getDayRecordStore() {
        return dayRecordStore;
    }

    public synchronized void onProcessCrash() {
        try {
            Logger2.debug("NetMonitorCenter", "onProcessCrash");
            // When no switch happened, the current record is closed at now with -1001. Any
            // exception is logged and swallowed.
            boolean isCross = operateCrossDay(-1001);
            if (!isCross) {
                dayRecordManager.finishRecord(System.currentTimeMillis(), -1001);
            }
        } catch (Exception e) {
            Logger2.logException("NetMonitorCenter", e);
        }
    }

    public synchronized void onShutdownDevice() {
        try {
            Logger2.debug("NetMonitorCenter", "onShutdownDevice");
            // Same as onProcessCrash, with code -1005.
            boolean isCross = operateCrossDay(-1005);
            if (!isCross) {
                dayRecordManager.finishRecord(System.currentTimeMillis(), -1005);
            }
        } catch (Exception e) {
            Logger2.logException("NetMonitorCenter", e);
        }
    }
}
