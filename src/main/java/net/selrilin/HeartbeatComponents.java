/*
 * Holds the heartbeat collaborators in one container through plain setters and getters, with no
 * validation and no defaults. Each getter returns null until its matching setter has been called.
 * The getter and setter names do not always match the field they use, so follow the field.
 */
package net.selrilin;

import app.heartbeat.stat.ConnectionStat;

import app.heartbeat.stat.HbTimeTracker;

import app.heartbeat.scheduler.SchedulerHolder;

import push.heartbeat2.HeartbeatListener;

import app.heartbeat2.HeartbeatConfig;

import app.timer.AlarmTimer;

/**
 * HeartbeatComponents，心跳核心组件管理容器
 */

public class HeartbeatComponents {
    private ConnectionStat connectionStat;
    /**
     * Written by setEventListener and returned by getConnectionStat.
     */
    private AlarmTimer eventListener;
    private SchedulerHolder schedulerHolder;
    private HbTimeTracker heartbeatStrategy;
    private HeartbeatConfig pushStrategy;
    private HeartbeatListener netStateMonitor;

    /**
     * Returns the AlarmTimer stored by setEventListener, not the ConnectionStat; that one is read
     * through getConnectionStatHolder.
     */
    public AlarmTimer getConnectionStat() {
        return eventListener;
    }

    public HeartbeatConfig getPushStrategy() {
        return pushStrategy;
    }

    public SchedulerHolder getSchedulerHolder() {
        return schedulerHolder;
    }

    public HeartbeatListener getNetStateMonitor() {
        return netStateMonitor;
    }

    public ConnectionStat getConnectionStatHolder() {
        return connectionStat;
    }

    public HbTimeTracker getHeartbeatStrategy() {
        return heartbeatStrategy;
    }

    public void setEventListener(AlarmTimer eventListener) {
        this.eventListener = eventListener;
    }

    public void setPushStrategy(HeartbeatConfig pushStrategy) {
        this.pushStrategy = pushStrategy;
    }

    public void setSchedulerHolder(SchedulerHolder schedulerHolder) {
        this.schedulerHolder = schedulerHolder;
    }

    public void setNetStateMonitor(HeartbeatListener netStateMonitor) {
        this.netStateMonitor = netStateMonitor;
    }

    public void setConnectionStat(ConnectionStat connectionStat) {
        this.connectionStat = connectionStat;
    }

    public void setHeartbeatStrategy(HbTimeTracker heartbeatStrategy) {
        this.heartbeatStrategy = heartbeatStrategy;
    }
}
