/*
 * Checks that read server configuration values, through DependencyManager's server config or
 * ServerConfigManagerImpl with the core controller's context, and compare them with expected
 * defaults. Several return 0 on a match and the raw value otherwise, so a failing run reports the
 * actual setting. The others return a fixed -1 or 1.
 */
package com.vivo.push.restructure.usecase;

import android.content.Context;

import app.push.DependencyManager;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import java.util.Set;

/**
 * @description: monitor配置用例
 */
@VivoUseCase(id = 10, name = "monitor配置用例")
public class MonitorConfigUseCase extends BaseUseCase {
    /**
     * Base for test ids: +80 gives 21080, +90 gives 21090, +100 gives 21100, and +110 to +112 give
     * 21110 to 21112.
     */
    private static final int s_id = 21000;

    @VivoTest(name = "运营消息自动清除时间默认为一天")
    public int monitorAutoClearConfig() {
        long time = DependencyManager.getInstance().getServerConfig().getOMVPTime();
        // 86400000 ms is one day. A mismatch is returned cast to int, so a value beyond int range
        // comes back wrapped.
        if (time == 86400000) {
            return 0;
        }
        return (int) time;
    }

    @VivoTest(name = "智能心跳向下探测最低Gap值,默认30s")
    public int hbDownDetectionMinGap() {
        long gap = DependencyManager.getInstance().getServerConfig().getHbDownDetectionMinGap();
        // 30 * 1000 = 30000 ms. A mismatch returns the gap itself.
        if (gap == 30 * 1000) {
            return 0;
        }
        return (int) gap;
    }

    @VivoTest(name = "智能心跳向下探测开关，默认打开")
    public int hbDownDetectionSwitch() {
        boolean flag = DependencyManager.getInstance().getServerConfig().isHbDownDetectionOpen();
        if (flag) {
            return 0;
        }
        return -1;
    }

    @VivoTest(name = "应用运行时间配置是否为10080")
    public int monitorAppLaunchConfig() {
        Context context = PushCoreController.getInstance().getContext();
        int seconds = ServerConfigManagerImpl.getInstance(context).getAppLaunchConfigTime();
        if (seconds == 10080) {//7 * 24 * 60
            seconds = 0;
        }
        // 10080 becomes 0. Any other value is returned as is.
        return seconds;
    }

    @VivoTest(name = "引擎内存超标配置是否为200")
    public int monitorEngineMaxMemoryConfig() {
        Context context = PushCoreController.getInstance().getContext();
        int ret = ServerConfigManagerImpl.getInstance(context)
                .getEngineMaxMemoryConfig();
        if (ret == 200) {
            ret = 0;
        }
        return ret;
    }

    @VivoTest(id = s_id + 80, name = "获取延时分发的延时时间")
    public int monitorConfigTestDDT() {
        int delayTime = ServerConfigManagerImpl.getInstance(PushCoreController.
                getInstance().getContext())
                .getDelayDistributionTime();
        // 5 * 60 * 1000 = 300000 ms, five minutes. A mismatch returns 1 rather than the value.
        if (delayTime == 5 * 60 * 1000) {
            return 0;
        }
        return 1;
    }

    @VivoTest(id = (s_id + 90), name = "获取需要延时分发应用列表")
    public int monitorConfigTestDDAL() {
        // 获取需要使用延时分发的appid列表
        Set<Long> appIdSet = ServerConfigManagerImpl.getInstance(PushCoreController.
                getInstance().getContext())
                .getDelayDistributionApplicationList();
        // Passes only if the set is exactly {1002}. Example: {1002, 1003} has size 2 and returns
        // 1.
        if (appIdSet.isEmpty() || appIdSet.size() != 1 || !appIdSet.contains(1002L)) {
            return 1;
        }
        return 0;
    }

    @VivoTest(id = s_id + 100, name = "每个应用允许最大开关数量为1000")
    public int monitorMaxSwitches() {
        int ret;
        ret = ServerConfigManagerImpl.getInstance(PushCoreController.
                        getInstance().getContext()).
                getMaxSwitchCountPerApp();
        // Exactly 1000 maps to 0. Any other count is returned unchanged.
        if (ret == 1000) {
            ret = 0;
        }
        return ret;
    }

    @VivoTest(id = (s_id + 110), name = "Android12是否拦截无法通过DP跳转的通知,默认需配置拦截")
    public int monitorInterceptErrorDeeplinkMsg() {
        Context context = PushCoreController.getInstance().getContext();
        int ret;
        if (ServerConfigManagerImpl.getInstance(context)
                .isInterceptErrorDeeplinkMsg()) {
            ret = 0;
        } else {
            ret = -1;
        }
        return ret;
    }

    @VivoTest(id = (s_id + 111), name = "伪装通知校验订阅开关为开")
    public int checkSubscribeSwitch() {
        if (DependencyManager.getInstance().getServerConfig().needCheckFakeNoticeSubscribed()) {
            return 0;
        }
        return -1;
    }

    @VivoTest(id = (s_id + 112), name = "校验注册结果clientid变化后清除数据开关")
    public int checkClearDataSwitch() {
        if (DependencyManager.getInstance().getServerConfig().isClearSubsDataByClientIdUpdate()) {
            return 0;
        }
        return -1;
    }

    @VivoTest(name = "透传最多派发1次的配置")
    public int maxTransparentDispatchCount() {
        int maxTimes = ServerConfigManagerImpl.getInstance(PushCoreController.
                getInstance().getContext())
                .getTransparentMsgDispatchCount();
        // Only a count of exactly 1 passes.
        if (maxTimes == 1) {
            return 0;
        }
        return -1;
    }

}
