/*
 * Starts and stops the push service in the current process. initService posts a one-time receiver
 * registration to the main thread, resolves the context, and then starts the core thread and the
 * push subsystems in a fixed order. destroyService stops them again. Both methods are synchronized
 * and use the isStopped flag, so a repeat call returns 0 without repeating the work. In the ABE
 * package, both methods only flip the flag and report success.
 */
package push.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.account.SystemAccountManager;
import app.crypto.ClockingManager;
import app.crypto.GlobalReceiverManager;
import app.crypto.WakeLockManager;
import app.innet.AppInNetReporter;
import app.push2.PushReportClient;
import app.report.ReporterCenter;
import app.report6.ReportManager;
import app.scene3.SceneNotifyManager;
import app.settings.GameModeManager;
import app.settings.HideSystemSettings;
import app.user.MultiUserManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import ad.util.MqttAction;
import ad.util.PowerModeChecker;
import ad.util.PushMqttConfig;
import app.mqtt.util.CipherBackendHolder;
import app.mqtt.util.FeatureGate;
import app.push.DependencyManager;
import frequency.FrequencyStrategy;
import push.mode.PushModeManager;
import push.scene2.SceneMultipleManager;

import com.vivo.push.PushCoreThread;
import com.vivo.push.PushServer;
import com.vivo.push.multiuser.receiver.MultiUserReceiver;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.receiver.NotificationBarPullDownReceiver;
import com.vivo.push.restructure.receiver.ScreenStatusReceiver;
import com.vivo.push.restructure.receiver.UnLockReceiver;
import com.vivo.push.sdk.BatteryReceiver;
import com.vivo.push.sdk.PackageRestartReceiver;
import com.vivo.push.sdk.ShutdownBroadcastReceiver;
import com.vivo.push.sdk.SystemLogMonitorReceiver;

public class PushServiceInitManager {

    /**
     * Starts true, so the first initService proceeds; initService clears it, and destroyService or
     * a failed init sets it again.
     */
    private volatile boolean isStopped = true;
    private BroadcastReceiver shutdownReceiver, logMonitorReceiver, multiUserReceiver;
    /**
     * One-shot guard: initService posts the registration on every call, but receivers are
     * registered at most once per process.
     */
    private volatile boolean receiversPending = true;

    private Context context;
    private Handler mainHandler;

    public static synchronized PushServiceInitManager getInstance() {
        return InstanceHolder.instance;
    }

    private PushServiceInitManager() {
        this.context = PushCoreController.getInstance().getContext();
        // A main-looper handler, so receiver and settings registration always run on the main
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 内部静态类--实现android的单例模式
     */
    private static class InstanceHolder {
        private static final PushServiceInitManager instance = new PushServiceInitManager();
    }

    private void registerReceivers() {
        // While the context is null the flag stays set, so a later posted run can still register.
        if (receiversPending && context != null) {
            Logger2.debug("PushServiceInitManager", "register broadcast");
            // Cleared before any registration, so a receiver that fails to register is not retried
            // later.
            receiversPending = false;
            // 用来监听关机广播
            shutdownReceiver = new ShutdownBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.ACTION_SHUTDOWN");
            filter.addAction("android.intent.action.BOOT_COMPLETED");
            registerReceiverSafely(shutdownReceiver, filter);
            // 用来监控系统日志变化的广播
            logMonitorReceiver = new SystemLogMonitorReceiver();
            IntentFilter logFilter = new IntentFilter("android.vivo.bbklog.action.CHANGED");
            registerReceiverSafely(logMonitorReceiver, logFilter);
            // The multi-user receiver is registered only when multi-user support is enabled, and
            // disableMultiUser is called right after it.
            if (MultiUserManager.isMultiUserEnabled()) {
                multiUserReceiver = new MultiUserReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.USER_SWITCHED");
                intentFilter.addAction("android.intent.action.USER_REMOVED");
                registerReceiverSafely(multiUserReceiver, intentFilter);
                MultiUserManager.disableMultiUser();
            }
            // The context was checked above, so registration only runs once it is available.
            if (context != null) {
                ScreenStatusReceiver.getInstance().register(context);
                BatteryReceiver.getInstance().register(context);
                GlobalReceiverManager.getInstance().registerReceiver(context);
                UnLockReceiver.getInstance().register(context);
                SceneMultipleManager.getInstance().registerSceneReceiver(context);
                PackageRestartReceiver.getInstance().register(context);
                NotificationBarPullDownReceiver.getInstance().register(context);
            }
        }
    }

    /**
     * 安全注册广播，避免crash
     */
    private void registerReceiverSafely(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            if (context != null) {
                // On API 26 and later, the flags overload is used with RECEIVER_EXPORTED; older
                // releases use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so one bad receiver does not stop the rest of the
            // registrations.
            Logger2.error("PushServiceInitManager", "register err : " + e.getMessage());
        }
    }

    /**
     * 初始化环境
     *
     * @return 0：成功，-1：失败
     */
    public synchronized int initService() {
        // The post happens before any check, so even a repeat or failed init queues it.
        // registerReceivers does its work only once, but the game-mode and hidden-settings
        // registrations run on every post.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    registerReceivers();

                    GameModeManager.getInstance().register();
                    HideSystemSettings.register();
                }
            });
        }

        // Retries fetching the context in case it was missing when the constructor ran; if it is
        // still null, init fails with -1 and leaves isStopped unchanged.
        if (context == null) {
            context = PushCoreController.getInstance().getContext();
            Logger2.debug("PushServiceInitManager", "context is null, init err");
            if (context == null) {
                AppInNetReporter.getInstance().recordError("2");
                return -1;
            }
        }

        // A repeat call while running returns success without starting anything again.
        if (!isStopped) {
            Logger2.debug("PushServiceInitManager", "It's already init.");
            return 0;
        }
        // Marked started before the core starts; a failure below marks it stopped again, so a
        // later initService retries.
        isStopped = false;
        //启动核心业务
        PushCoreController.getInstance().setPushServiceState(4);

        String pkgName = context.getPackageName();
        // In the ABE package, init stops after setting the service state, so the core thread and
        // the subsystems below never start, yet it returns 0.
        if ("com.vivo.abe".equals(pkgName)) {
            Logger2.debug("PushServiceInitManager", "abe adapter -- doCreate");
            AppInNetReporter.getInstance().recordError("3");
            return 0;
        }

        Logger2.debug("PushServiceInitManager", "PushService -- doCreate");
        // The core thread starts first, then the cipher backend and feature-gate listener are set
        // before PushServer.init. Any exception aborts the remaining steps.
        try {
            //启动新架构的线程
            PushCoreThread.startCoreThread();

            CipherBackendHolder.getInstance().setBackend(new PushMqttConfig());
            FeatureGate.getInstance().setListener(new PowerModeChecker());
            PushServer.getInstance().init(context);
            PushReportClient.getInstance().ensureInitialized();
            PushModeManager.getInstance().setContext(context);
            AbeProcessObserver.getInstance().register(context);

            // init system account manager.
            SystemAccountManager.getInstance().init(context);
            // init wake lock
            WakeLockManager.getInstance().init(context);
            // init report manager
            ReportManager.getInstance().init(context);

            FrequencyStrategy.getInstance().init(context);

        } catch (Exception e) {
            Logger2.error("PushServiceInitManager", "init err : " + e.getMessage());
            AppInNetReporter.getInstance().recordError("4");
            isStopped = true;
            return -1;
        }
        return 0;
    }


    /**
     * 检查服务是否已关闭
     */
    public boolean isServiceStopped() {
        return isStopped;
    }

    /**
     * 关闭服务
     *
     * @return 0：成功，-1：失败
     */
    public synchronized int destroyService() {
        // Unlike initService, no new attempt is made to fetch the context, so a null context
        // always fails with -1.
        if (context == null) {
            Logger2.debug("PushServiceInitManager", "context is null, stop err");
            return -1;
        }
        if (isStopped) {
            return 0;
        }
        // Marked stopped before teardown and never reverted, so a teardown that throws is not
        // retried by a later destroyService.
        isStopped = true;

        String pkgName = context.getPackageName();
        // The ABE package only flips the flag here, matching initService, which started nothing in
        // that case.
        if ("com.vivo.abe".equals(pkgName)) {
            Logger2.debug("PushServiceInitManager", "abe adapter -- doDestroy");
            return 0;
        }
        Logger2.debug("PushServiceInitManager", "PushService -- doDestroy");
        try {
            AbeProcessObserver.getInstance().unregister();
            ClockingManager.getInstance().unregister();

            MqttAction.getInstance(context).stop();
            com.vivo.push.core.client.mqttv3.logging.MqttLogger.setLogLevel(0);
            //关闭新架构的线程
            if (!CollectionUtils.contains(DependencyManager.getInstance().getServerConfig().getPushCoreThreadSetting(), 1)) {
                PushCoreThread.stopCoreThread();
            }
            //释放WakeLock
            WakeLockManager.getInstance().release();

            ReporterCenter.getInstance().getProxy().stopReport();
            //资源清理
            SceneNotifyManager.getInstance().clearTasks();
            SceneMultipleManager.getInstance().clearAllTasks();

        } catch (Exception e) {
            Logger2.error("PushServiceInitManager", "stop err : " + e.getMessage());
            return -1;
        }
        return 0;
    }
}
