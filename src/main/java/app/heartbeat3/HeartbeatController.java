package app.heartbeat3;

import app.heartbeat.stat.HbTimeTracker;
import app.timer.TimerTask2;

/**
 * Interface of heartbeat life cycle
 */
public interface HeartbeatController {

    /**
     * Set stable interval from server.
     *
     * @param interval from server
     */
    void setStableHbInterval(long interval);

    /**
     * Get current strategy info.
     *
     * @return Info string
     */
    String getStrategyInfo();

    /**
     * Battery, screen and app foreground changes all re-pick the heartbeat strategy.
     */
    void onBatteryChanged();

    int getTaskId();

    void onScreenStatusChanged();

    /**
     * Called when a network connection is up; starts heartbeats for it.
     */
    void onConnected(String value, HbTimeTracker listener);

    void stopHeart();

    void onAppForeground();

    void onAppBackground();

    boolean isDynamicAlignEnabled();

    void executeHeartbeatTask(int heartTaskId);

    TimerTask2 getHeartbeatTask(int heartTaskId);

    void updateDynamicConfig();
}
