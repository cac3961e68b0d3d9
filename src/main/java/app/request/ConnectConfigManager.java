/*
 * Fetches the server-side push configuration and applies it. requestConfig sends the stored config
 * version and last update time through a PushConnectTask whose parse callback receives a map. On
 * failure that callback resets the last refresh time; otherwise it hands the map to the server
 * config store, refreshes dependent managers, and then decides whether to connect, retry or stop.
 * scheduleUpdate runs requestConfig at once or after a delay from PeakCutManager, and onAlarm
 * posts an update command. Within this class the stored version and update time are written only
 * by saveConfigVersion and removed by clearConfig.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.PushPackageInfo;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.callback.AlarmListener;
import app.callback.RefreshListener;
import app.crypto.ClockingManager;
import app.crypto.PushStartHelper;
import app.message.OfflineMessage;
import app.netconfig.ConfigJsonParser;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.command.RetryCommand;
import app.push.command2.ConfigUpdateCommand;
import app.push.command2.PushStateInfo;
import app.push.retry.RetryFrequencyController;
import app.push.settings.ClientSubscribeManager;
import app.push.settings.ConfigManager;
import app.push2.PushReportClient;
import app.register.RegisterController;
import app.report6.ReportConfig;
import app.report6.ReportManager;
import app.result.BaseResult;
import app.util.DeviceUtil;
import app.util2.CacheRegistry;
import app.util2.PushPreferences;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.PackageSelector;
import app.util2.PreferenceUtils;
import dedup.PushSameMsgFilter;
import registrar.PushRegistrar;
import net.ConnectTask;
import net.PushConnectTask;
import push.security.SecurityStrategyManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that registers itself with the alarm registry at construction, so the
 * registry can reach onAlarm once the instance exists.
 */
public class ConnectConfigManager implements AlarmListener {
    private static ConnectConfigManager instance;
    /**
     * One listener instance serves every request this object sends, and it reads this.params,
     * which requestConfig replaces before each task starts.
     */
    private final ConnectTask.OnParseListener callback = new BaseResult() {

        @Override
        public int getCode() {
            return 0;
        }

        // obj is the parsed response map, or null when the request or parse failed; in the null
        // case i is reported as the result code.
        @Override
        public void onParse(int i, Object obj) {
            CacheRegistry.record(ConnectConfigManager.this.context, "ConnectConfigManager_onParse");
            // A null result reports i with an empty new version, resets the stored last refresh
            // time to 0 and applies nothing.
            if (obj == null) {
                Logger2.debug("ConnectConfigManager", "获取配置失败!");
                Logger2.trace(ConnectConfigManager.this.context, "获取配置失败!");
                ConnectConfigManager.this.reportConfigResult(String.valueOf(i), "");
                PushPreferences.getInstance(ConnectConfigManager.this.context).putLong("com.bbk.push.ikey.LAST_REFRESH_TIME", 0L);
                return;
            }
            Map map = (Map) obj;
            // code and cnf_ver are removed before the map goes further, so the config store only
            // receives config entries.
            String str = (String) map.remove("code");
            String str2 = (String) map.remove("cnf_ver");
            // Code -1 ends handling like a null result, but reports the received version along
            // with it.
            if ("-1".equals(str)) {
                Logger2.debug("ConnectConfigManager", "获取配置异常!!");
                Logger2.trace(ConnectConfigManager.this.context, "获取配置异常!");
                ConnectConfigManager.this.reportConfigResult(str, str2);
                PushPreferences.getInstance(ConnectConfigManager.this.context).putLong("com.bbk.push.ikey.LAST_REFRESH_TIME", 0L);
                return;
            }
            // The refresh time is stamped as soon as the response is accepted; a failed signature
            // check below sets it back to 0.
            PushPreferences.getInstance(ConnectConfigManager.this.context).putLong("com.bbk.push.ikey.LAST_REFRESH_TIME", System.currentTimeMillis());
            // Code 1 skips applying the map and leaves the stored version unchanged; only the
            // notification and alert switches are reopened.
            if ("1".equals(str)) {
                Logger2.debug("ConnectConfigManager", "最新配置无需更新!");
                Logger2.trace(ConnectConfigManager.this.context, "最新配置无需更新!");
                DependencyManager.getInstance().getNetworkChecker().openAllowNotifications();
                DependencyManager.getInstance().getNetworkChecker().openAlertMode();
                return;
            }
            RegisterController sessionManager = DependencyManager.getInstance().getSessionManager();
            String clientId = sessionManager.getClientId();
            String serverRegion = sessionManager.getServerRegion();
            // The signature is checked only when both client id and server region are known; if
            // either is empty, the map is applied without a check.
            if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(serverRegion)) {
                // The verified text is clientId followed by params.getVerifyData(), checked with
                // the server region and params.getSign(); a failure is reported as code -2 and
                // resets the refresh time.
                boolean verifyIpSign = ConnectParamManager.verifySignature(clientId + ConnectConfigManager.this.params.getVerifyData(), serverRegion, ConnectConfigManager.this.params.getSign());
                Logger2.debugValue("ConnectConfigManager", "config onParse, isVerifySuc = ", Boolean.valueOf(verifyIpSign));
                if (!verifyIpSign) {
                    Logger2.trace(ConnectConfigManager.this.context, "获取配置失败！校验失败");
                    ConnectConfigManager.this.reportConfigResult("-2", str2);
                    PushPreferences.getInstance(ConnectConfigManager.this.context).putLong("com.bbk.push.ikey.LAST_REFRESH_TIME", 0L);
                    return;
                }
            }
            // The store is updated before the report and the version save, so the saved version
            // only advances after the map has been handed over.
            ServerConfigManagerImpl.getInstance(ConnectConfigManager.this.context).onMonitorConfigUpdate(map);
            ServerConfigManagerImpl.getInstance(ConnectConfigManager.this.context).updateNewestHbConfig();
            ConnectConfigManager.this.reportConfigResult(str, str2);
            // A null or empty cnf_ver leaves both the stored version and the update time
            // untouched.
            ConnectConfigManager.this.saveConfigVersion(str2);
            Logger2.debugValue("ConnectConfigManager", "获取配置成功:", obj);
            Logger2.traceInfo(ConnectConfigManager.this.context, "获取配置成功:" + obj);
            DependencyManager.getInstance().getNetworkChecker().openAllowNotifications();
            DependencyManager.getInstance().getNetworkChecker().openAlertMode();
            DependencyManager.getInstance().getNetworkChecker().applyNotificationGroupExperiment();
            // The CWP refresh runs only when the response carries that key; the general refresh
            // below always runs.
            if (map.get("CWP") != null) {
                ConfigManager.getInstance().refreshCwpConfig(ConnectConfigManager.this.context);
            }
            ConfigManager.getInstance().refreshConfig(ConnectConfigManager.this.context);
            ReportConfig.init(ConnectConfigManager.this.context);
            RetryFrequencyController.loadThreshold(ConnectConfigManager.this.context);
            // BL is a comma-separated package list. It is removed from subscriptions and from the
            // backed-up subscriptions.
            String str3 = (String) map.get("BL");
            if (!TextUtils.isEmpty(str3)) {
                ClientSubscribeManager.getInstance(ConnectConfigManager.this.context).removeBlacklisted(Arrays.asList(str3.split(",")));
                DependencyManager.getInstance().getClientState().getSubscribeDao().removeFromBlackList(Arrays.asList(str3.split(",")));
            }
            // CRB goes to PeakCutManager, whose getNextRequestTime later sets the delay in
            // scheduleUpdate.
            String str4 = (String) map.get("CRB");
            if (!TextUtils.isEmpty(str4)) {
                PeakCutManager.getInstance().updatePeakCutRules(str4);
            }
            // Three outcomes follow. If the selected package is blacklisted, RetryCommand(-1) is
            // sent and handling returns. If this app is selected, pending tasks run when
            // connected, or PushStateInfo is sent to connect. If another package is selected,
            // RetryCommand(-2) is sent.
            PushPackageInfo b = PackageSelector.findSuitablePackage(ContextDelegate.getContext(ConnectConfigManager.this.context), true);
            if (b != null) {
                if (b.getInBlackList()) {
                    Logger2.debug("ConnectConfigManager", "all push service in black list, stop connect.");
                    PushRegistrar.sendCommand(ConnectConfigManager.this.context, ConnectConfigManager.this.context.getPackageName(), new RetryCommand(-1));
                    // This return skips the report flush, the dedup update and the refresh
                    // listeners below.
                    return;
                } else if (ConnectConfigManager.this.context.getPackageName().equals(b.getPackageName())) {
                    if (MqttPushConnection.getInstance(ConnectConfigManager.this.context).isConnected()) {
                        Logger2.debug("ConnectConfigManager", "current connected, try to subscribe client.");
                        PushStartHelper.runPendingTask();
                    } else {
                        Logger2.debug("ConnectConfigManager", "current not connect, try to connect.");
                        PushRegistrar.sendCommand(ConnectConfigManager.this.context, ConnectConfigManager.this.context.getPackageName(), new PushStateInfo());
                    }
                } else {
                    Logger2.debug("ConnectConfigManager", "current not the suitable package, find the suitable package to connect.");
                    PushRegistrar.sendCommand(ConnectConfigManager.this.context, ConnectConfigManager.this.context.getPackageName(), new RetryCommand(-2));
                }
            } else {
                // A null package only logs a warning; the trailing refresh steps still run.
                Logger2.warn("ConnectConfigManager", "config onParse, but suitable pkg is null!");
                Logger2.traceWarn(ConnectConfigManager.this.context, "获取配置成功但最优版本为空！");
            }
            // These trailing steps run for every outcome except the blacklisted one.
            PushReportClient.getInstance().flushPendingReports();
            PushSameMsgFilter.getInstance().onDeduplicateDaysChanged(ServerConfigManagerImpl.getInstance(ConnectConfigManager.this.context).getDeduplicateConfigDay());
            SecurityStrategyManager.getInstance().refreshStrategy();
            DeviceUtil.isCustomPushDisabled();
            // Listeners are told last, after every manager above has reloaded; null entries are
            // skipped.
            List<RefreshListener> c = ListenerRegistry.getInstance().getRefreshCache().getItems();
            if (!CollectionUtils.isEmpty(c)) {
                for (RefreshListener refreshListener : c) {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        }

        @Override
        public void onResult(BaseResult baseResult) {
        }
    };
    private final Context context = PushCoreController.getInstance().getContext();
    /**
     * Null until the first requestConfig, then replaced on each call; the callback reads its
     * verify data and sign.
     */
    private ConfigJsonParser params;

    private ConnectConfigManager() {
        ListenerRegistry.getInstance().getAlarmCache().register(this);
    }

    /**
     * Lazy creation under the class lock means concurrent first calls build and register only one
     * instance.
     */
    public static synchronized ConnectConfigManager getInstance() {
        ConnectConfigManager connectConfigManager;
        synchronized (ConnectConfigManager.class) {
            if (instance == null) {
                instance = new ConnectConfigManager();
            }
            connectConfigManager = instance;
        }
        return connectConfigManager;
    }

    /**
     * Builds one offline report with the client id, result code, stored old version, new version,
     * stored last update time (0 if none) and current phone time. It runs before
     * saveConfigVersion, so old_ver is the version stored before this response.
     */
    private void reportConfigResult(String str, String str2) {
        HashMap hashMap = new HashMap();
        hashMap.put("client_id", DependencyManager.getInstance().getSessionManager().getClientId());
        hashMap.put("code", str);
        hashMap.put("old_ver", PreferenceUtils.getInstance().getString("com.vivo.push.config_version", ""));
        hashMap.put("new_ver", str2);
        hashMap.put("last_time", String.valueOf(PreferenceUtils.getInstance().getLong("com.vivo.push.config_update_time", 0L)));
        hashMap.put("phone_time", String.valueOf(System.currentTimeMillis()));
        ReportManager.getInstance().reportMessage(new OfflineMessage("00051|050", hashMap));
    }

    /**
     * Does not request directly; it posts a ConfigUpdateCommand for this app's package through
     * PushRegistrar.
     */
    @Override
    public void onAlarm() {
        Logger2.debug("ConnectConfigManager", "onAlarmBroadcastReceive, trigger ConnectConfigUpdateCommand");
        Context context2 = this.context;
        PushRegistrar.sendCommand(context2, context2.getPackageName(), new ConfigUpdateCommand());
    }

    /**
     * last_time and cnf_ver are sent only when stored (a time above 0, a non-empty version), so a
     * first request, or one after clearConfig, carries neither.
     */
    public void requestConfig() {
        Logger2.debug("ConnectConfigManager", "获取配置中。。。");
        Logger2.trace(this.context, "获取配置中。。。");
        this.params = new ConfigJsonParser();
        HashMap hashMap = new HashMap();
        long h = PreferenceUtils.getInstance().getLong("com.vivo.push.config_update_time", 0L);
        if (h > 0) {
            hashMap.put("last_time", String.valueOf(h));
        }
        String j = PreferenceUtils.getInstance().getString("com.vivo.push.config_version", "");
        if (!TextUtils.isEmpty(j)) {
            hashMap.put("cnf_ver", j);
        }
        PushConnectTask pushConnectTask = new PushConnectTask(this.context, this.callback, this.params, RequestParams.configUrl, hashMap, 1);
        pushConnectTask.setUseFullKeys(false);
        pushConnectTask.setRequestMode(2);
        pushConnectTask.execute();
    }

    public long getLastUpdateTime() {
        return PreferenceUtils.getInstance().getLong("com.vivo.push.config_update_time", 0L);
    }

    public String getConfigVersion() {
        return PreferenceUtils.getInstance().getString("com.vivo.push.config_version", "");
    }

    /**
     * A next-request time of 0 fetches immediately; any other value is added to the current
     * millisecond time, e.g. 60000 runs requestConfig one minute later on ClockingManager.
     */
    public void scheduleUpdate() {
        long nextRequestTime = PeakCutManager.getInstance().getNextRequestTime();
        if (nextRequestTime == 0) {
            Logger2.trace(this.context, "立即获取配置");
            requestConfig();
            return;
        }
        String str = "获取配置将延迟至" + CollectionUtils.formatTime(System.currentTimeMillis() + nextRequestTime) + "弹出";
        Logger2.debug("ConnectConfigManager", str);
        Logger2.trace(this.context, str);
        ClockingManager.getInstance().scheduleTask(new ClockingManager.ClockTask(System.currentTimeMillis() + nextRequestTime) {

            @Override
            protected void execute() {
                ConnectConfigManager.this.requestConfig();
            }
        });
    }

    /**
     * After this, the next requestConfig sends neither last_time nor cnf_ver.
     */
    public void clearConfig() {
        PreferenceUtils.getInstance().remove("com.vivo.push.config_version");
        PreferenceUtils.getInstance().remove("com.vivo.push.config_update_time");
    }

    /**
     * Version and update time are written together and only for a non-empty version, so the two
     * stay paired.
     */
    public void saveConfigVersion(String str) {
        if (!TextUtils.isEmpty(str)) {
            PreferenceUtils.getInstance().putString("com.vivo.push.config_version", str);
            PreferenceUtils.getInstance().putLong("com.vivo.push.config_update_time", System.currentTimeMillis());
        }
    }
}
