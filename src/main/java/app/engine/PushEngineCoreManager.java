/*
 * A process-wide singleton that starts the push engine's subsystems and queues its start-up
 * commands on the core scheduler thread. initPushEngine posts command 10001, then command 10002
 * with a 5000 ms delay. init4 runs a fixed chain of subsystem initialisations once and sets the
 * ready flag partway through. During tracker setup the manager may register itself as a user-setup
 * listener, so the analytics config can be reapplied once setup completes.
 */
package app.engine;

import android.content.Context;
import android.os.Build;

import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.config.Config;
import com.vivo.pushservice.core.internal.PushEngineProxy;
import com.vivo.pushservice.core.net.restrictbackground.RestrictBackgroundManager;
import com.vivo.pushservice.core.notification.FakeNotificationManager;
import com.vivo.pushservice.core.notification.LiveNotificationManager;
import com.vivo.pushservice.core.notification.NotificationListener;

import java.util.concurrent.atomic.AtomicBoolean;

import analytics.ConfigFactory;

import app.alarm.NoClearAlarmManager;

import app.alive.AppAliveChecker;

import app.compat.ApkInstallCompatManager;

import app.config.DeviceUtils;
import app.config.PushContext;

import app.flowanalysis.FlowAnalysisManager;

import app.info.AppInfoManager;

import app.mivavel.MivaVelManager;

import app.observer.UserSetupCompleteObserver;

import app.push.task2.Task;
import app.push.task2.TaskFactory;

import app.source.AppSourceManager;

import push.flow.PushEngineFlowMeter;

import push.inquiry.ObmeRixManager;

import push.systemui.SystemUiCallback;

import app.util2.Logger2;
import app.util2.StringUtils;

public class PushEngineCoreManager implements UserSetupCompleteObserver.UserSetupListener {
    private static volatile PushEngineCoreManager instance;
    /**
     * Set once init4 passes its context check; after that, every init4 call returns at once.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean();
    /**
     * Read by isReady; init4 sets it only after the ObmeRixManager step, ahead of the proxy and
     * the later steps.
     */
    private static final AtomicBoolean engineReady = new AtomicBoolean();
    /**
     * Captured when the singleton is built, so PushContext.getContext() must return a non-null
     * context before the first getInstance call, or construction throws.
     */
    private final Context context = PushContext.getContext().getApplicationContext();
    private final TaskFactory taskFactory = new TaskFactory();

    private PushEngineCoreManager() {
    }

    /**
     * The config is created first and applied last in every case. On non-overseas devices below
     * API 29 with setup still incomplete, this instance also listens, so the config can be rebuilt
     * once setup finishes.
     */
    private void initTracker() {
        VivoTracker.init(PushContext.getContext());
        Config config = ConfigFactory.createConfig();
        if (!DeviceUtils.isOverseas()) {
            if ((Build.VERSION.SDK_INT < 29) && !DeviceUtils.isUserSetupComplete()) {
                UserSetupCompleteObserver.getInstance().addListener(this, null);
            }
        }
        VivoTracker.setConfig(config);
    }

    public static PushEngineCoreManager getInstance() {
        if (instance == null) {
            synchronized (PushEngineCoreManager.class) {
                if (instance == null) {
                    instance = new PushEngineCoreManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onSetupCompleteChanged(boolean z) {
        Logger2.info("PushEngineCoreManager", StringUtils.concat("onUserSetupComplete:", z));
        if (!z) {
            return;
        }
        UserSetupCompleteObserver.getInstance().removeListener(this);
        VivoTracker.setConfig(ConfigFactory.createConfig());
    }

    /**
     * Posts command 10002 without touching the task's wake-lock flag; if the factory returns null,
     * nothing is posted.
     */
    public void postTask(long delayMillis) {
        // Only scheduled up to API level 30
        if (Build.VERSION.SDK_INT > 30) {
            return;
        }

        final Task task = taskFactory.createTask(10002, null);
        if (task != null) {
            CoreTaskScheduler.postDelayed(task, delayMillis);
        }
    }

    public boolean isReady() {
        return engineReady.get();
    }

    /**
     * A null context returns without setting initStarted, so a later call can try again. The steps
     * run in order. Any Throwable skips the remaining steps and is logged, and "init finish" is
     * still logged.
     */
    public void init4() {
        if (initStarted.get()) return;
        if (context == null) return;
        initStarted.set(true);
        Logger2.info("PushEngineCoreManager", "init");
        try {
            initTracker();

            final AppInfoManager systemInfoCollector = AppInfoManager.getInstance();
            systemInfoCollector.initInstalledAppList();

            AppAliveChecker.getInstance().startCheck();

            FlowAnalysisManager.getInstance().scheduleAlarm();

            AppSourceManager.getInstance().init();

            NotificationListener.getInstance().startListening();

            MivaVelManager.getInstance().init();

            FakeNotificationManager.getInstance().init();

            RestrictBackgroundManager.getInstance().init();

            PushEngineFlowMeter.getInstance().init();

            // Live notification observers are registered only when DeviceUtils reports a
            // notification version of 1 or higher.
            if (DeviceUtils.getOriginalNotificationVersion() >= 1) {
                LiveNotificationManager.getInstance().registerObservers();
            }

            ObmeRixManager.getInstance().init();

            // From here on isReady returns true, even if a later step throws.
            engineReady.set(true);

            PushEngineProxy.getInstance().init(context);

            ApkInstallCompatManager.getInstance().reportEngineTampering();

            SystemUiCallback.getInstance().drainPendingMessages();

            PushSoCheckHelper.checkSoAndRestart();

            NoClearAlarmManager.getInstance().checkAlarmStatus();
        } catch (Throwable th) {
            Logger2.exception("PushEngineCoreManager", th);
        }
        Logger2.info("PushEngineCoreManager", "init finish");
    }

    public void initPushEngine(long delayMillis) {
        // Nothing is posted unless DeviceUtils.isSetupOrAgreed returns true.
        if (DeviceUtils.isSetupOrAgreed()) {
            final Task command = taskFactory.createTask(10001, null);
            if (command == null) {
                Logger2.error("PushEngineCoreManager", StringUtils.concat("initPushEngine, null command task! Command:", 10001));
                return;
            }
            // Only a positive delay sets the flag here that makes the scheduler take a wake lock;
            // for example, 2000 ms holds a 2000 ms lock while the command waits.
            if (delayMillis > 0) {
                command.setLogEnabled(true);
            }
            CoreTaskScheduler.postDelayed(command, delayMillis);
            // Command 10002 is due 5000 ms after this call whatever delayMillis is, so with
            // delayMillis above 5000 it runs before 10001 on the shared handler. Above API 30 it
            // is skipped entirely.
            postTask(5000);
        }
    }
}
