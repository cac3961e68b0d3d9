/*
 * Detects heartbeat timers that fire later than a configured threshold and reports those delays
 * grouped by day. onHeartBeatStart and onHeartBeatEnd feed each late timer into an in-memory list.
 * Ten same-day entries are written as one batch to the record store. A change of day merges the
 * list with every stored batch and sends one report per date. checkDailyReport, run from onStart,
 * does that day-change flush at most once per calendar day even when no new delay arrives, and
 * onRefresh reloads the threshold and the on/off switch from server config.
 */
package push.heartbeat2;

import android.os.SystemClock;

import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback.LifecycleListener;
import app.callback.RefreshListener;

import app.push.ListenerRegistry;
import app.push.DependencyManager;

import org.json.JSONArray;

import net.selrilin.HeartbeatTimeOutInfo;
import net.selrilin.HeartbeatTimeOutParser;

import app.util2.ThreadPools;
import app.util2.PreferenceUtils;
import app.util2.DateUtils2;
import app.util2.CollectionUtils;
import app.util2.AppLogger;

import trace.store.TraceMessageStore;
import trace.store.DatabaseTraceMessageStore;

import app.timer.TimerTask2;
import app.usage.UsageRecord;
import app.message.OfflineMessage;
import app.report6.ReportManager;

/**
 * 心跳监控
 * 1.按天上报，10条阀值
 * 2.本地持久化落盘
 */
public class HeartbeatMonitor implements LifecycleListener, RefreshListener {
    // 心跳监控超时时间
    private int timeOutTime;
    /**
     * Switch read from server config; when false, no delay is recorded and checkDailyReport
     * returns at once.
     */
    private boolean needCheckTimeOut;
    /**
     * Holds the current day's delays that are not yet persisted. Once it is non-empty,
     * handleTimeOutInfo keeps it between one and ten entries. Every flush hands out a copy before
     * clearing it, so the background tasks never see the later clear.
     */
    private List<HeartbeatTimeOutInfo> hbTimeOutList = new CopyOnWriteArrayList<>();
    /**
     * Keeps persisted batches from reportBatchInfos until the next reportCachedInfos, which
     * deletes them after reporting.
     */
    private TraceMessageStore recordStore;

    public HeartbeatMonitor() {
        ListenerRegistry.getInstance().getLifecycleCache().register(this);
        ListenerRegistry.getInstance().getRefreshCache().register(this);
        // Threshold measured in the same milliseconds as the gap between
        // SystemClock.elapsedRealtime() and the timer's target time.
        timeOutTime = DependencyManager.getInstance().getServerConfig().getHeartBeatDelayTime();
        needCheckTimeOut = DependencyManager.getInstance().getServerConfig().isNeedCheckHeartBeatDelay();
        if (recordStore == null) {
            recordStore = new DatabaseTraceMessageStore(PushCoreController.getInstance().getContext());
        }
    }

    private static void addRecordsToMap(UsageRecord record, Map<String, List<HeartbeatTimeOutInfo>> recordListMap) {
        // Parses a stored record's label back into delay entries and appends them to the list
        // already made for the record's title. A title with no list yet, or a label that parses to
        // nothing, adds nothing.
        List<HeartbeatTimeOutInfo> infos = HeartbeatTimeOutParser.parse(record.getLabel());
        if (!CollectionUtils.isEmpty(infos) && recordListMap.get(record.getTitle()) != null) {
            recordListMap.get(record.getTitle()).addAll(infos);
        }
    }

    private void checkHeartBeatTimeOut(TimerTask2 schedule, int result, boolean isStart) { //isStart 代表进入
        if (schedule == null || !needCheckTimeOut) {
            return;
        }
        // elapsedRealtime keeps counting during deep sleep, so a timer held back while the device
        // sleeps shows its full lateness.
        long curTime = SystemClock.elapsedRealtime();
        AppLogger.log("currentTime:" + curTime + " targetTime:" + schedule.getTargetTime());
        //检测定时器是否延时
        if (curTime - schedule.getTargetTime() > timeOutTime) {
            // Example: target 10000, now 16000 and threshold 5000 give a lateness of 6000, which
            // is above 5000. The entry then carries the planned delay d, the actual delay d +
            // 6000, phase 2 for start or 1 for end, the heartbeat result, the cancel flag and the
            // wall-clock time. A lateness exactly equal to the threshold is not recorded.
            HeartbeatTimeOutInfo timeOutInfo = new HeartbeatTimeOutInfo(schedule.getDelayTime(), schedule.getDelayTime() + (curTime - schedule.getTargetTime()), isStart ? 2 : 1, result, schedule.isCancelled(), System.currentTimeMillis());
            handleTimeOutInfo(timeOutInfo);
        }
    }

    private void handleTimeOutInfo(HeartbeatTimeOutInfo info) {
        AppLogger.record(PushCoreController.getInstance().getContext(), "handleHbTimeOutInfo:" + info.toString());
        AppLogger.log("handleHbTimeOutInfo:" + info + " HbTimeOutInfoList.size=" + hbTimeOutList.size());

        if (CollectionUtils.isEmpty(hbTimeOutList)) {//空列表的情况
            if (hbTimeOutList == null) {
                hbTimeOutList = new CopyOnWriteArrayList<>();
            }
            hbTimeOutList.add(info);
        } else {
            // Only the newest entry's day is compared, which is enough because all entries in the
            // list share one day.
            long lastTime = hbTimeOutList.get(hbTimeOutList.size() - 1).getTime();
            boolean isSameDay = DateUtils2.formatDay(lastTime).equals(DateUtils2.formatDay(info.getTime()));
            // On a day change, the old entries are reported under the date of the first one. Today
            // is then stored as the last report date, so checkDailyReport skips its own flush
            // today. On the same day, a list that already holds ten entries is persisted as one
            // batch. Either way the new entry starts a fresh list.
            if (!isSameDay) {
                //跨天：上报缓存的数据，记录当前日期为最后上报日期
                reportCachedInfos(DateUtils2.formatDate(hbTimeOutList.get(0).getTime()), new ArrayList<>(hbTimeOutList));
                hbTimeOutList.clear();
                PreferenceUtils.getInstance().putString("lastCheckHbTimeOutReportDate", DateUtils2.today());
            } else if (hbTimeOutList.size() >= 10) {
                //同一天达到10条：持久化落盘
                reportBatchInfos(new ArrayList<>(hbTimeOutList));
                hbTimeOutList.clear();
            }
            hbTimeOutList.add(info);
        }
    }

    private void reportTimeOutInfo(JSONArray resultList, String countDate, int hsTotal, int scrTotal) {
        // A missing or empty array sends nothing.
        if (resultList == null || resultList.length() == 0) {
            return;
        }
        AppLogger.logWithTag("HbMonitor", "reportHbTimeOutInfoLength: " + resultList.length() + " date: " + countDate);
        HashMap<String, String> map = new HashMap<>();
        map.put("date", countDate);
        map.put("resultList", resultList.toString());
        map.put("hsTotal", String.valueOf(hsTotal));
        map.put("scrTotal", String.valueOf(scrTotal));
        // The map carries the date key, the JSON text of the entries, and the two flag sums worked
        // out in reportCachedInfos.
        OfflineMessage Message = new OfflineMessage("00463|050", map);
        ReportManager.getInstance().reportMessage(Message);
    }

    @Override
    public void onStart() {
        // Each lifecycle start is a chance to flush an earlier day's entries even when no new
        // delay arrives.
        checkDailyReport();
    }

    @Override
    public void onStop() {
    }

    public void onHeartBeatStart(TimerTask2 schedule, int result) {
        checkHeartBeatTimeOut(schedule, result, true);
    }

    public void onHeartBeatEnd(TimerTask2 schedule, int result) {
        checkHeartBeatTimeOut(schedule, result, false);
    }

    public void reportCachedInfos(String date, List<HeartbeatTimeOutInfo> cachedInfos) {
        ThreadPools.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                // Loads stored batches whose type string is 2, the same count that
                // reportBatchInfos sets, up to the cutoff time. Their entries are grouped by
                // title, which is the batch date.
                List<UsageRecord> records = recordStore.queryLogsBeforeTime(String.valueOf(2), DateUtils2.cutoffTime());
                Map<String, List<HeartbeatTimeOutInfo>> recordListMap = new HashMap<>();
                for (UsageRecord record : records) {
                    if (recordListMap.get(record.getTitle()) == null) {
                        recordListMap.put(record.getTitle(), new ArrayList<HeartbeatTimeOutInfo>());
                        addRecordsToMap(record, recordListMap);
                    } else {
                        addRecordsToMap(record, recordListMap);
                    }
                }
                // Cached entries join any stored batches of the same date, so one date produces
                // one report.
                if (!CollectionUtils.isEmpty(cachedInfos)) {
                    if (recordListMap.get(date) == null) {
                        recordListMap.put(date, new ArrayList<HeartbeatTimeOutInfo>());
                    }
                    recordListMap.get(date).addAll(cachedInfos);
                }
                // With nothing stored and nothing cached, it returns before the delete and leaves
                // the store untouched.
                if (CollectionUtils.isEmptyMap(recordListMap)) {
                    return;
                }
                AppLogger.record(PushCoreController.getInstance().getContext(), recordListMap.toString());
                for (Map.Entry<String, List<HeartbeatTimeOutInfo>> entry : recordListMap.entrySet()) {
                    List<HeartbeatTimeOutInfo> list = entry.getValue();
                    JSONArray array = new JSONArray();
                    boolean hsCheck = false;
                    boolean hsCheck2 = false;
                    boolean scCheck = false;
                    boolean scCheck2 = false;
                    for (HeartbeatTimeOutInfo info : list) {
                        array.put(info.toJson());
                        // Collects two pairs of flags over every entry of one date; each pair is
                        // later summed into a value from 0 to 3.
                        if (info.isStrategyOne()) {
                            hsCheck = true;
                        }
                        if (info.isStrategyTwo()) {
                            hsCheck2 = true;
                        }
                        if (info.isScheduleSuccess()) {
                            scCheck = true;
                        }
                        if (info.isScheduleTimeout()) {
                            scCheck2 = true;
                        }
                    }
                    // Example: entries showing strategy one and strategy two, but only successful
                    // schedules, give hs = 1 + 2 = 3 and sc = 1.
                    int hs = 0;
                    if(hsCheck){
                        hs += 1;
                    }
                    if(hsCheck2){
                        hs += 2;
                    }
                    int sc = 0;
                    if(scCheck){
                        sc += 1;
                    }
                    if(scCheck2){
                        sc += 2;
                    }

                    reportTimeOutInfo(array, entry.getKey(), hs, sc);
                }

                // Stored timeout logs are deleted only after every date has been passed to
                // reportTimeOutInfo; an exception earlier in run() skips the delete.
                recordStore.deleteHbTimeoutLogs();
            }
        });
    }

    @Override
    public void onRefresh() {
        timeOutTime = DependencyManager.getInstance().getServerConfig().getHeartBeatDelayTime();
        needCheckTimeOut = DependencyManager.getInstance().getServerConfig().isNeedCheckHeartBeatDelay();
    }

    public void reportBatchInfos(List<HeartbeatTimeOutInfo> infos) {
        if (CollectionUtils.isEmpty(infos)) {
            return;
        }
        ThreadPools.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                // The batch is keyed by the date of its last entry. That entry's time also goes
                // into the byte-count field, and count 2 is the value reportCachedInfos queries
                // for.
                long lastTime = infos.get(infos.size() - 1).getTime();
                String date = DateUtils2.formatDate(lastTime);
                JSONArray array = new JSONArray();
                for (HeartbeatTimeOutInfo info : infos) {
                    array.put(info.toJson());
                }
                UsageRecord usageRecord = new UsageRecord(array.toString());
                usageRecord.setByteCount(lastTime);
                usageRecord.setTitle(date);
                usageRecord.setCount(2);
                recordStore.insertClientLog(usageRecord);
            }
        });
    }

    /**
     * 每日检测补发自身数据及存储数据
     */
    public void checkDailyReport() {
        // Runs at most once per day, because any earlier run or day-change flush has already
        // stored today as the last report date.
        if (!needCheckTimeOut || PreferenceUtils.getInstance().getString("lastCheckHbTimeOutReportDate", "").equals(DateUtils2.today())) {
            return;
        }
        // With no cached entries, only stored batches are reported, each under its own date; the
        // empty list makes today a key that adds nothing.
        if (CollectionUtils.isEmpty(hbTimeOutList)) { //是否需要补发当前日期数据
            ThreadPools.runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    reportCachedInfos(DateUtils2.today(), new ArrayList<HeartbeatTimeOutInfo>());
                }
            });
        } else {//涉及到当前info数据，不在thread里执行
            // Entries from today stay in memory and nothing is sent, yet today is still marked as
            // checked below.
            long lastTime = hbTimeOutList.get(hbTimeOutList.size() - 1).getTime();
            boolean isSameDay = DateUtils2.formatDay(lastTime).equals(DateUtils2.formatDay(System.currentTimeMillis()));
            if (!isSameDay) {
                //跨天：上报缓存的数据
                reportCachedInfos(DateUtils2.formatDate(hbTimeOutList.get(0).getTime()), new ArrayList<>(hbTimeOutList));
                hbTimeOutList.clear();
            }
        }
        PreferenceUtils.getInstance().putString("lastCheckHbTimeOutReportDate", DateUtils2.today());
    }


}
