/*
 * Holds the start, last and end timestamps and an int state for a push item;
 * RemoteNotificationContent extends it to add notification content.
 */
package com.vivo.pushcommon.model;

public class PushTimeInfo {
    protected long startTime;
    protected long lastTime;
    protected long endTime;
    protected int state;

    /**
     * All timestamps default to 0, and state is 0 here unless the int constructor supplies another
     * value.
     */
    public PushTimeInfo() {
        super();
        this.state = 0;
    }

    public PushTimeInfo(int state) {
        super();
        this.state = state;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public int getState() {
        return this.state;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
