package guide;

/**
 * Server rule for one app's notification-permission guide dialog: the minimum days between two
 * shows and the most shows in a year (-1 turns either rule off), and the time window (ms since
 * the epoch, both ends included) in which the dialog may show.
 */
public class NotifyGuideConfig {
    private final int intervalDays;
    private final int maxCount;
    private final long startTime;
    private final long endTime;

    public NotifyGuideConfig(int intervalDays, int maxCount, long startTime, long endTime) {
        this.intervalDays = intervalDays;
        this.maxCount = maxCount;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getIntervalDays() {
        return intervalDays;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
