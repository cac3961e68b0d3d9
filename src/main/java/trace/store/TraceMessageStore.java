/*
 * Declares the storage operations for per-user trace messages and typed client log entries, which
 * DatabaseTraceMessageStore implements over SQLite.
 */
package trace.store;

import com.vivo.push.tracemessage.bean.TraceMessage;

import java.util.List;

import app.usage.UsageRecord;

public interface TraceMessageStore {
    boolean updateTraceMessage(String messageId, int userId, String traceList, int traceSize, int uploadState, boolean intercept);

    /**
     * In the SQLite implementation, returns the number of trace rows deleted, or -1 on failure.
     */
    int deleteOldTraceMessages(int latestDeleteTime, int msgCount);

    boolean insertClientLog(UsageRecord usageRecord);

    int deleteHbTimeoutLogs();

    TraceMessage queryTraceMessage(String messageId, int userId);

    int clearOldLogs();

    List<UsageRecord> queryCodeLogs(String logType, String date, long saveTime);

    List<UsageRecord> queryLogsBeforeTime(String logType, long currentTime);
}
