/*
 * Starts the push service process when it is the chosen push package, and stops it otherwise.
 * execute first initialises the network, monitor, subscription DAO and preference helpers, then
 * checkCurrentPushPackage decides. On failure, stopPushService ends the service. On success, a
 * fixed sequence sets up clocking, state, retry alarms, log levels, request, report and config
 * settings, and connect parameters. It then sends push state, uploads monitor data, reports the
 * supported push version and initialises AdMonitor.
 */
package app.push.task;

import android.content.Context;

import com.vivo.push.PushCoreThread;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushTask;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.client.mqttv3.logging.MqttLogger;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.pushcommon.model.PushPackageInfo;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.HashMap;

import ad.memory.AdMonitor;
import app.crypto.ClockingManager;
import app.crypto.MsgCoolingTimePreferenceManager;
import app.crypto.PushServiceStopper;
import app.crypto.PushStateManager;
import app.innet.AppInNetReporter;
import app.message.OfflineMessage;
import app.monitor.MonitorIndex;
import app.platform.NetworkUtil;
import app.push.DependencyManager;
import app.push.command2.PushStateInfo;
import app.push.notify.PatchUtils;
import app.push.retry.RetryAction;
import app.push.retry.RetryFrequencyController;
import app.push.settings.ConfigManager;
import app.report6.ReportConfig;
import app.report6.ReportManager;
import app.request.ConnectParamManager;
import app.request.RequestParams;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.PackageSelector;
import app.util2.PreferenceUtils;
import app.util2.PushPreferences;
import push.message.PushCommand;

class VersionCheckTask extends PushTask {
    VersionCheckTask(PushCommand command) {
        super(command);
    }

    /**
     * Returns true only when a preferred push package exists, it is this process's own package,
     * and the session manager reports the environment ok. The package is then saved as cur_pkg if
     * it differs. Other push services are stopped whenever a package is found, even when this one
     * turns out not to be it.
     */
    private boolean checkCurrentPushPackage() {
        PushPackageInfo pushPackageInfo = PackageSelector.getPushPackageInfo(ContextDelegate.getContext(this.context), true);
        if (pushPackageInfo != null)
            PatchUtils.stopOtherPushServices(this.context, pushPackageInfo.getPackageName());
        if (pushPackageInfo == null) {
            Logger2.warn("PushVersionCheckTask", "PushPackageInfo is null ");
            Logger2.info(this.context, "所有app push被禁用!");
            AppInNetReporter.getInstance().recordError("9");
            return false;
        }
        if (!this.context.getPackageName().equals(pushPackageInfo.getPackageName())) {
            Logger2.info(this.context, "当前服务不是最优push服务，服务将停止！");
            AppInNetReporter.getInstance().recordError("10");
            return false;
        }
        if (!DependencyManager.getInstance().getSessionManager().isEnvironmentOk())
            return false;
        String currentPackage = PushPreferences.getPreferences(this.context).getString("com.vivo.push.cur_pkg");
        if (!pushPackageInfo.getPackageName().equals(currentPackage))
            PushPreferences.getPreferences(this.context).putString("com.vivo.push.cur_pkg", pushPackageInfo.getPackageName());
        return true;
    }

    private void reportPushSupportVersion() {
        // The -101 default makes a first run upload unless the real version is -101. A stored time
        // of 0 also satisfies the elapsed-time test.
        int lastVersion = PreferenceUtils.getInstance().getInt("last_push_support_version", -101);
        long lastUploadTime = PreferenceUtils.getInstance().getLong("last_push_support_version_upload_time", 0L);
        int pushSupportVersion = PushInterfaceManager.getInstance().getPushSupportVersion();
        // upload again when the version changed or a week has passed since the last upload
        if (pushSupportVersion != lastVersion || Math.abs(System.currentTimeMillis() - lastUploadTime) > 604800000L) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("value", String.valueOf(pushSupportVersion));
            OfflineMessage offlineMessage = new OfflineMessage("00033|050", hashMap);
            ReportManager.getInstance().reportMessage(offlineMessage);
            // Both values are saved only after reportMessage returns, so a throw there leaves them
            // untouched and the next check tries again.
            PreferenceUtils.getInstance().putInt("last_push_support_version", pushSupportVersion);
            PreferenceUtils.getInstance().putLong("last_push_support_version_upload_time", System.currentTimeMillis());
        }
    }

    private void stopPushService() {
        // Queued core-thread tasks are cancelled unless the server's core-thread setting matches
        // 1; the service is stopped in either case.
        if (!CollectionUtils.matches(DependencyManager.getInstance().getServerConfig().getPushCoreThreadSetting(), 1)) {
            Logger2.notice("PushVersionCheckTask", "stopService, removeAllTask");
            PushCoreThread.cancelTasks();
        }
        PushServiceStopper.stopPushService(this.context, this.context.getPackageName());
    }

    @Override
    protected void execute(PushCommand command) {
        boolean isPushService = "com.vivo.pushservice".equals(this.context.getPackageName());
        NetworkUtil.init(this.context);
        MonitorIndex.getBuilder().init(this.context).getDefaultInstance();
        DependencyManager.getInstance().getClientState().getSubscribeDao().init(this.context, DependencyManager.getInstance().getCoreSettings(), DependencyManager.getInstance().getPushCallback());
        PreferenceUtils.getInstance().init(this.context);
        // Both branches stop the service and return, so nothing below runs when the package check
        // fails.
        if (!checkCurrentPushPackage()) {
            if (isPushService) {
                stopPushService();
                return;
            }
            stopPushService();
            return;
        }
        ClockingManager.getInstance().register(this.context);
        PushStateManager.getInstance().init(this.context, true);
        AbeProcessObserver.getInstance().initSurvivePkgName();
        RetryAction.getInstance(this.context).restoreAlarmState();
        Logger2.logStatus(this.context, "当前服务是最优push服务:" + this.context.getPackageName());
        Logger2.setDebug(ServerConfigManagerImpl.getInstance(this.context).isDebug());
        // The MQTT client log level follows the debug mode just read from server config: 1 when
        // debugging, 0 otherwise.
        MqttLogger.setLogLevel(Logger2.isDebug() ? 1 : 0);
        RequestParams.initOnce(this.context);
        ReportConfig.init(this.context);
        RetryFrequencyController.loadThreshold(this.context);
        ConfigManager.getInstance().init(this.context);
        ConfigManager.getInstance().load(this.context);
        ConnectParamManager.resetInstance(this.context);
        PatchUtils.clearIps(this.context);
        MsgCoolingTimePreferenceManager.getInstance().checkConfig();
        // The push state goes out before the monitor upload, the version report and the AdMonitor
        // setup.
        sendToPackage(new PushStateInfo());
        MonitorIndex.getInstance().upload();
        reportPushSupportVersion();
        startPushConnection(this.context);
    }

    /**
     * Wraps the context through ContextDelegate and gathers the IMEI, this package's app id and
     * the client id. It initialises AdMonitor with these and the value 6800 as text. Any exception
     * is logged and ignored, so execute still completes.
     */
    public void startPushConnection(Context baseContext) {
        try {
            Context context = ContextDelegate.getContext(baseContext);
            String imei = DependencyManager.getInstance().getCoreSettings().getImei();
            String appId = DependencyManager.getInstance().getChannelManager().getAppId(context.getPackageName());
            String clientId = DependencyManager.getInstance().getSessionManager().getClientId();
            AdMonitor.getInstance().init(context, imei, appId, clientId, String.valueOf(6800L));
            return;
        } catch (Exception e) {
            Logger2.error("PushVersionCheckTask", e);
            return;
        }
    }
}
