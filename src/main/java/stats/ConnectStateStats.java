package stats;

import app.util2.Logger2;

/**
 * The outcome of the last connect attempt to one server address: 1 connected, 2 failed.
 */
public class ConnectStateStats {
    private static final ConnectStateStats INSTANCE = new ConnectStateStats();
    private volatile int state;
    private volatile long time;

    public static ConnectStateStats getInstance() {
        return INSTANCE;
    }

    public void setState(int state) {
        this.state = state;
        this.time = System.currentTimeMillis();
        Logger2.debug("ConnectStateStats", "state ", state, " at ", this.time);
    }
}
