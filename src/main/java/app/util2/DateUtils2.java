package app.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date keys and time texts. A day key is "yyyy-MM-dd" in the device's time zone, the same for
 * every method that names a day; times read as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils2 {
    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MILLIS = 86400000L;
    /** Memory checks are let through at most once in this span. */
    private static final long CHECK_INTERVAL = 3600000L;
    private static long lastCheckTime;
    private static String lastRetryDay;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /** Millis of the pattern's text, or -1 when it does not parse. */
    private static long parse(String pattern, String text) {
        if (text == null) {
            return -1L;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }

    static long startOfDay(long time, int daysToAdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, daysToAdd);
        return calendar.getTimeInMillis();
    }

    /** The current time in the given pattern. */
    public static String format(String pattern) {
        return format(pattern, System.currentTimeMillis());
    }

    public static String format(long time) {
        return format(DAY, time);
    }

    public static String formatDate(long time) {
        return format(DAY, time);
    }

    public static String formatDay(long time) {
        return format(DAY, time);
    }

    public static String getDateKey(long time) {
        return format(DAY, time);
    }

    public static String formatTime(long time) {
        return format(TIME, time);
    }

    public static String formatTime(Long time) {
        return time == null ? "null" : formatTime(time.longValue());
    }

    public static String formatLogTime(long time) {
        return format(TIME, time);
    }

    public static String formatTimestamp(long time) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    /** A span of millis as hours:minutes:seconds. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L);
    }

    public static String getCurrentDate() {
        return format(DAY);
    }

    public static String getCurrentDate(String pattern) {
        return format(pattern);
    }

    public static String getToday() {
        return format(DAY);
    }

    public static String getTodayDate() {
        return format(DAY);
    }

    public static String getTodayKey() {
        return format(DAY);
    }

    public static String today() {
        return format(DAY);
    }

    public static boolean isToday(String day) {
        return getToday().equals(day);
    }

    /** The day key of yesterday, the last whole day to report on. */
    public static String getReportDate() {
        return format(DAY, startOfDay(System.currentTimeMillis(), -1));
    }

    public static String getDateBefore(int days, long time) {
        return format(DAY, time - days * DAY_MILLIS);
    }

    /** The day key of a time given in seconds. */
    public static String getDateString(long seconds) {
        return format(DAY, seconds * 1000L);
    }

    /** The start of the keyed day in seconds, or -1. */
    public static long getDateSeconds(String day) {
        long time = parse(DAY, day);
        return time < 0 ? -1L : time / 1000L;
    }

    /** The last millisecond of the keyed day, or -1. */
    public static long getEndTimeOfDay(String day) {
        long time = parse(DAY, day);
        return time < 0 ? -1L : startOfDay(time, 1) - 1L;
    }

    public static long parseTime(String text) {
        return parse(TIME, text);
    }

    /** The day key of a "yyyy-MM-dd HH:mm:ss" text, or null when it does not parse. */
    public static String toDateString(String text) {
        long time = parse(TIME, text);
        return time < 0 ? null : format(DAY, time);
    }

    public static long getTodayStart() {
        return startOfDay(System.currentTimeMillis(), 0);
    }

    public static long getTodayStartTime() {
        return getTodayStart();
    }

    public static long getBaseTimeMillis() {
        return getTodayStart();
    }

    public static long getReferenceTime() {
        return getTodayStart();
    }

    public static long cutoffTime() {
        return getTodayStart();
    }

    public static long getNextDayStart(long time) {
        return startOfDay(time, 1);
    }

    public static boolean isDifferentDay(long time1, long time2) {
        return startOfDay(time1, 0) != startOfDay(time2, 0);
    }

    public static boolean isBeyondDays(long start, long end, int days) {
        return end - start > days * DAY_MILLIS;
    }

    /** True at most once an hour: the first call after the span has passed takes the slot. */
    public static synchronized boolean isCheckTime(long time) {
        if (Math.abs(time - lastCheckTime) < CHECK_INTERVAL) {
            return false;
        }
        lastCheckTime = time;
        return true;
    }

    /** True on the first call of each day. */
    public static synchronized boolean shouldRetrySync() {
        String today = getToday();
        if (today.equals(lastRetryDay)) {
            return false;
        }
        lastRetryDay = today;
        return true;
    }
}
