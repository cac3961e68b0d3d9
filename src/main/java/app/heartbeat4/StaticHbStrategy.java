/*
 * Fixed-interval heartbeat policy that keeps its own HeartbeatInfo and ignores config and server
 * updates. After a success it switches to 500000 ms, but only while the wrapped strategy's
 * interval exceeds ten minutes and fewer than two failures have been counted at 500000. Any
 * failure returns to the default interval.
 */
package app.heartbeat4;

import app.util2.Logger2;

import net.selrilin.HeartbeatInfo;

/**
 * @ClassName StaticHbStrategy
 * @Description 静态心跳策略
 */
public class StaticHbStrategy implements HbStrategy {

    /**
     * 默认的静态心跳间隔
     */
    private long defaultInterval;
    private long curInterval;
    /**
     * 可以是动态心跳，也可以是固定时间的静态心跳策略
     */
    private HbStrategy dynamicStrategy;
    private HeartbeatInfo hbState;
    /**
     * 在500000ms间隔下心跳失败的次数
     */
    private int failCount = 0;

    public StaticHbStrategy(long defaultInterval, HbStrategy dynamicStrategy) {
        this.defaultInterval = defaultInterval;
        this.curInterval = defaultInterval;
        this.dynamicStrategy = dynamicStrategy;
        this.hbState = new HeartbeatInfo();
        this.hbState.setCurHbInterval(defaultInterval);
        Logger2.info("StaticHbStrategy", "mDefaultStaticInterval=" + defaultInterval);
    }

    @Override
    public void updateConfig(app.heartbeat2.DynamicHbStrategy config) {
        // 使用静态心跳时，不用更新时间间隔
    }

    @Override
    public void setStableHbFromServer(long interval) {
        Logger2.log("setStableHbInfoFromServer");
    }

    @Override
    public HeartbeatInfo getHbState() {
        return hbState;
    }

    @Override
    public long getCurHbInterval() {
        return curInterval;
    }

    @Override
    public void onHbFail() {
        Logger2.log("static strategy error");
        // Failures are counted only at 500000 ms. A success at that interval resets the count.
        // Once two failures are counted, the switch stays blocked until loadHbState resets the
        // count.
        if (curInterval == 500000L) {
            failCount++;
        }
        curInterval = defaultInterval;
        this.hbState.setCurHbInterval(curInterval);
    }

    @Override
    public void onHbSuccess() {
        Logger2.log("static strategy success");
        if (curInterval != 500000L && failCount < 2
                && this.dynamicStrategy.getCurHbInterval() > 10 * 60 * 1000) {
            Logger2.log("change static mobile interval");
            curInterval = 500000L;
        }
        if (curInterval == 500000L) {
            failCount = 0;
        }
        this.hbState.setCurHbInterval(curInterval);
    }

    @Override
    public long getDownDetectionStableTime() {
        return this.dynamicStrategy != null ? this.dynamicStrategy.getDownDetectionStableTime() : 0;
    }

    @Override
    public HeartbeatInfo loadHbState(String netId) {
        Logger2.log("static update hbInfo");
        curInterval = defaultInterval;
        failCount = 0;
        hbState.setNetId(netId);
        hbState.setCurHbInterval(curInterval);
        // Resets the interval and fail count for the new network and binds the network id to the
        // local state. No stored record is read, so it returns null.
        return null;
    }

    @Override
    public long getNextInterval() {
        return curInterval;
    }

}
