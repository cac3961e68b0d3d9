/*
 * Represents one timed phase in a singly linked chain. start and end each capture both the elapsed
 * realtime clock, which keeps running in deep sleep, and the uptime clock, which stops. The gap
 * between the two spans is the sleep time. Cost and sleep read as -1 until both ends are captured
 * in order. putTimings writes them into a report map under keys that each subclass supplies.
 */
package app.phase;

import android.os.SystemClock;

import java.util.Map;

import app.util2.Logger2;

public abstract class PhaseNode {
    /**
     * Holds the elapsedRealtime reading taken by start; the two fields ending in Millis hold
     * uptimeMillis readings.
     */
    private long startUptime;
    private long endUptime;
    private long startUptimeMillis;
    private long endUptimeMillis;
    protected String phaseName;
    private boolean started = false;
    private PhaseNode nextNode;

    public void putTimings(Map<String, String> timeMap) {
        if (timeMap == null) {
        Logger2.d("PhaseNode", "map is null");
            return;
        }
        timeMap.put(getCostKey(), String.valueOf(this.getCost()));
        // Sleep below 100 ms, including the -1 of an incomplete phase, is left out of the map.
        // Cost is always written, even when it is -1.
        if (this.getSleep() >= 100L) {
            timeMap.put(getSleepKey(), String.valueOf(this.getSleep()));
        }
    }

    public void end(){
        this.endUptime = SystemClock.elapsedRealtime();
        this.endUptimeMillis = SystemClock.uptimeMillis();
    }

    public long getCost(){
        // startUptime > 0 rules out a phase that was never started. The first check gives -1 while
        // end has not been called, because endUptime is then 0.
        if(this.endUptime >= this.startUptime && this.startUptime > 0){
            long diff = this.endUptime - this.startUptime;
            return diff;
        }
        return -1;
    }

    public PhaseNode getNext() {
        return nextNode;
    }

    // Time spent in deep sleep: elapsed realtime minus uptime over the phase
    public long getSleep(){
        long sleep = -1;
        // Example: elapsed 5000 to 8000 and uptime 2000 to 2500 give 3000 - 500 = 2500 ms of
        // sleep.
        if(this.endUptime >= this.startUptime && this.startUptime > 0 && this.endUptimeMillis >= this.startUptimeMillis && this.startUptimeMillis > 0){
            sleep = (this.endUptime - this.startUptime) - (this.endUptimeMillis - this.startUptimeMillis);
        }
        return sleep;
    }

    /**
     * Returns 0 if start was never called.
     */
    public long getStartElapsedTime() {
        return startUptime;
    }

    public boolean isStarted() {
        return started;
    }

    public void setNext(PhaseNode next) {
        nextNode = next;
    }

    public void start(){
        this.startUptime = SystemClock.elapsedRealtime();
        this.startUptimeMillis = SystemClock.uptimeMillis();
        this.started = true;
    }

    @Override
    public String toString() {
        return "PhaseNode{" +
                "mName='" + phaseName + '\'' +
                "mCost=" + getCost() +
                ", mSleep=" + getSleep()+
                ", mStartElapsedTime=" + startUptime +
                ", mEndElapsedTime=" + endUptime +
                ", mStartUpDateTime=" + startUptimeMillis +
                ", mEndUpDateTime=" + endUptimeMillis +
                '}';
    }

    protected abstract String getCostKey();
    protected abstract String getSleepKey();
}
