/*
 * Aggregates one date's network-up periods with two counters, fake-online time and clock-alignment
 * delay. Network time sums AlveTec durations and long-link time sums online process records.
 * toReport adds their ratio and a nested text dump, while toJsonString nests each period's JSON as
 * text. The finished flag is set separately through markFinished and does not depend on any stop
 * time.
 */
package netmonitor2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.DateUtils2;

public class NetMonitorItem {

    /**
     * date is only stored, printed and serialized. The two record times are set only through the
     * five-argument constructor.
     */
    private String date;
    private long recordStartTime, recordEndTime;

    /**
     * Kept in insertion order, and the last entry is the period that finishLastRecord closes.
     */
    private List<AlveTec> netRecords;

    private boolean finished;

    /**
     * Added through addFakeOnlineTime and reported and serialized on its own. It is not part of
     * the network or long-link totals.
     */
    private long fakeOnlineTime;

    /**
     * 时钟对齐延迟
     */
    private long clockAlimentTime;

    public NetMonitorItem() {
        // A copy-on-write list, so the report and JSON loops can run while periods are added.
        this.netRecords = new CopyOnWriteArrayList<>();
        fakeOnlineTime = 0;
        clockAlimentTime = 0;
    }

    public NetMonitorItem(String date) {
        this();
        this.date = date;
    }

    public NetMonitorItem(String date, long recordStartTime, long recordEndTime, long fakeOnlineTime, long clockAlimentTime) {
        this();
        this.date = date;
        this.recordStartTime = recordStartTime;
        this.recordEndTime = recordEndTime;
        this.fakeOnlineTime = fakeOnlineTime;
        this.clockAlimentTime = clockAlimentTime;
    }

    public void addClockAliment(long clockAliment) {
        // Additions are not checked, so negative values reduce the total.
        clockAlimentTime += clockAliment;
    }

    public void addFakeOnlineTime(long fakeOnlineTime) {
        this.fakeOnlineTime += fakeOnlineTime;
    }

    public void addAlveTec(AlveTec alveTec) {
        if (alveTec != null) {
            netRecords.add(alveTec);
        }
    }

    public void markFinished() {
        finished = true;
    }

    /**
     * 以当前时间结束最后一条联网记录，原因码为 -1003。
     */
    public boolean isOnline() {
        // The result is true only if that finish changed a stop time. It is false when there is no
        // period or everything was already closed.
        return finishLastRecord(System.currentTimeMillis(), -1003);
    }

    public long getClockAlimentTime() {
        return clockAlimentTime;
    }

    public String getDate() {
        return date;
    }

    public long getFakeOnlineTime() {
        return fakeOnlineTime;
    }

    public AlveTec getLastAlveTec() {
        if (netRecords.size() > 0) {
            return netRecords.get(netRecords.size() - 1);
        }
        return null;
    }

    public long getRecordEndTime() {
        return recordEndTime;
    }

    public List<AlveTec> getNetRecords() {
        return netRecords;
    }

    public long getRecordStartTime() {
        return recordStartTime;
    }

    public long getTotalNetTime() {
        // Open periods add 0, because getDuration needs both times.
        if (netRecords == null) {
            return 0;
        }
        long total = 0;
        for (AlveTec alveTec : netRecords) {
            if (alveTec != null) {
                total += alveTec.getDuration();
            }
        }
        return total;
    }

    /**
     * Sums online process-record time across all periods.
     */
    public long getTotalLongLinkTime() {
        if (netRecords == null) {
            return 0;
        }
        long total = 0;
        for (AlveTec alveTec : netRecords) {
            if (alveTec != null) {
                total += alveTec.getTotalLongLinkTime();
            }
        }
        return total;
    }

    public boolean isFinished() {
        return finished;
    }

    public String toReport() {
        long totalNetTime = getTotalNetTime();
        long totalLongLinkTime = getTotalLongLinkTime();
        StringBuilder sb = new StringBuilder();
        sb.append("当前记录的NetMonitorItem：");
        sb.append("\n");
        sb.append("日期：");
        sb.append(date);
        sb.append("\n");
        sb.append("设备在网时长：");
        sb.append(DateUtils2.formatDuration(totalNetTime));
        sb.append("  |  ");
        sb.append("长连接在线时间：");
        sb.append(DateUtils2.formatDuration(totalLongLinkTime));
        sb.append("\n");

        if (totalNetTime != 0) {
            // Example: 45 minutes of long-link time over 60 minutes of network time prints 0.75.
            // The zero check above prevents a NaN or Infinity from the float division.
            float online = totalLongLinkTime / (float) totalNetTime;
            sb.append("在线率：");
            sb.append(online);
            sb.append("\n");
        } else {
            sb.append("totalNetTime is zero.  error !!!");
            sb.append("\n");
        }

        sb.append("假在线在线时长：" + DateUtils2.formatDuration(fakeOnlineTime));
        sb.append("\n");
        sb.append("时钟对齐延迟时长：" + DateUtils2.formatDuration(clockAlimentTime));
        sb.append("\n");
        appendNetRecords(getNetRecords(), sb);
        return sb.toString();
    }

    private void appendNetRecords(List<AlveTec> netRecords, StringBuilder sb) {
        if (netRecords == null || netRecords.size() <= 0) {
            return;
        }
        // Numbering starts at 1 and counts only non-null entries. appendLongLinkRecords does the
        // same for each period's long links.
        int index = 1;
        for (AlveTec record : netRecords) {
            if (record != null) {
                sb.append("\n");
                sb.append("AlveTec-");
                sb.append(index);
                sb.append("\n");
                record.appendTo(sb);
                appendLongLinkRecords(record.getLongLinkRecords(), sb);
                index++;
            }
        }
    }

    private void appendLongLinkRecords(List<LongLinkRecord> records, StringBuilder sb) {
        if (records == null || records.size() <= 0) {
            return;
        }
        int index = 1;
        for (LongLinkRecord record : records) {
            if (record != null) {
                sb.append("=======================");
                sb.append("\n");
                sb.append("LongLinkRecord-");
                sb.append(index);
                sb.append(" : ");
                sb.append("\n");
                record.appendTo(sb);
                index++;
            }
        }
    }

    /**
     * Stores the given list as it is; later addAlveTec calls add to that list.
     */
    public void setNetRecords(List<AlveTec> netRecords) {
        this.netRecords = netRecords;
    }

    /**
     * Closes only the newest period, through AlveTec.finish. It returns false when there are no
     * periods.
     */
    public boolean finishLastRecord(long snapshotTime, int reason) {
        AlveTec lastAlveTec = getLastAlveTec();
        if (lastAlveTec != null) {
            return lastAlveTec.finish(snapshotTime, reason);
        }
        return false;
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("date", getDate());

            long totalNetTime = getTotalNetTime();
            // "nt" and "llt" are recomputed from the records on each call.
            object.put("nt", totalNetTime);

            long totalLongLinkTime = getTotalLongLinkTime();
            object.put("llt", totalLongLinkTime);

            object.put("fakeOnlineTime", fakeOnlineTime);
            object.put("clockAlimentTime", clockAlimentTime);

            JSONArray netRecordsArray = new JSONArray();
            for (AlveTec alveTec : netRecords) {
                if (alveTec != null) {
                    netRecordsArray.put(alveTec.toJsonWithRecords());
                }
            }
            // Each entry already holds "llRec" as text, so the output nests JSON as text two
            // levels deep.
            object.put("nRec", netRecordsArray.toString());
        } catch (Exception e) {
            // Any exception prints a stack trace, and the fields put so far are still returned as
            // a string.
            e.printStackTrace();
        }
        return object.toString();
    }
}
