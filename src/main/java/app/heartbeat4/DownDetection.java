/*
 * Adjusts heartbeat timing for down detection, a mode that is active only while hbConfig reports
 * it open. calculateFakeOnlineTime compares the real gap between two heartbeats with the planned
 * gap and with the stable time, and passes any clear excess to the adjuster. resolveNextInterval
 * picks the interval to try after a failure, but only while no stable time is recorded yet.
 * isMinHbGap lets the caller see when that interval has reached the configured minimum gap.
 */
package app.heartbeat4;

import app.push.config.PushConfig2;
import app.util2.Logger2;

import net.selrilin.HeartbeatInfo;

import heartbeat.HbAdjuster;

/**
 * @ClassName DownDetection
 * @Description 下坠能力检测
 */
public class DownDetection {

    private PushConfig2 hbConfig;

    private HbAdjuster adjuster;

    public DownDetection(PushConfig2 config, HbAdjuster adjuster) {
        this.hbConfig = config;
        this.adjuster = adjuster;
    }

    /**
     * 计算伪在线时间和时钟校正时间
     * @param lastHbTime 上一次心跳时间
     * @param curHbTime 本次心跳时间
     * @param curHbGap 当前心跳间隔
     * @param downDetectionStableTime 下坠检测的稳定状态维持时间
     */
    public void calculateFakeOnlineTime(long lastHbTime, long curHbTime, long curHbGap,
                                        long downDetectionStableTime) {
        if (null != hbConfig && hbConfig.isHbDownDetectionOpen()) {
            long realHbGap = curHbTime - lastHbTime;
            // The correction counts only when the real gap beats the planned gap by more than 5 s.
            // For example, last 0, current 70000 and planned gap 60000 give 10000, while an
            // overrun of 4000 gives 0.
            long clockAlignmentTime = realHbGap - curHbGap > 5 * 1000 ? realHbGap - curHbGap : 0;
            Logger2.d("DownDetection", "realHbGap: " + realHbGap + ", curHbGap: " + curHbGap
                    + ", downDetectionStableTime: " + downDetectionStableTime);
            long fakeOnlineTime = 0;
            // The fake online time counts only when a stable time is known and the real gap beats
            // it by more than 3 s. For example, a real gap of 70000 with a stable time of 60000
            // gives 10000.
            if (0 < downDetectionStableTime && realHbGap - downDetectionStableTime > 3 * 1000) {
                fakeOnlineTime = realHbGap - downDetectionStableTime;
            }
            Logger2.d("DownDetection", "fakeOnlineTime: " + fakeOnlineTime + ", clockAlignmentTime: "
                    + clockAlignmentTime);
            // Both values are either 0 or above their threshold, so the adjuster is called only
            // when at least one of them is positive.
            if (clockAlignmentTime <= 0 && fakeOnlineTime <= 0) {
                return;
            }
            adjuster.addFakeOnlineTime(fakeOnlineTime, clockAlignmentTime);
        } else {
            Logger2.warn("DownDetection", "calculateFakeOnLineTime error ， switch is closed!!!");
        }
    }

    /**
     * 下坠心跳时间检测
     * @param hbInfo 心跳信息
     * @param nextHbInterval 下一次心跳时间间隔
     * @param settings 动态心跳相关配置
     */
    public long resolveNextInterval(HeartbeatInfo hbInfo, long nextHbInterval, app.heartbeat2.DynamicHbStrategy settings) {
        // -1 means there is no down-detection interval. onHbFail then falls back to its normal
        // step-down path.
        if (null == hbInfo || null == settings || nextHbInterval <= 0) {
            Logger2.warn("DownDetection", "downDetection params is error!!!");
            return -1;
        }
        if (null == hbConfig) {
            Logger2.warn("DownDetection", "downDetection mIMonitorConfig is null!!!");
            return -1;
        }
        Logger2.d("DownDetection", "downDetection switch : " + hbConfig.isHbDownDetectionOpen());
        if (hbConfig.isHbDownDetectionOpen()) {
            // 检测逻辑中，校准到稳定时间后就不再进行下坠心跳
            Logger2.d("DownDetection", "downDetection completeDownDetection : " + hbInfo.hasDownDetectionStableTime());
            if (!hbInfo.hasDownDetectionStableTime()) {
                Logger2.d("DownDetection", "downDetection  nextHbInterval : " + nextHbInterval
                        + ", minHbTime : " + settings.getMinInterval());
                // Only a proposed interval at or below the dynamic minimum is used here. Anything
                // larger ends with -1.
                if (nextHbInterval > settings.getMinInterval()) {
                    Logger2.error("DownDetection", "downDetection nextHbInterval is greater than min hbTime !!!");
                    return -1;
                }
                // 最小变化间隔的时间校验
                if (nextHbInterval < hbConfig.getHbDownDetectionMinGap()) {
                    // A short proposal is raised to the minimum gap. For example, a proposal of
                    // 20000 with a minimum gap of 30000 returns 30000.
                    return hbConfig.getHbDownDetectionMinGap();
                }
                return nextHbInterval;
            }
        }
        return -1;
    }

    /**
     * This is true only for a positive gap that equals a positive configured minimum gap. That is
     * what resolveNextInterval returns after raising a short proposal.
     */
    public boolean isMinHbGap(long downDetectionGap) {
        return downDetectionGap > 0 && null != hbConfig && hbConfig.getHbDownDetectionMinGap() > 0
                && downDetectionGap == hbConfig.getHbDownDetectionMinGap();
    }

}
