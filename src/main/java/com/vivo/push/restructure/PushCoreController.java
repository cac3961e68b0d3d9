/*
 * Holds the process's application context and an ordered push service state that gates startup.
 * checkCanInitPushService decides whether the push process may initialize yet, promoting the state
 * after a timeout. init stores the context and moves the state to READY_TO_INIT. It then
 * initializes the preference, config, frequency and account modules on the calling thread, and
 * starts the remaining managers on the common thread pool. setPushServiceState lets the state
 * change freely below READY_TO_INIT, but from there on it accepts only ALREADY_INITED.
 */
package com.vivo.push.restructure;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.push.restructure.receiver.KillAllAppReceiver;
import com.vivo.vivoannotations.NoPorGuard;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.account.SystemAccountManager;
import app.callback2.ResultCallback;
import app.channel.LocalNotificationControlManager;
import app.crypto.PemServiceManager;
import app.crypto.ProtectionPeriodManager;
import app.crypto.RepeatAlarmManager;
import app.message.ExceptionMsgReporter;
import app.module.SdkModuleProvider;
import app.push.DependencyManager;
import app.push.ImeiPermissionChecker;
import app.push.command2.PushStateInfo;
import app.push.config.PushConfig2;
import app.push.notify.PatchUtils;
import app.settings.DriveModeManager;
import app.settings.FocusModeManager;
import app.settings.GameModeManager;
import app.settings.OrientationManager;
import app.settings.UeipManager;
import app.sleepmode.SleepModeManager;
import app.subscribe3.FbeAdapter;
import util.LogWriter;
import app.util2.Logger2;
import app.util2.PreferenceUtils;
import app.util2.ThreadPools;
import app.behavior.ModelFeatureCollector;
import push.manager.EEIPhoneManager;
import push.scene.SceneSignalManager;
import push.config.PushConfigController;
import frequency.FrequencyStrategy;
import com.vivo.push.EndSideModelManager;
import registrar.PushRegistrar;

@NoPorGuard
public class PushCoreController {
    private static final String TAG = "PushCoreController";

    /**
     * 默认状态
     */
    public static final int STATE_DEFAULT = 0;
    /**
     * 在第一次解锁前
     */
    public static final int STATE_BEFORE_FIRST_UNLOCK = 1;
    /**
     * 第一次解锁后
     */
    public static final int STATE_FIRST_UNLOCK = 2;
    /**
     * 数据迁移前
     */
    public static final int STATE_BEFORE_DATA_MIRGATE = 3;
    /**
     * 可以开启push进程
     */
    public static final int STATE_READY_TO_INIT = 4;
    /**
     * 初始化后的状态
     */
    public static final int STATE_ALREADY_INITED = 5;

    /**
     * The constants are ordered, and the code compares them with >= and <, so their numeric order
     * carries meaning.
     */
    private volatile int mPushServiceState = STATE_DEFAULT;
    private volatile Context mContext;
    private volatile Context mProvideContext;
    private volatile boolean mHasInited = false;
    /**
     * Set from elapsedRealtime at the start of every init(Context) call, including calls that are
     * then rejected.
     */
    private long mProcessStartTime = 0;

    /**
     * The holder class creates the instance lazily and thread-safely on first access.
     */
    public static PushCoreController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PushCoreController INSTANCE = new PushCoreController();
    }

    public boolean isInited() {
        return mHasInited;
    }

    public int getPushServiceState() {
        return mPushServiceState;
    }

    /**
     * 检查push进程是否可以初始化
     * @param processName 进程名
     * @return 初始化状态
     */
    public int checkCanInitPushService(String processName) {
        try {
            // Return codes: 0 means ready, 1080 means waiting for unlock or migration, 1081 means
            // still waiting for the init command, 1082 means auto-promoted after the timeout, and
            // -1 means an exception was thrown.
            if (mPushServiceState >= STATE_READY_TO_INIT) {
                Logger2.info(TAG, "push service start ready");
                return 0;
            }
            // 非Push进程，直接设定状态为STATE_READY_TO_INIT，不报错
            else if (!"com.vivo.pushservice".equals(processName)) {
                Logger2.info(TAG, "app is not push-engine, ready to init");
                setPushServiceState(STATE_READY_TO_INIT);
                return 0;
            }
            // 状态为非STATE_READY_TO_INIT状态，提示初始化受限
            else if (mPushServiceState == STATE_BEFORE_FIRST_UNLOCK
                    || mPushServiceState == STATE_BEFORE_DATA_MIRGATE) {
                Logger2.info(TAG, "wait for unlock or data mirgate");
                return 1080;
            } else if (mPushServiceState == STATE_FIRST_UNLOCK || mPushServiceState == STATE_DEFAULT) {
                // Example: with the default 60000 threshold, an initTime of 30000 returns 1081,
                // while 61000 sets READY_TO_INIT and returns 1082.
                long initTime = FbeAdapter.initTime;
                if (initTime < getInitBySelfTime()) {
                    Logger2.info(TAG, "Has not received the initialization command，interval = " + initTime + ", please wait");
                    return 1081;
                } else {
                    Logger2.info(TAG, "Did not receive the initialization command for more than one minute, auto init");
                    setPushServiceState(STATE_READY_TO_INIT);
                    return 1082;
                }
            }
            // Every named state is handled above, so this line is reached only when the state
            // holds some other value.
            Logger2.info(TAG, "push service start ready");
            return 0;
        } catch (Throwable e) {
            Logger2.error(TAG, "check init err " + e.getMessage());
            return -1;
        }
    }

    /**
     * 1分钟自主进行push进程的初始化
     */
    private long getInitBySelfTime() {
        // The 60000 ms default is used when there is no context or when reading the server config
        // throws.
        long defaultTime = 60000L;
        try {
            if (getContext() != null) {
                return DependencyManager.getInstance().getServerConfig().getInitBySelfTime();
            }
        } catch (Throwable e) {
            Logger2.error(TAG, "get init by self time err , " + e.getMessage());
            return defaultTime;
        }
        return defaultTime;
    }

    public int init(final Context context, ImeiPermissionChecker imeiPermissionChecker) {
        // Helper config is set only for apps other than the push service itself, and it is set
        // even when the inner init returned -1.
        int ret = init(context);
        /**
         * 其他APP使用
         */
        if (context != null && !context.getPackageName().equals("com.vivo.pushservice")) {
            DependencyManager.getInstance().setHelperConfig(imeiPermissionChecker);
        }
        return ret;
    }

    public synchronized int init(final Context context) {
        // The start time is recorded before any validation, so a rejected call still overwrites
        // it.
        mProcessStartTime = SystemClock.elapsedRealtime();
        if (context == null) {
            Logger2.error(TAG, "config module init error，context is null!!!");
            return -1;
        } else if (mPushServiceState == STATE_ALREADY_INITED) {
            Logger2.info(TAG, "push core controller already init");
            return -1;
        } else {
            setContext(context);
            // setContext keeps an earlier context if one exists, and mContext may still be null if
            // the delegate returned null.
            if (mContext == null) {
                Logger2.info(TAG, "get context error, context is null");
                return -1;
            }
            // Has no effect when the state is already READY_TO_INIT or higher.
            setPushServiceState(PushCoreController.STATE_READY_TO_INIT);
            PreferenceUtils.getInstance().init(mContext);
            PushConfigController.getInstance().init(mContext);
            FrequencyStrategy.getInstance().init(context);
            SystemAccountManager.getInstance().init(context);
            Logger2.setWriter(new LogWriter());
            Logger2.info(TAG, "完成所有模块的初始化");
            RepeatAlarmManager.getInstance().start();
            // Set before the pooled tasks run, so isInited may return true while those managers
            // are still starting.
            mHasInited = true;
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    PemServiceManager.getInstance().init(mContext);
                    DependencyManager.getInstance();
                    DependencyManager.getInstance().getDataRegistry().checkEngineDataIsCleared();
                    PushStateInfo pushStateInfo = new PushStateInfo();
                    // Reports a fresh PushStateInfo for this package through the registrar.
                    PushRegistrar.sendCommand(mContext, mContext.getPackageName(), pushStateInfo);
                    PatchUtils.createNotifyChannels();
                    GameModeManager.getInstance();
                    UeipManager.getInstance().refresh();
                    PushRegistrar.init();
                    SleepModeManager.getInstance().register();
                    ModelFeatureCollector.getInstance();
                    EEIPhoneManager.getInstance().initEEIPhone();
                    ExceptionMsgReporter.reportUncaughtException();
                    EndSideModelManager.getInstance().registerListeners();
                    ProtectionPeriodManager.getInstance();
                    LocalNotificationControlManager.getInstance();
                    SceneSignalManager.getInstance().init();
                    FocusModeManager.getInstance();
                    DriveModeManager.getInstance().register();
                    OrientationManager.getInstance().init();
                    KillAllAppReceiver.getInstance().register(mContext);

                }
            });
        }
        return 0;
    }

    public void setConfigChangedLisener(PushConfig2 config) {
        PushConfigController.getInstance().onConfigChanged(config);
    }

    public ResultCallback getPushFlowStatusLisener() {
        return SdkModuleProvider.getInstance().getDelegate();
    }

    /**
     * Falls back to the provided context on first use. Once copied, mContext stays fixed even if
     * the provided context changes.
     */
    public Context getContext() {
        if (mContext == null) {
            mContext = mProvideContext;
        }
        return mContext;
    }

    /**
     * Double-checked locking on the volatile field: the first call to produce a non-null context
     * wins, and later calls are ignored.
     */
    public void setContext(Context context) {
        if (mContext == null) {
            synchronized (this) {
                if (mContext == null) {
                    mContext = ContextDelegate.getContext(context);
                }
            }
        }
    }

    /**
     * Only the first non-null result is kept.
     */
    public void setProvideContext(Context context) {
        if (mProvideContext == null) {
            mProvideContext = ContextDelegate.getContext(context);
        }
    }

    public synchronized void setPushServiceState(int state) {
        Logger2.info(TAG, "try to change push service state " + state);
        // Example: from state 2, setting 4 is accepted, and from 4, setting 1 is ignored. A
        // request for 5 is always accepted, even when the state is already 5.
        if (mPushServiceState < STATE_READY_TO_INIT || state == STATE_ALREADY_INITED) {
            mPushServiceState = state;
        } else {
            Logger2.info(TAG, "mPushServiceState is already STATE_READY_TO_INIT");
        }
    }

    public long getProcessStarTime() {
        return mProcessStartTime;
    }

    /**
     * True for both READY_TO_INIT and ALREADY_INITED.
     */
    public boolean serviceReadyToInit() {
        return mPushServiceState >= STATE_READY_TO_INIT;
    }
}
