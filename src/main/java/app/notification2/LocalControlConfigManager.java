/*
 * Fetches per-app notification control settings from the server when a package is installed, and
 * for all apps on demand, and drops local settings when a package is removed. It is a process-wide
 * singleton that listens for package events once created, and every path first checks the
 * server-side switch for local notification control. Request bodies are JSON objects mapping
 * package names to the control version already stored locally, or 0, sent as the app_list
 * parameter through a PushConnectTask whose response goes to LocalControlConfigParser and a
 * LocalControlListener.
 */
package app.notification2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.channel.LocalNotificationControlManager;

import com.vivo.push.PackageEventListener;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.request.RequestParams;

import net.ConnectTask;
import net.PushConnectTask;

import app.push.ListenerRegistry;
import app.push.DependencyManager;

import app.push.config.PushConfig2;

import org.json.JSONObject;

import app.util2.CollectionUtils;
import app.util2.PackageSelector;
import app.util2.PreferenceUtils;
import app.util2.Logger2;
import app.logging.ClientLogReportManager;
import app.message.ExceptionMsgReporter;
import app.notification.db.LocalNotificationDbOperatorImpl;
import notify.control.AppControlInfo;
import app.report2.AppInfoCollector;
import app.user.MultiUserManager;
import frequency.FrequencyStrategy;

public class LocalControlConfigManager implements PackageEventListener {
    private static LocalControlConfigManager instance;
    /**
     * This and requestParams hold the objects of the most recent request; each new request
     * replaces both.
     */
    private LocalControlConfigParser responseCallback;
    private ConnectTask.OnParseListener requestParams;
    private Context context;
    private PushConfig2 serverConfig;

    /**
     * Registering with the package cache here means package callbacks start as soon as getInstance
     * first runs.
     */
    private LocalControlConfigManager() {
        context = PushCoreController.getInstance().getContext();
        serverConfig = ServerConfigManagerImpl.getInstance(context);
        PreferenceUtils.getInstance().init(context);
        ListenerRegistry.getInstance().getPushCache().register(this);
    }

    /**
     * Synchronized so that concurrent first calls build and register only one instance.
     */
    public static synchronized LocalControlConfigManager getInstance() {
        if (instance == null) {
            instance = new LocalControlConfigManager();
        }
        return instance;
    }

    /**
     * The version is always 0 for a single app: package p becomes {"p":0}, whatever version is
     * stored locally.
     */
    private String buildSingleAppRequest(String pkgName) {
        JSONObject json = new JSONObject();
        try {
            json.put(pkgName, 0);
        } catch (Exception e) {
            Logger2.error("LocalControlConfigManager", "getRequestAddApp", e);
        }
        return json.toString();
    }

    /**
     * Maps each package to the version stored in the local control table, or 0 if it has none: for
     * packages a and b with a stored at version 3, the body is {"a":3,"b":0}. Returns null for a
     * null or empty set; if a put fails midway, the entries added so far are still returned.
     */
    private String buildAppListRequest(Set<String> packages) {
        if (!CollectionUtils.isEmpty(packages)) {
            Map<String, AppControlInfo> dbApps = LocalNotificationDbOperatorImpl.getInstance().queryAllAppControlInfo();

            JSONObject json = new JSONObject();
            try {
                for (String pkg : packages) {
                    if (dbApps.get(pkg) != null) {
                        json.put(pkg, dbApps.get(pkg).getVersion());
                    } else {
                        json.put(pkg, 0);
                    }
                }
            } catch (Exception e) {
                Logger2.error("LocalControlConfigManager", "getRequestAppList error", e);
            }

            if (json.length() == 0) {
                return null;
            }
            return json.toString();
        }
        return null;
    }

    /**
     * Runs only on API 26 (Android O) and later, for a non-empty name, with the switch on. The
     * local control manager is told about the package before the request is sent.
     */
    private void requestSingleApp(String pkgName) {
        if (!TextUtils.isEmpty(pkgName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!serverConfig.isOpenLocalNotificationControl()) {
                return;
            }
            LocalNotificationControlManager.getInstance().onAddPackageEvent(pkgName);
            Map<String, String> params = new HashMap<>();
            String request = buildSingleAppRequest(pkgName);
            if (TextUtils.isEmpty(request)) {
                Logger2.warn("LocalControlConfigManager", "appList is empty");
                return;
            }
            ClientLogReportManager.getInstance().recordLocalNotificationLog("app_listsingle:" + request);
            params.put("app_list", request);
            responseCallback = new LocalControlConfigParser();
            List<String> packages = new ArrayList<>();
            packages.add(pkgName);
            // Passes true with a one-item list, where the bulk request passes false with every
            // collected package.
            requestParams = new LocalControlListener(true, packages);
            PushConnectTask httpRequest = new PushConnectTask(
                    context,
                    requestParams,
                    responseCallback,
                    RequestParams.localCtrlCfgUrl,
                    params,
                    1);
            httpRequest.setUseFullKeys(false);
            httpRequest.setRetryCount(2);
            httpRequest.execute();
        }
    }

    /**
     * Sends the package name and whether it integrates push as error type 9 through the exception
     * reporter; if building the JSON fails, whatever fields were added are still sent.
     */
    private void reportIntegrationStatus(String pkgName, boolean integrated) {
        JSONObject json = new JSONObject();
        try {
            json.put("ap", pkgName);
            json.put("is_integrate_push", integrated);
        } catch (Exception e) {
            Logger2.error("LocalControlConfigManager", "json error:", e);
        }
        ExceptionMsgReporter.reportError(9, json.toString());
    }

    /**
     * Ignores installs for other users. An app already known to the app info manager is requested
     * only if it is a push app; an unknown one is probed directly, requested if integrated and
     * otherwise just handed to the local control manager, and only unknown apps get the
     * integration report. The replaced flag is not consulted.
     */
    @Override
    public void onPackageAdded(String pkgName, int userId, boolean replaced) {
        if (!serverConfig.isOpenLocalNotificationControl()) {
            return;
        }
        if (userId != MultiUserManager.getMyUserId()) {
            return;
        }
        AppInfo appInfo = DependencyManager.getInstance()
                .getAppInfoManager()
                .getAppInfo(pkgName, userId);
        if (appInfo != null) {
            if (appInfo.isPush()) {
                requestSingleApp(pkgName);
            }
        } else {
            Context ctx = PushCoreController.getInstance().getContext();
            boolean integrated = PackageSelector.isPushIntegrated(ctx, pkgName);
            if (integrated) {
                requestSingleApp(pkgName);
            } else {
                LocalNotificationControlManager.getInstance().onAddPackageEvent(pkgName);
            }
            reportIntegrationStatus(pkgName, integrated);
        }
    }

    @Override
    public void onPackageRemoved(String pkgName, int userId, boolean replaced) {
        if (!serverConfig.isOpenLocalNotificationControl()) {
            return;
        }
        // Removal is limited to API 26 and later and to the current user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && userId == PushInterfaceManager.getInstance().getMyUserId()) {
            LocalNotificationControlManager.getInstance().removePackageConfig(pkgName);
        }
    }

    @Override
    public void onPackageReplaced(String pkgName, int userId) {
    }

    @Override
    public void onPackageDataCleared(String pkgName, int userId) {
    }

    /**
     * force skips the time check and the frequency limit; otherwise a request goes out only when
     * more than the configured gap has passed since the stored refresh time.
     */
    public void requestAllApps(boolean force) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (!serverConfig.isOpenLocalNotificationControl()) {
            return;
        }
        // The gap is configured in hours: 24 gives 24 * 3600000 = 86,400,000 ms, computed in long
        // arithmetic because of the L suffix.
        long interval = serverConfig.getLocalNotificationControlInfoGapTime() * 3600000L;
        long lastTime = PreferenceUtils.getInstance().getLong("local_notification_channel_filling_info_refresh_time", 0L);
        // The absolute difference also treats a clock set back by more than the gap as elapsed;
        // with no stored time, the default 0 lets the check pass.
        if (Math.abs(System.currentTimeMillis() - lastTime) > interval || force) {
            Map<String, String> params = new HashMap<>();
            Set<String> packages = AppInfoCollector.getPackageNames();
            String request = buildAppListRequest(packages);
            // An empty app list returns before the frequency counter is touched.
            if (TextUtils.isEmpty(request)) {
                Logger2.warn("LocalControlConfigManager", "appList is empty");
                return;
            }
            // tryIncrease runs before force is checked, so forced requests still count toward the
            // limit; only a non-forced request is refused when it fails.
            if (!FrequencyStrategy.getInstance().tryIncrease(6) && !force) {
                Logger2.warn("LocalControlConfigManager", "retry request too much");
                return;
            }
            params.put("app_list", request);
            ClientLogReportManager.getInstance().recordLocalNotificationLog("app_listall:" + request);
            responseCallback = new LocalControlConfigParser();
            requestParams = new LocalControlListener(false, new ArrayList<>(packages));
            PushConnectTask task = new PushConnectTask(
                    context,
                    requestParams,
                    responseCallback,
                    RequestParams.localCtrlCfgUrl,
                    params,
                    1);
            task.setUseFullKeys(false);
            task.setRetryCount(2);
            task.execute();
        }
    }
}
