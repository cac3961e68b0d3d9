/*
 * Keeps the millisecond timestamps for one key and type, parsed from a comma-separated string.
 * addTimestamp appends a value and sorts the list, then writes back through
 * CybeLiaDialogRecordManager only entries newer than 365 days, each followed by a comma. The count
 * within a year and the latest time are computed only at parse time.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.crypto.CybeLiaDialogRecordManager;

import app.util2.NumberParser;

public class TimestampRecord {
    private List<Long> mTimestamps = new ArrayList<>();
    private long mLatestTime;
    private int mCountInYear;
    private String mKey;
    private int mType;

    public TimestampRecord(String key, int type, String timestamp) {
        mKey = key;
        mType = type;
        parseTimestamps(timestamp);
    }

    private void parseTimestamps(String timestamps) {
        if (TextUtils.isEmpty(timestamps)) {
            return;
        }

        // split drops trailing empty parts, so a string written by addTimestamp, which ends in a
        // comma, parses back without an extra entry.
        String[] array = timestamps.split(",");
        if (array.length == 0) {
            return;
        }

        for (int i = 0; i < array.length; i++) {
            // Unparsable parts become 0 rather than failing the whole record.
            mTimestamps.add(NumberParser.parseLongOr(array[i], 0L));
        }
        // Takes the last entry in string order, not the maximum; for example "5,3" gives 3.
        mLatestTime = mTimestamps.get(mTimestamps.size() - 1);
        mCountInYear = countWithinYear(mTimestamps);
    }

    /**
     * Returns the in-memory size, which still counts entries older than a year even though they
     * were left out of the stored string. For example, stored "1,2" plus a current time returns 3
     * but writes only the current time. Neither mLatestTime nor mCountInYear is refreshed here.
     */
    public synchronized int addTimestamp(long timestamp) {
        mTimestamps.add(timestamp);
        Collections.sort(mTimestamps);

        long oneYear = 365L * 24 * 60 * 60 * 1000;
        long earliest = System.currentTimeMillis() - oneYear;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mTimestamps.size(); i++) {
            if (mTimestamps.get(i) > earliest) {
                builder.append(mTimestamps.get(i));
                builder.append(",");
            }
        }

        CybeLiaDialogRecordManager.getInstance().putRecord(mKey, mType, builder.toString());
        return mTimestamps.size();
    }

    public long getLatestTime() {
        return mLatestTime;
    }

    /**
     * 查询一年之内的记录次数
     */
    private int countWithinYear(List<Long> sortedList) {
        int annualAmount = 0;
        long oneYear = 365L * 24 * 60 * 60 * 1000;
        // Uses a fixed 365-day window ending at the current time, ignoring leap days; only entries
        // strictly newer than its start are counted.
        long earliest = System.currentTimeMillis() - oneYear;
        for (long date : sortedList) {
            if (date > earliest) {
                annualAmount += 1;
            }
        }
        return annualAmount;
    }

    public int getCountInYear() {
        return mCountInYear;
    }

}
