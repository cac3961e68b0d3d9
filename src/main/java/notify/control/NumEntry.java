/*
 * Mutable record of a count over a start and end time. Nothing is validated when it is set, so
 * callers check isValid before trusting the range.
 */
package notify.control;

public class NumEntry {

    private int num;
    private long startTime;
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public int getNum() {
        return num;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isValid() {
        // Requires a positive start and an end strictly after it. Start 0 is invalid, and start
        // 100 with end 100 is invalid, but 100 to 101 is valid.
        return startTime > 0 && endTime > startTime;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "LocalNotificationNumEntity{" +
                "mNum=" + num +
                ", mStartTime=" + startTime +
                ", mEndTime=" + endTime +
                '}';
    }
}
