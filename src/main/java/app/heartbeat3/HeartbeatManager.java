/*
 * Drives a repeating heartbeat by scheduling one timer task at a time, each of which sends a
 * single heartbeat and hands the result to a shared callback. On success the callback calls
 * startHeart again, so the next task is scheduled only after the previous one reports back.
 * Strategy selection picks the dynamic strategy when power is connected, the screen is on, or
 * dynamic alarm alignment is enabled, and the static strategy otherwise. Strategies are created
 * lazily by initStrategies and reloaded per network id by switchNetId. The synchronized methods
 * share heartTaskId, mLastHeartTime and mHeartInterval, which restartHeartIfNeeded reads to decide
 * whether to reschedule.
 */
package app.heartbeat3;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.restructure.receiver.ScreenStatusReceiver;
import com.vivo.push.sdk.BatteryReceiver;

import app.crypto.WakeLockManager;
import app.heartbeat2.HeartbeatConfig;
import app.heartbeat4.DownDetection;
import app.heartbeat4.DynamicHbStrategy;
import app.heartbeat4.HbStrategy;
import app.heartbeat4.StaticHbStrategy;
import app.heartbeat.scheduler.SchedulerHolder;
import app.heartbeat.scheduler.SendCallback;
import app.heartbeat.stat.ConnectionStat;
import heartbeat.HbAdjuster;
import app.heartbeat.stat.HbTimeTracker;
import net.selrilin.HeartbeatInfo;
import net.selrilin.HeartbeatComponents;
import app.push.DependencyManager;
import app.push.config.PushConfig2;
import app.timer.AlarmTimer;
import app.timer.TimerTask2;
import app.util2.AppLogger;
import app.util2.ThreadPools;
import app.platform.NetworkUtil;
import push.control.AlarmAlignControl;
import push.heartbeat2.HeartbeatListener;
import push.heartbeat2.HeartbeatMonitor;
import heartbeat.HeartbeatChecker;

/**
 * 对心跳策略的封装，实现心跳生命周期相关接口
 */
public class HeartbeatManager implements HeartbeatController {
    /**
     * Receives the dynamic strategy config and is reset whenever updateDynamicConfig runs; it is
     * also handed to the dynamic strategy at construction.
     */
    private final ConnectionStat mStrategyManager;
    private HbStrategy mDynamicStrategy;
    private HbStrategy mStaticStrategy;
    /**
     * The strategy in use; stays null until the first startHeart or updateStrategy call assigns
     * it.
     */
    private HbStrategy mCurrentStrategy;

    // 当前心跳任务id
    private int heartTaskId;
    // 当前心跳网络标识
    private String mNetId;
    private HeartbeatConfig mAppConfig;
    private SchedulerHolder mHeartSender;
    private Context mContext;
    /**
     * Wall-clock time at which the current task was scheduled; restartHeartIfNeeded uses it to
     * work out how much of the interval is left.
     */
    private long mLastHeartTime;
    private app.heartbeat.HeartbeatListener mManagerListener;
    private HeartbeatListener mNetChangeListener;
    private HbTimeTracker mSessionListener;
    private DownDetection mHbInfoRecorder;
    private HeartbeatChecker mFlowLimiter;
    private push.heartbeat2.HeartbeatMonitor taskManager;
    /**
     * Delay, in milliseconds, given to the task now scheduled; it is also passed to the
     * fake-online calculation when a heartbeat fails.
     */
    private long mHeartInterval;
    private AlarmAlignControl mAlignCapability;
    private AlarmTimer heartScheduler;

    /**
     * Collaborators come from components; only the down detection, the checker, the monitor and
     * the alignment control are created here.
     */
    public HeartbeatManager(final Context context, final HeartbeatComponents components, final app.heartbeat.HeartbeatListener managerListener, final PushConfig2 protoConfig, final HbAdjuster hbConfig) {
        mContext = context;
        mAppConfig = components.getPushStrategy();
        heartScheduler = components.getConnectionStat();
        mSessionListener = components.getHeartbeatStrategy();
        mHeartSender = components.getSchedulerHolder();
        mNetChangeListener = components.getNetStateMonitor();
        mStrategyManager = components.getConnectionStatHolder();
        mManagerListener = managerListener;
        mHbInfoRecorder = new DownDetection(
                protoConfig,
                hbConfig);
        mFlowLimiter = new HeartbeatChecker();
        taskManager = new push.heartbeat2.HeartbeatMonitor();
        mAlignCapability = new AlarmAlignControl();
    }

    /**
     * 选择策略开始定时发送心跳
     *
     * @param netId 心跳网络标识
     */
    public synchronized void startHeart(String netId, HbTimeTracker statsListener) {
        // A listener given on a later call never replaces one that is already set, so only the
        // first non-null listener is kept.
        if (mSessionListener == null && statsListener != null) {
            mSessionListener = statsListener;
        }
        // Cancels any pending task first, so at most one heartbeat task is scheduled at a time.
        stopHeart();
        // 恢复/初始化当前网络心跳状态 netId相同时不会重复初始化
        initStrategies(netId);
        // 第一次建连心跳，不会调用onBatteryChanged和onScreenStatusChanged, 所以在这里设置策略
        if (mCurrentStrategy == null) {
            // The strategy is chosen only after initStrategies; before that, chooseStrategy could
            // return a null strategy.
            mCurrentStrategy = chooseStrategy();
        }

        // 检查策略中用的netId是否需要更新
        switchNetId(netId);

        // 当前时间
        mLastHeartTime = System.currentTimeMillis();
        // 根据当前几个策略计算当前心跳间隔，并启动定时任务
        mHeartInterval = calcNextInterval();
        if (heartScheduler != null) {
            // The task sends a single heartbeat; there is no repeat here, and the next task is
            // scheduled by startHeart from the success callback.
            heartTaskId = heartScheduler.schedule(new TimerTask2() {
                @Override
                public void run() {
                    if (mHeartSender != null) {
                        mHeartSender.sendHeartbeat(mHeartbeatCallback, mAppConfig.getPingTimeOut());
                    } else {
                        AppLogger.info("hb sender is null");
                    }
                    // Tells the monitor which task finished and whether it ran under the dynamic
                    // (1) or the static (2) strategy.
                    taskManager.onHeartBeatEnd(this, strategyType());
                }
            }, mHeartInterval);
            AppLogger.trace("startHeart,taskId=" + heartTaskId + " interval=" + mHeartInterval, true);
            AppLogger.logEvent(mContext, "开始心跳，当前心跳间隔 ：" + mHeartInterval + "，心跳任务ID：" + heartTaskId);
        }
    }

    @Override
    public void setStableHbInterval(final long stableInterval) {
        String netId = NetworkUtil.getNetworkId();
        AppLogger.info("setStableHbInfoFromServer:" + netId + " stableInterval:" + stableInterval);
        initStrategies(netId);
        if (mDynamicStrategy != null) {
            // The accepted range is inclusive at both ends and comes from the dynamic strategy
            // config; values outside it are only logged and dropped.
            if (stableInterval >= mAppConfig.getDynamicHbStrategy().getMinInterval()
                    && stableInterval <= mAppConfig.getDynamicHbStrategy().getMaxInterval()) {
                mDynamicStrategy.setStableHbFromServer(stableInterval);
            } else {
                AppLogger.info("can't set stable hbInfo : " + stableInterval);
            }
        } else {
            AppLogger.info("set stable hbInfo from Server, strategy is null");
        }
    }

    @Override
    public String getStrategyInfo() {
        // Reports only the dynamic strategy's state, even while the static strategy is current.
        if (mDynamicStrategy != null && mDynamicStrategy.getHbState() != null) {
            return mDynamicStrategy.getHbState().toString();
        }
        return "mDynamicStrategy is null";
    }

    /**
     * 充电状态改变时，更新当前心跳策略
     */
    @Override
    public void onBatteryChanged() {
        updateStrategy();
    }

    @Override
    public synchronized int getTaskId() {
        return heartTaskId;
    }

    /**
     * 屏幕状态改变时，更新当前心跳策略
     */
    @Override
    public void onScreenStatusChanged() {
        updateStrategy();
    }

    /**
     * 网络状态变化
     *
     * @param netId 网络id
     */
    @Override
    public void onConnected(String netId, HbTimeTracker statsListener) {
        // Ignores the netId argument and reads the network id afresh; the checker is restarted
        // after the heartbeat has been rescheduled.
        startHeart(NetworkUtil.getNetworkId(), statsListener);
        mFlowLimiter.restart();
    }

    /**
     * 停止当前发送心跳
     */
    @Override
    public synchronized void stopHeart() {
        if (null != heartScheduler) {
            AppLogger.trace("stopHeart,taskId=" + heartTaskId, true);
            AppLogger.logEvent(mContext, "取消心跳，当前心跳任务id：" + heartTaskId);
            // 删除前，将要被删除的TimerTask记录到HeartbeatMonitor
            TimerTask2 beforeStopPing = heartScheduler.getTimerTask(heartTaskId);
            taskManager.onHeartBeatStart(beforeStopPing, strategyType());
            heartScheduler.cancel(heartTaskId);
            // Zero marks that no task is pending; updateStrategy tests heartTaskId > 0 before
            // trying to reschedule.
            heartTaskId = 0;
        }
    }

    @Override
    public void onAppForeground() {
        // 切前台，更新策略
        updateStrategy();
    }

    @Override
    public void onAppBackground() {
        // 切后台，更新策略
        updateStrategy();
    }

    @Override
    public boolean isDynamicAlignEnabled() {
        // Created on demand, so this works even when the field has been cleared.
        if (mAlignCapability == null) {
            mAlignCapability = new AlarmAlignControl();
        }
        return mAlignCapability.isPhoneSupported();
    }

    @Override
    public void executeHeartbeatTask(final int heartTaskId) {
        // Runs the given task id, not the field of the same name, on a pool thread; the true flag
        // is passed through to runTask.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                AppLogger.trace("executeHeartbeatTask", true);
                if (heartScheduler != null) {
                    heartScheduler.runTask(heartTaskId, true);
                }
            }
        });
    }

    /**
     * 获取当前心跳任务
     *
     * @param heartTaskId
     */
    @Override
    public synchronized TimerTask2 getHeartbeatTask(int heartTaskId) {
        if (heartScheduler == null) {
            return null;
        }
        return heartScheduler.getTimerTask(heartTaskId);
    }

    @Override
    public synchronized void updateDynamicConfig() {
        // Makes sure the dynamic strategy exists before its config is updated below.
        initStrategies(NetworkUtil.getNetworkId());
        AppLogger.info("updateDynamicHbConfig");
        AppLogger.logStep(mContext, "更新动态心跳配置");
        mStrategyManager.applyConfig(mAppConfig.getDynamicHbStrategy());
        mStrategyManager.reset();
        mDynamicStrategy.updateConfig(mAppConfig.getDynamicHbStrategy());
    }

    /**
     * 更新当前心跳策略
     */
    private synchronized void updateStrategy() {
        HbStrategy strategy = chooseStrategy();
        AppLogger.logStep(mContext, "心跳策略回调");
        // Compares by identity, so switching only happens when the other strategy instance is
        // chosen.
        if (mCurrentStrategy != strategy) {
            AppLogger.info("change HbStrategy");
            AppLogger.logStep(mContext, "切换心跳策略 " + strategy.getClass().getSimpleName());
            mCurrentStrategy = strategy;
            // 如果当前任务开启，且当前间隔与之前间隔相差较大，则检查修改当前任务时间
            if (heartTaskId > 0) {
                // A pending task is only rescheduled when the new strategy's interval would fire
                // sooner than the time left.
                restartHeartIfNeeded(strategy.getNextInterval());
            }
        }
    }

    /**
     * Switch to given net.
     *
     * @param netId net id
     */
    private void switchNetId(String netId) {
        // For an unchanged id nothing is reloaded; this keeps per-network state when the same
        // network reconnects.
        if (!mNetId.equals(netId)) {
            HeartbeatInfo mCurState = mDynamicStrategy.loadHbState(netId);
            mStaticStrategy.loadHbState(netId);
            mNetId = netId;
            AppLogger.info("net id changed " + netId);
            if (mCurState != null && mNetChangeListener != null) {
                // Listeners get the current interval only when the state is stable; otherwise they
                // get -1.
                mNetChangeListener.onHbIntervalChanged(mCurState.isStable() ? mCurState.getCurHbInterval() : -1L);
            }
        }
    }

    /**
     * 返回当前策略
     *
     * @return DynamicStrategy/StaticStrategy
     */
    private int strategyType() {
        // A null strategy counts as static here.
        if (mCurrentStrategy instanceof DynamicHbStrategy) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 根据屏幕、电池状态选择心跳策略
     * 充电、亮屏一定是动态策略，否则需要验证是否支持动态对齐
     *
     * @return HbStrategy
     */
    private HbStrategy chooseStrategy() {
        // Charging or screen-on wins over everything else. Only with neither does dynamic alarm
        // alignment decide between dynamic and static.
        if (BatteryReceiver.getInstance().isPowerConnected()
                || ScreenStatusReceiver.getInstance().isScreenOn()) {
            // 充电、亮屏中只有动态心跳策略
            AppLogger.info("dynamic strategy, powerConnect or ScreenOn");
            return mDynamicStrategy;
        } else if (mAlignCapability.isDynamicAlarmEnabled()) {
            // 系统支持动态对齐时，使用动态心跳
            AppLogger.info("system support dynamic align, always use dynamic strategy");
            return mDynamicStrategy;
        } else {
            // 没充电、没亮屏且不支持动态对齐时使用静态心跳
            AppLogger.info("static strategy");
            return mStaticStrategy;
        }
    }

    /**
     * 初始化心跳策略
     *
     * @param netId 网络id
     */
    private void initStrategies(String netId) {
        // The first id seen becomes mNetId, which lets switchNetId make its comparison later.
        if (TextUtils.isEmpty(mNetId)) {
            mNetId = netId;
        }
        if (mDynamicStrategy == null) {
            // Built once with the id current at that time; later network changes reach it through
            // loadHbState.
            mDynamicStrategy = new DynamicHbStrategy(
                    netId,
                    mAppConfig.getDynamicHbStrategy(),
                    mSessionListener,
                    mStrategyManager,
                    mNetChangeListener,
                    mHbInfoRecorder);
        }
        if (mStaticStrategy == null) {
            // The static strategy is given the dynamic one, so the dynamic strategy has to be
            // created first.
            mStaticStrategy = new StaticHbStrategy(mAppConfig.getStaticHbInterval(), mDynamicStrategy);
        }
    }

    /**
     * 当前心跳剩余时间大于计算间隔时重新开启心跳定时器，并选择当前的心跳策略
     *
     * @param nextInterval 当前心跳算法计算出的心跳间隔
     */
    private void restartHeartIfNeeded(long nextInterval) {
        // Example: a task scheduled at 1000 ms with a 270000 ms interval, checked at 61000 ms,
        // leaves 210000; a new interval of 180000 triggers a restart, while 240000 does not.
        long remaining = mLastHeartTime + mHeartInterval - System.currentTimeMillis();
        if (remaining > nextInterval) {
            AppLogger.info("restart hb task");
            stopHeart();
            // Passing null keeps the listener already stored.
            startHeart(mNetId, null);
        }
    }

    /**
     * 获取当前心跳策略的间隔
     *
     * @return 心跳间隔
     */
    private long calcNextInterval() {
        long heartInterval;
        if (mCurrentStrategy != null) {
            heartInterval = mCurrentStrategy.getNextInterval();
        } else {
            // With no strategy yet, the first-heartbeat interval from the dynamic config is used.
            heartInterval = mAppConfig.getDynamicHbStrategy().getFirstHbInterval();
        }
        AppLogger.info("calculate next hb interval = " + heartInterval);
        return heartInterval;
    }

    private SendCallback mHeartbeatCallback = new SendCallback() {
        @Override
        public void onResult(final int code, Throwable e) {
            // Holds a 500 ms wake lock so the device stays awake while the result is processed.
            WakeLockManager.getInstance().acquireFor(500L);
            if (mCurrentStrategy != null) {
                //心跳成功回调，更新策略状态并开始下一次心跳
                if (code == 0) {
                    mCurrentStrategy.onHbSuccess();
                    // Success schedules the next heartbeat. The failure branch does not
                    // reschedule; another task only comes from a later startHeart call, for
                    // example through onConnected or a strategy change.
                    startHeart(mNetId, null);
                    if (mManagerListener != null) {
                        mManagerListener.onHeartBeatSuccess(mCurrentStrategy.getHbState());
                    }
                    DependencyManager.getInstance().getReportManager().resetShieldInfos();
                } else {
                    mCurrentStrategy.onHbFail();
                    ThreadPools.runOnLongLinkThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the long-link thread with the last schedule time, the
                            // failure time, the interval and the strategy's stable time.
                            mHbInfoRecorder.calculateFakeOnlineTime(mLastHeartTime, System.currentTimeMillis(), mHeartInterval, mCurrentStrategy.getDownDetectionStableTime());
                        }
                    });
                    if (mManagerListener != null) {
                        mManagerListener.onHeartBeatFail(mCurrentStrategy.getHbState());
                    }
                }
            }

        }
    };

}
