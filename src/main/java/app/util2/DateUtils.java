package app.util2;

import java.util.Calendar;

/**
 * Day boundaries in millis, in the device's time zone.
 */
public class DateUtils {
    private static final long DAY_MILLIS = 86400000L;

    public static long today() {
        return getTodayStartTime();
    }

    public static long getTodayStartTime() {
        return DateUtils2.startOfDay(System.currentTimeMillis(), 0);
    }

    public static long getTodayStamp() {
        return getTodayStartTime();
    }

    public static long getStartTimeOfDaysAgo(int days) {
        return DateUtils2.startOfDay(System.currentTimeMillis(), -days);
    }

    public static long getDaysAgo(int days) {
        return getStartTimeOfDaysAgo(days);
    }

    public static long getTimeBeforeDays(int days) {
        return System.currentTimeMillis() - days * DAY_MILLIS;
    }

    public static long getMonthStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTodayStartTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
