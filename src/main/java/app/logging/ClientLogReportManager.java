/*
 * Buffers client log lines by category, writes them as records to a trace store, and answers a
 * server log query by reading records back and uploading them. Heartbeat, message and common lines
 * go into per-category buffers on a background thread, and a buffer is stored as one record when
 * the day changes or it passes 1000 characters. Local-notification lines are stored as one record
 * each. The on/off flags are read from server config in the constructor and again on each refresh
 * callback. A lifecycle stop purges old records once more than 24 hours have passed since the last
 * purge, and uploadLog sends both query results and every rejection reason.
 */
package app.logging;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.List;

import app.callback.LifecycleListener;
import app.callback.RefreshListener;

import app.push.ListenerRegistry;
import app.push.DependencyManager;

import app.relay.CoreMessageSink;

import app.result.ResultListener;

import app.usage.UsageRecord;

import trace.store.TraceMessageStore;
import trace.store.DatabaseTraceMessageStore;

import org.json.JSONObject;

import app.util2.NetUtils;
import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.ThreadPools;

public class ClientLogReportManager implements CoreMessageSink, LifecycleListener, RefreshListener {
    /**
     * Pending heartbeat entries, each written as "time:msg;", not yet stored as a record.
     */
    private StringBuffer heartLogBuffer = new StringBuffer();
    /**
     * Time of the last appended heartbeat entry; 0 means nothing has been appended yet, which
     * suppresses the day-change check.
     */
    private long heartLogTime = 0;
    private StringBuffer msgLogBuffer = new StringBuffer();
    private long msgLogTime = 0;
    private long commonLogTime = 0;
    /**
     * Created lazily by recordCommonLog on the calling thread, before its task runs.
     */
    private StringBuffer commonLogBuffer;
    /**
     * Assigned in the constructor; every recorder and the report path use it.
     */
    public TraceMessageStore logStore;
    /**
     * Each flag gates its recorder at call time, so a disabled category drops messages before any
     * thread hop.
     */
    private boolean heartLogOpen;
    private boolean msgLogOpen;
    private boolean localNotificationLogOpen;
    private boolean commonLogOpen;

    /**
     * Wraps data in a type-6 trace record with the session client id and msgId, then hands it to
     * UploadTraceManager; the result code is only logged, nothing is retried.
     */
    private void uploadLog(final String msgId, String data) {
        MsgTraceInfo info = new MsgTraceInfo.Builder()
                .setLog(data)
                .setClient(DependencyManager.getInstance().getSessionManager().getClientId())
                .setType(6)
                .setMsgId(msgId)
                .build();

        UploadTraceManager.getInstance(PushCoreController.getInstance().getContext())
                .upload(info, new ResultListener() {
                    @Override
                    public void onResult(int resultCode) {
                        Logger2.debug("ClientLogReportManager", "log report result : " + resultCode);
                    }
                });
    }

    /**
     * Holder idiom: the instance, with the constructor's registrations and config reads, is built
     * on the first getInstance call.
     */
    private static class InstanceHolder {
        private final static ClientLogReportManager instance = new ClientLogReportManager();
    }

    public static ClientLogReportManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null when content is not JSON or lacks any of startTime, endTime or logType, since
     * getString throws; callers treat null as an invalid query.
     */
    private LogQueryInfo parseLogQuery(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            LogQueryInfo queryInfo = new LogQueryInfo(
                    jsonObject.getString("startTime"),
                    jsonObject.getString("endTime"),
                    jsonObject.getString("logType")
            );
            return queryInfo;
        } catch (Exception e) {
            Logger2.errorTrace("ClientLogReportManager", "", e);
            return null;
        }
    }

    static class LogQueryInfo {
        private String startTime;
        private String endTime;
        private String logType;

        public LogQueryInfo(String startTime, String endTime, String logType) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.logType = logType;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getLogType() {
            return logType;
        }

        public String getStartTime() {
            return startTime;
        }
    }

    @Override
    public void logHeartbeat(final String msg) {
        if (!heartLogOpen) {
            return;
        }
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                long curTime = System.currentTimeMillis();
                String logTime = DateUtils2.formatLogTime(curTime);
                // False on the first entry because heartLogTime is still 0, so only size can
                // trigger a flush then.
                boolean isDifferentDay = heartLogTime != 0 && DateUtils2.isDifferentDay(heartLogTime, curTime);
                Logger2.debug("ClientLogReportManager", "logMsg:" + msg + " isDifferentDay:" + isDifferentDay + " length:" + heartLogBuffer.length());
                // Flush the buffer to the store on a new day or once it grows past 1000 chars.
                if (isDifferentDay || heartLogBuffer.length() > 1000) {
                    // The check runs before appending, so the triggering entry opens the new
                    // buffer: with 1005 characters buffered, the next call stores those 1005 and
                    // the new entry starts a fresh buffer.
                    String label = heartLogBuffer.toString();
                    UsageRecord record = new UsageRecord(label);
                    record.setByteCount(curTime);
                    // The title uses the day of the previous entry, so a buffer spanning midnight
                    // is filed under the day its entries came from; count 1 marks heartbeat
                    // records here, against 3, 5 and 4 in the other recorders.
                    String date = (heartLogTime != 0) ? DateUtils2.formatDate(heartLogTime) : DateUtils2.formatDate(curTime);
                    record.setTitle(date);
                    record.setCount(1);
                    logStore.insertClientLog(record);
                    heartLogBuffer = new StringBuffer();
                }
                heartLogBuffer.append(logTime).append(":").append(msg).append(";");
                // Updated after appending so the next call compares days against this entry.
                heartLogTime = curTime;
            }
        });
    }

    @Override
    public void logMessage(final String msg) {
        if (!msgLogOpen) {
            return;
        }
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                long curTime = System.currentTimeMillis();
                String logTime = DateUtils2.formatLogTime(curTime);
                boolean isDifferentDay = msgLogTime != 0 && DateUtils2.isDifferentDay(msgLogTime, curTime);
                Logger2.debug("ClientLogReportManager", "logMsg:" + msg + " isDifferentDay:" + isDifferentDay + " length:" + msgLogBuffer.length());
                // Same buffering scheme as heartbeats, with its own buffer and timestamp; records
                // are stored with count 3.
                if (isDifferentDay || msgLogBuffer.length() > 1000) {
                    String label = msgLogBuffer.toString();
                    UsageRecord record = new UsageRecord(label);
                    record.setByteCount(curTime);
                    String date = (msgLogTime != 0) ? DateUtils2.formatDate(msgLogTime) : DateUtils2.formatDate(curTime);
                    record.setTitle(date);
                    record.setCount(3);
                    logStore.insertClientLog(record);
                    msgLogBuffer = new StringBuffer();
                }
                msgLogBuffer.append(logTime).append(":").append(msg).append(";");
                msgLogTime = curTime;
            }
        });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // onStop only triggers the purge check; onStart does nothing.
        scheduleDailyFlush();
    }

    @Override
    public void onRefresh() {
        // Re-reads all four flags; turning a flag off stops new entries but leaves already
        // buffered text in memory until a later flush in that category.
        heartLogOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isHeartLogRecordOpen();
        msgLogOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isMsgLogRecordOpen();
        localNotificationLogOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isLocalNotificationLogRecordOpen();
        commonLogOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isRecordCommonLog();
    }

    public void scheduleDailyFlush() {
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                long lastTime = DependencyManager.getInstance().getPrefs().getLastClearClientLogTime();
                long curTime = System.currentTimeMillis();
                // Math.abs makes a stored time in the future count too: a last time two days ahead
                // of now gives a difference over 24 hours and purges.
                if (Math.abs(curTime - lastTime) > 24 * 60 * 60 * 1000L) {
                    logStore.clearOldLogs();
                    // The timestamp is saved only after clearOldLogs returns, so an exception
                    // there leaves the next check due again.
                    DependencyManager.getInstance().getPrefs().setLastClearClientLogTime(curTime);
                }
            }
        });
    }

    public void recordCommonLog(final String msg) {
        if (!commonLogOpen) {
            return;
        }
        if (commonLogBuffer == null) {
            commonLogBuffer = new StringBuffer();
        }
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                String logTime = DateUtils2.formatLogTime(currentTime);
                boolean isDifferentDay = (commonLogTime != 0) && DateUtils2.isDifferentDay(commonLogTime, currentTime);
                Logger2.debugConcat("ClientLogReportManager", "recordCommonLog:",msg, " isDifferentDay:", isDifferentDay, " length:", commonLogBuffer.length());
                if (isDifferentDay || commonLogBuffer.length() > 1000) {
                    String label = commonLogBuffer.toString();
                    UsageRecord record = new UsageRecord(label);
                    record.setByteCount(currentTime);
                    String date = (commonLogTime != 0) ? DateUtils2.formatDate(commonLogTime) : DateUtils2.formatDate(currentTime);
                    record.setTitle(date);
                    // Same scheme as the heartbeat recorder, stored with count 5.
                    record.setCount(5);
                    logStore.insertClientLog(record);
                    commonLogBuffer = new StringBuffer();
                }
                commonLogBuffer.append(logTime).append(":").append(msg).append(";");
                commonLogTime = currentTime;
            }
        });
    }

    public void recordLocalNotificationLog(final String msg) {
        if (!localNotificationLogOpen) {
            return;
        }
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                String logTime = DateUtils2.formatLogTime(currentTime);
                // No shared buffer here: each message becomes its own record, titled with today's
                // date and stored with count 4.
                StringBuffer localNotificationLogBuffer = new StringBuffer();
                localNotificationLogBuffer.append(logTime).append(":").append(msg).append(";");

                String label = localNotificationLogBuffer.toString();
                UsageRecord record = new UsageRecord(label);
                record.setByteCount(currentTime);
                String date = DateUtils2.formatDate(currentTime);
                record.setTitle(date);
                record.setCount(4);
                logStore.insertClientLog(record);
            }
        });
    }

    // A push value of 999 marks a clone app, which does not report logs.
    public void reportHeartbeatLog(String contentStr, String msgId, int push) {
        if (TextUtils.isEmpty(contentStr) || push == 999) {
            Logger2.debug("ClientLogReportManager", "reportHbLog contentStr is null or is clone app");
            // The rejection reason is uploaded against msgId so the query still gets an answer.
            uploadLog(msgId, "reportHbLog contentStr is null or is clone app");
            return;
        }

        LogQueryInfo queryInfo = parseLogQuery(contentStr);
        if (queryInfo == null) {
            Logger2.debug("ClientLogReportManager", "reportHbLog parserContent is null");
            uploadLog(msgId, "reportHbLog parserContent is null");
            return;
        }
        String logType = queryInfo.getLogType();
        long startTime = DateUtils2.parseTime(queryInfo.getStartTime());
        long endTime = DateUtils2.parseTime(queryInfo.getEndTime());
        // queryDate comes from the start time alone; the query is rejected when either time parses
        // to 0 or less, start is after end, or either string is empty.
        String queryDate = DateUtils2.toDateString(queryInfo.getStartTime());
        if (TextUtils.isEmpty(logType) || startTime <= 0 || endTime <= 0 || startTime > endTime || TextUtils.isEmpty(queryDate)) {
            Logger2.debug("ClientLogReportManager", "reportHbLog return, query info is invalid");
            uploadLog(msgId, "reportHbLog return, query info is invalid");
            return;
        }

        StringBuilder logMsgBuilder = new StringBuilder();
        List<UsageRecord> list = logStore.queryCodeLogs(logType, queryDate, startTime);

        // Labels are appended in list order and the loop stops after the first record whose byte
        // count (its flush time) exceeds endTime, that record included: records flushed at 10:00,
        // 11:00 and 12:00 with endTime 11:30 all contribute.
        for (UsageRecord record : list) {
            if (record == null) {
                continue;
            }
            logMsgBuilder.append(record.getLabel());
            if (record.getByteCount() > endTime) {
                break;
            }
        }
        boolean isSplit = false;
        Context context = PushCoreController.getInstance().getContext();
        // 500 * 1024 is 512000 characters; text is cut to that length only on a limited network,
        // and is_split tells the receiver it was cut.
        if (logMsgBuilder.length() > 500 * 1024 && NetUtils.isNetworkLimited(context)) {
            logMsgBuilder.delete(500 * 1024, logMsgBuilder.length());
            isSplit = true;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            // boot_time is elapsedRealtime; pro_time subtracts the controller's process start time
            // from it.
            final long bootTime = SystemClock.elapsedRealtime();
            final long proTime = bootTime - PushCoreController.getInstance().getProcessStarTime();

            jsonObject.put("logMsg", logMsgBuilder.toString());
            jsonObject.put("pro_time", proTime);
            jsonObject.put("boot_time", bootTime);
            jsonObject.put("is_split", isSplit);
        } catch (Exception e) {
            Logger2.error("ClientLogReportManager", "report object info create error");
        }

        // If any put failed, whatever fields were already set are still uploaded.
        uploadLog(msgId, jsonObject.toString());
    }

    /**
     * Registers for lifecycle and refresh callbacks before reading the flags, and creates the
     * database-backed store.
     */
    private ClientLogReportManager() {
        ListenerRegistry.getInstance().getLifecycleCache().register(this);
        ListenerRegistry.getInstance().getRefreshCache().register(this);
        if (logStore == null) {
            logStore = new DatabaseTraceMessageStore(PushCoreController.getInstance().getContext());
        }
        heartLogOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isHeartLogRecordOpen();
        msgLogOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isMsgLogRecordOpen();
        localNotificationLogOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isLocalNotificationLogRecordOpen();
        commonLogOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isRecordCommonLog();
    }
}
