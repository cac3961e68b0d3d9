/*
 * Keeps one process-wide pair of a base time and a start time and projects later readings onto the
 * base: the result is baseTime plus the time elapsed since startTime. Both stay 0 until their
 * setters run.
 */
package app.platform;

import app.util2.Logger2;

public class TimeSyncUtil {
    private long baseTime;
    private long startTime;

    private static class InstanceHolder {
        private static final TimeSyncUtil INSTANCE = new TimeSyncUtil();
    }

    public static synchronized TimeSyncUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public long getSyncTime(long startTimeTmp) {
        // With baseTime 1000000, startTime 500 and startTimeTmp 800, the result is 1000300.
        long synsTime = this.baseTime + (startTimeTmp - this.startTime);
        Logger2.d("TimeSynsUtil", "get synsTime: " + synsTime + "; base Time = " + this.baseTime);
        return synsTime;
    }

    public void setBaseTime(long baseTime) {
        Logger2.d("TimeSynsUtil", "set baseTime = " + baseTime);
        this.baseTime = baseTime;
    }

    public void setStartTime(long startTime) {
        Logger2.d("TimeSynsUtil", "set startTime = " + startTime);
        this.startTime = startTime;
    }
}
