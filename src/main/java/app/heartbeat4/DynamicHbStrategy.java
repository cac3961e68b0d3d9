/*
 * Adapts the heartbeat interval to the network. A run of successes at one interval lengthens it by
 * one step, and a failure shortens it. The state turns stable in three cases: at the maximum
 * interval, on a failure right after a completed success run, or when down detection reaches its
 * minimum gap. Interval, counters and stable flags live in a HeartbeatInfo that is saved to the
 * ConnectionStat under the network id plus getKeySuffix(). DownDetection is consulted on every
 * failure, and getNextInterval shortens the wait by the time since data was last received.
 */
package app.heartbeat4;

import android.content.Context;

import app.platform.NetworkUtil;
import app.util2.Logger2;

import com.vivo.push.restructure.PushCoreController;

import net.selrilin.HeartbeatInfo;

import push.heartbeat2.HeartbeatListener;

import app.heartbeat.stat.ConnectionStat;
import app.heartbeat.stat.HbTimeTracker;

/**
 * @ClassName DynamicHbStrategy
 * @Description 动态心跳策略
 */
public class DynamicHbStrategy implements HbStrategy {

    private Context context;
    /**
     * 心跳配置信息
     */
    private app.heartbeat2.DynamicHbStrategy settings;
    /**
     * 当前心跳间隔
     */
    private long curHbInterval;
    /**
     * 心跳信息存储
     */
    protected ConnectionStat store;
    /**
     * 心跳状态信息
     */
    protected HeartbeatInfo hbState;
    /**
     * 检测信息上报
     */
    private HeartbeatListener reportListener;
    /**
     * 记录上次接收数据的时间
     */
    private HbTimeTracker receiveTracker;
    /**
     * 心跳下坠检测
     */
    private DownDetection downDetection;

    /**
     * store must be assigned before initHbState, which reads from it. The state must be loaded
     * before curHbInterval is derived. A stored interval of 0 falls back to the config's first
     * interval.
     */
    public DynamicHbStrategy(String netId, app.heartbeat2.DynamicHbStrategy hbConfig, HbTimeTracker tracker,
                             ConnectionStat store, HeartbeatListener reportListener, DownDetection downDetection) {
        context = PushCoreController.getInstance().getContext();
        this.settings = hbConfig;
        this.receiveTracker = tracker;
        this.store = store;
        this.reportListener = reportListener;
        initHbState(netId);
        this.curHbInterval = (hbState.getCurHbInterval() != 0L ? hbState.getCurHbInterval() : hbConfig.getFirstHbInterval());
        this.downDetection = downDetection;
        Logger2.d("DynamicHbStrategy", "DynamicHbStrategy init mCurHbInterval: " + curHbInterval);
    }

    /**
     * 当前时间与上次消息接收时间比较，确定当前周期是否需要进行心跳检测
     */
    private boolean isWithinInterval(long now, long last) {
        // A last time of 0 means nothing has been received yet. For example, interval 60000 with
        // data last received 20000 ms ago gives true.
        return last != 0L && now - last < curHbInterval;
    }

    /**
     * 更新本地的动态心跳配置和状态数据
     */
    @Override
    public void updateConfig(app.heartbeat2.DynamicHbStrategy config) {
        // An interval outside [min, max] is clamped, and the success count and over-threshold flag
        // are cleared, so the upward climb restarts from the clamped value.
        this.settings  = config;
        Logger2.log("before updateConfig mCurHbInterval:" + curHbInterval);
        // 如果心跳间隔小于最小间隔，就将心跳间隔设置为最小间隔
        if (curHbInterval < config.getMinInterval()) {
            curHbInterval = config.getMinInterval();
            hbState.clearSuccessCount();
            hbState.setSuccessCountOverThreshold(false);
        }
        // 如果大于最大间隔就设置为最大间隔
        if (curHbInterval > config.getMaxInterval()) {
            curHbInterval = config.getMaxInterval();
            hbState.clearSuccessCount();
            hbState.setSuccessCountOverThreshold(false);
        }
        // The possibly clamped interval is written into the state but is not saved to the store
        // here.
        hbState.setCurHbInterval(curHbInterval);
        Logger2.log("mCurHbInterval:" + curHbInterval);
        Logger2.traceInfo(context, "更新动态心跳配置成功，当前心跳值为： " + curHbInterval);
    }

    @Override
    public void setStableHbFromServer(long interval) {
        Logger2.logMessage("setStableHbInfoFromServer: " + interval, true);
        Logger2.traceState(context, "回执携带稳定态心跳间隔，直接进入稳定态心跳，服务端下发稳定态时间：" + interval);
        // A client that is already stable keeps its own interval. Otherwise the server value is
        // adopted and persisted.
        if (hbState != null && hbState.isStable()) {
            // 可能存在稳定态的状态，不再更新时间了
            Logger2.log("client is already stable, not use server value ");
            return;
        }
        curHbInterval = interval;
        // If no state exists yet, it is loaded for the current network id before the interval is
        // written into it.
        if (hbState == null) {
            initHbState(NetworkUtil.getNetworkId());
        }
        hbState.setCurHbInterval(curHbInterval);
        if (null != store) {
            store.save(hbState.getNetId() + getKeySuffix(), hbState);
        }
    }

    @Override
    public HeartbeatInfo getHbState() {
        return hbState;
    }

    @Override
    public long getCurHbInterval() {
        return curHbInterval;
    }

    @Override
    public void onHbFail() {
        Logger2.log("hb fail");
        Logger2.traceError(context, "心跳失败");
        // The failed interval first drops by one step, and down detection may then replace the
        // result. For example, 300000 with a step of 30000 proposes 270000.
        long nextHbInterval = curHbInterval - settings.getHbStep();
        long downDetectionInterval = downDetection.resolveNextInterval(hbState, nextHbInterval, settings);
        // 改为下坠心跳
        if (downDetectionInterval > 0) {
            nextHbInterval = downDetectionInterval;
        // 到达默认的最小心跳间隔
        } else if (nextHbInterval <= settings.getMinInterval()) {
            Logger2.log("reached min interval");
            nextHbInterval = settings.getMinInterval();
            if (curHbInterval > nextHbInterval) {
                Logger2.log("report reached min interval");
                reportListener.reportRecord(hbState, 1);
            }
        }
        curHbInterval = nextHbInterval;
        // 进入稳定态
        if ((!hbState.isStable() && hbState.isSuccessCountOverThreshold())
                || (downDetectionInterval > 0 && downDetection.isMinHbGap(curHbInterval))) {
            Logger2.log("enter stable");
            hbState.updateStable(true, curHbInterval);
            if (downDetectionInterval > 0) {
                curHbInterval = this.settings.getMinInterval();
            }
            Logger2.traceState(context, "进入稳定态，稳定态心跳间隔：" + curHbInterval);
            reportListener.reportRecord(hbState, 0);
            // Heartbeats are paused on entering stable. The next success in onHbSuccess reports
            // the stable interval to the server and resumes them.
            hbState.pause();
        } else if (hbState.isStable()) {
            Logger2.log("exit stable");
            Logger2.traceState(context, "退出稳定态");
            hbState.setStable(false);
            hbState.resumeHeartbeat();
        }
        // The success count restarts on every failure, and the state is saved so the new interval
        // survives a reload.
        hbState.resetSuccessCount();
        hbState.setCurHbInterval(curHbInterval);
        store.save(hbState.getNetId() + getKeySuffix(), hbState);
        Logger2.traceState(context, "onHbFail: " + hbState);
    }

    @Override
    public void onHbSuccess() {
        Logger2.log("hb success");
        Logger2.traceState(context, "心跳成功");
        // Reaching getSuccessTryCount() raises the interval one step and clears the count. The
        // interval therefore climbs one step per threshold-length run of successes.
        hbState.incrementSuccessCount();
        if (!hbState.isStable()) {
            Logger2.log("not stable status");
            Logger2.traceInfo(context, "当前未处于稳定态");
            // 设置一个临时变量，仅在hbState.isStable()不是稳定态的时候才赋值给curHbInterval
            long nextHbInterval = curHbInterval;
            // 相同间隔心跳成功的次数在超过阈值
            if (hbState.getSuccessCount() >= settings.getSuccessTryCount()) {
                Logger2.log("success over threshold : " + settings.getSuccessTryCount());
                Logger2.traceState(context, "连续心跳成功次数达到阈值 : " + settings.getSuccessTryCount());
                nextHbInterval += settings.getHbStep();
                // 达到最大心跳间隔，进入稳定态
                if (nextHbInterval >= settings.getMaxInterval()) {
                    Logger2.log("reached max hb interval, set stable");
                    Logger2.traceState(context, "触达最大心跳间隔，进入稳定态");
                    nextHbInterval = settings.getMaxInterval();
                    hbState.updateStable(true, curHbInterval);
                    if (curHbInterval < nextHbInterval) {
                        Logger2.log("report reached max interval");
                        reportListener.reportRecord(hbState, 2);
                        reportListener.reportStableToServer(curHbInterval);
                    }
                }
                if (!hbState.isSuccessCountOverThreshold()) {
                    hbState.setSuccessCountOverThreshold(true);
                }
                hbState.clearSuccessCount();
            } else if (hbState.isSuccessCountOverThreshold()) {
                hbState.setSuccessCountOverThreshold(false);
            }
            // If stable was just set, curHbInterval keeps the last successful value instead of
            // taking the raised one.
            if (!hbState.isStable()) {
                curHbInterval = nextHbInterval;
            }
            Logger2.log("next hb interval ： " + curHbInterval);
            Logger2.traceState(context, "下一次心跳间隔：" + curHbInterval);
            hbState.setCurHbInterval(curHbInterval);
            store.save(hbState.getNetId() + getKeySuffix(), hbState);
        } else {
            Logger2.log("Hb is stable ： " + curHbInterval);
            Logger2.traceState(context, "当前处于稳定态，心跳间隔：" + curHbInterval);
            // While stable, only the first success after a pause reports the interval to the
            // server and resumes heartbeats.
            if (hbState.isPaused()) {
                reportListener.reportStableToServer(curHbInterval);
                hbState.resumeHeartbeat();
            }
        }
    }

    @Override
    public long getDownDetectionStableTime() {
        // 0 is returned when no state is loaded.
        return hbState != null ? hbState.getDownDetectionStableTime() : 0;
    }

    @Override
    public HeartbeatInfo loadHbState(String netId) {
        // The current state is replaced by the stored record for that network. curHbInterval is
        // left unchanged.
        HeartbeatInfo info = store.load(netId, getKeySuffix());
        setHbState(info);
        return info;
    }

    @Override
    public long getNextInterval() {
        long now = System.currentTimeMillis();
        long lastTime = 0;
        if (receiveTracker != null) {
            lastTime = receiveTracker.getLastReceiveTime();
        }
        if (isWithinInterval(now, lastTime)) {
            Logger2.log("last receive data time = " + lastTime + ", exceed interval");
            Logger2.traceInfo(context, "上一次收消息时间：" + lastTime + ", 在心跳间隔区间内，心跳顺延");
            // The remaining wait counts from the last receive. For example, interval 60000 with
            // data received 15000 ms ago returns 45000.
            return curHbInterval - (now - lastTime);
        } else {
            return curHbInterval;
        }
    }

    /**
     * The empty suffix makes the store key the bare network id. A subclass can override it to keep
     * a separate record per network.
     */
    protected String getKeySuffix() {
        return "";
    }

    protected void initHbState(String netId) {
        this.hbState = store.load(netId, getKeySuffix());
    }

    public void setHbState(HeartbeatInfo info) {
        this.hbState = info;
    }

}
