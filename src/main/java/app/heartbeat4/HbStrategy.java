/*
 * Contract for heartbeat interval policies: feed success and failure outcomes, read the current
 * and next intervals, and load per-network state.
 */
package app.heartbeat4;


import net.selrilin.HeartbeatInfo;

/**
 * @ClassName HbStrategy
 * @Description 心跳包算法接口
 */
public interface HbStrategy {

    void updateConfig(app.heartbeat2.DynamicHbStrategy config);

    void setStableHbFromServer(long interval);

    HeartbeatInfo getHbState();

    long getCurHbInterval();

    void onHbFail();

    void onHbSuccess();

    long getDownDetectionStableTime();

    /**
     * 加载心跳 HbInfo 信息
     */
    HeartbeatInfo loadHbState(String netId);

    /**
     * 获取下次心跳间隔
     */
    long getNextInterval();

}
