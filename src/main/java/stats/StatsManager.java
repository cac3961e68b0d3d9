package stats;

import java.util.Arrays;

import app.util2.Logger2;

/**
 * Counts the long connection's connect events: starts, and results by type (0 connect call
 * refused, 1 connected, 2 connect failed, 3 connection lost) with the last reason code.
 */
public class StatsManager {
    private static final StatsManager INSTANCE = new StatsManager();
    private final int[] counts = new int[4];
    private int starts;
    private int lastCode;

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordConnectStart() {
        this.starts++;
    }

    public synchronized void recordConnectEvent(int type, int code) {
        if (type >= 0 && type < this.counts.length) {
            this.counts[type]++;
        }
        this.lastCode = code;
        Logger2.debug("StatsManager", "connect event ", type, " code ", code, " starts ", this.starts,
                " counts ", Arrays.toString(this.counts));
    }
}
