/*
 * Holds one cooling window as an enabled flag, a duration and an end time. The fields are
 * volatile, so values written by the setters on one thread are seen by isCooling on another. The
 * package name is used only in log and toString output.
 */
package push.cooling;

import app.util2.Logger2;

public class CoolingState {
    private volatile boolean enabled = false;
    private volatile long coolingDuration;
    private volatile long endTime;
    private String pkg;

    public CoolingState(){}

    /**
     * A window counts as cooling only when it is enabled and the current time lies less than
     * coolingDuration away from endTime. For example, a window opened at clock 1000 for 500 has
     * end time 1500; at clock 1200 the gap is 300, so it is cooling.
     */
    public boolean isCooling() {
        Logger2.debug("SubscribeServiceOverloadApp", "isCooling is  " + enabled + " abs time = " + Math.abs(endTime - System.currentTimeMillis()) + " mSubCoolingTime =  " + coolingDuration + " pkg= " + pkg);
        if (!enabled) return false;
        else if (Math.abs(endTime - System.currentTimeMillis()) < coolingDuration) {
            return true;
        } else {
            return false;
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCoolingDuration(long coolingDuration) {
        this.coolingDuration = coolingDuration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "SubscribeServiceOverloadApp{" +
                "mSubscribeServiceOverload=" + enabled +
                ", mSubCoolingTime=" + coolingDuration +
                ", mSubCoolingEndTime=" + endTime +
                ", pkg='" + pkg + '\'' +
                '}';
    }

    public CoolingState(boolean enabled, long coolingDuration, long endTime) {
        this.enabled = enabled;
        this.coolingDuration = coolingDuration;
        this.endTime = endTime;
    }

    public CoolingState(boolean enabled, long coolingDuration, long endTime, String pkg) {
        this.enabled = enabled;
        this.coolingDuration = coolingDuration;
        this.endTime = endTime;
        this.pkg = pkg;
    }
}
