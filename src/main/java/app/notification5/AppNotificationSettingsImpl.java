/*
 * Applies server-driven notification policies per package: it turns on the notification switch for
 * packages in an allow-notifications config, turns on alert mode for packages in an alert-mode
 * config, and toggles notification grouping for an experiment. The config maps come from
 * ServerConfigManagerImpl, and an entry is acted on only while the current time lies inside its
 * inclusive start and end window. Most of the work runs in a Runnable handed to the handler timer
 * with zero delay, so callers get no result. Outcomes reach only logs, settingsStore timestamps
 * and offline reports. A true result from a settingsStore migrate call marks a package as already
 * handled, and that package is skipped.
 */
package app.notification5;

import android.text.TextUtils;
import android.util.ArrayMap;

import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.HideAppManager;
import app.push.PushConfig;
import app.push.PushSettings;
import app.report.ReporterCenter;
import app.timer.TimerManager;
import app.util2.CollectionUtils;
import app.util2.DeviceFlags;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.NumberParser;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.appinfo.AppInfoQuery;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知设置：
 * 1.打开默认白名单
 * 2.设置提醒模式
 * 3.设置通知分组
 * App notification settings:
 * 1. Default whitelist opening
 * 2. Alert mode settings
 * 3. Notification grouping
 */
public class AppNotificationSettingsImpl implements AppNotificationSettings {

    private static final String TAG = "AppNotificationSettingsImpl";

    /**
     * Every notification-state query and change goes through this: reading whether notifications
     * are enabled for a uid, opening or closing the switch, opening alert mode and disabling
     * grouping.
     */
    private PushConfig notificationManager;
    /**
     * Per-package, per-user persisted state: the migrate checks that decide whether a package is
     * skipped, the times recorded after handling, and the last applied grouping experiment
     * version.
     */
    private PushSettings settingsStore;
    private DeviceInfoProvider packageManager;
    /**
     * Resolves a package and user to an AppInfo, whose uid isNotificationsEnabled needs; a null
     * result stops processing of that package.
     */
    private AppInfoQuery appInfoManager;
    /**
     * Decides whether a package is private for a user; the bulk methods report and timestamp
     * private packages without changing them, and every operation report carries this flag.
     */
    private HideAppManager privateAppChecker;


    public AppNotificationSettingsImpl(PushConfig notificationManager, PushSettings settingsStore,
        DeviceInfoProvider packageManager, AppInfoQuery appInfoManager,
        HideAppManager privateAppChecker) {
        this.notificationManager = notificationManager;
        this.settingsStore = settingsStore;
        this.packageManager = packageManager;
        this.appInfoManager = appInfoManager;
        this.privateAppChecker = privateAppChecker;
    }

    /**
     * 上报通知栏开关状态改变
     */
    private void notifyShieldChange(final String pkgName, final int userId, final int fwType, final int opType) {
        // Sends the report from the handler timer; fwType is 20 on open paths and 21 on close, and
        // opType is 2 when notifications ended up enabled and 1 when they ended up disabled.
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override public void run() {
                try {
                    Map<String, Object> map = new ArrayMap<>();
                    map.put("fw", fwType);
                    map.put("sysUserId", userId);
                    // 999 为分身应用，0 为主应用
                    AppInfo separatedAppInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkgName, 999);
                    // The main and separated block flags are added only when a separated copy of
                    // the package exists; otherwise the map holds just fw and sysUserId. These
                    // lookups use DependencyManager's AppInfo manager rather than the injected
                    // appInfoManager.
                    if (separatedAppInfo != null) {
                        AppInfo mainAppInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkgName, 0);
                        boolean isMainAppShieldOpen = notificationManager.isNotificationsEnabled(pkgName, separatedAppInfo.getUid());
                        map.put("main_app_is_block", !notificationManager.isNotificationsEnabled(pkgName, mainAppInfo.getUid()));
                        map.put("separated_app_is_block", !isMainAppShieldOpen);
                    }
                    Logger2.debug(TAG, "onShieldChange :", " pkg : ", pkgName, " map =  ", map);
                    PushInterfaceManager.getInstance().onReport(pkgName, opType, 1, map);
                } catch (Throwable e) {
                    Logger2.error(TAG, "Dialog onShieldChange:", e);
                }

            }
        },0);
    }

    /**
     * 上报操作结果
     */
    private void reportOperation(final String pkg, final int appStatus, final int opeType, final int result,final int userId) {
        // Builds one string-valued event from the package, appStatus, opeType, user, an optional
        // result and the private flag, then hands it to ReporterCenter as an OfflineMessage.
        Logger2.verbose(TAG, " report  pkgName ", pkg, " appStatus= ", appStatus, " opeType= ", opeType, " result = ", result, " userId= ", userId);
        Map<String, String> reportData = new HashMap<String, String>();
        reportData.put("ap", pkg);
        reportData.put("appStatus", String.valueOf(appStatus));
        reportData.put("opetype", String.valueOf(opeType));
        reportData.put("sysUserId", String.valueOf(userId));
        // Callers pass -1 when no switch change was re-read: on skips and on every alert-mode
        // path. Those events then carry no result key.
        if (result >= 0) {
            reportData.put("result", String.valueOf(result));
        }
        // privateAppChecker is queried again at report time, so the flag reflects the current
        // state even on paths that already checked it.
        reportData.put("isPrivateApp", privateAppChecker.isPrivate(pkg,userId) ? "1" : "0");
        OfflineMessage offline = new OfflineMessage("00500|050", reportData);
        ReporterCenter.getInstance().report(offline);
    }

    /**
     * 上报应用分组实验
     */
    private void reportGroupExperiment(final String status, final boolean isSuccess, final String version, String pkgs) {
        Logger2.info(TAG, " report  status ", status, " result= ", isSuccess, " version= ", version, " pkgs= ", pkgs);
        Map<String, String> reportData = new HashMap<String, String>();
        // optType is "1" when status is "0" and "2" for any other status, matching the boolean
        // that was passed to disableNotificationGrouping.
        reportData.put("optType", TextUtils.equals("0", status) ? "1" : "2");
        reportData.put("result", isSuccess ? String.valueOf(1) : String.valueOf(0));
        reportData.put("version", version);
        reportData.put("pkgs", pkgs);
        OfflineMessage offline = new OfflineMessage("00521|050", reportData);
        ReporterCenter.getInstance().report(offline);
    }

    @Override
    public void closeAllowNotification(final String pkg, final int userId) {
        // A null or empty package returns at once; nothing is scheduled or reported.
        if (TextUtils.isEmpty(pkg)) {
            Logger2.verbose(TAG, " closeAllowNotificationByPkg  pkg isempty ");
            return;
        }
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override public void run() {
                if (TextUtils.isEmpty(pkg)) {
                    Logger2.verbose(TAG, " closeAllowNotificationByPkg  thread pkg isempty ");
                    return;
                }
                // Without an AppInfo there is no uid to query, so the package is left untouched
                // and nothing is reported.
                AppInfo appInfo = appInfoManager.getAppInfo(pkg, userId);
                if (appInfo == null) {
                    return;
                }
                boolean isOpen = notificationManager.isNotificationsEnabled(pkg, appInfo.getUid());
                // Already disabled: report appStatus 6 with opeType 3 and no result, then skip the
                // close, the state clearing and the shield report.
                if (!isOpen) {
                    reportOperation(pkg, 6, 3, -1,userId);
                    return;
                }
                // isSuccess is only logged; the reported outcome comes from reading the switch
                // again after the close.
                boolean isSuccess = notificationManager.closeNotifySwitch(pkg, userId);
                boolean isOpenNotification = notificationManager.isNotificationsEnabled(pkg, appInfo.getUid());
                int result = isOpenNotification ? 1 : 0;
                // Flipping the bit makes result 1 mean the switch now reads disabled. Example: the
                // close works, isNotificationsEnabled returns false, 0 ^ 1 = 1, and
                // notifyShieldChange gets opType 1; if the switch still reads enabled, result is 0
                // and opType is 2.
                result = result ^ 1;
                Logger2.verbose(TAG, "closeAllowNotificationByPkg isSuccess= ", isSuccess , "  result= ", result);
                reportOperation(pkg, 6, 3, result,userId);
                // Both the allow-notifications state and the alert-mode state for this package and
                // user are cleared, whatever the outcome of the close.
                DependencyManager.getInstance().getPrefs().clearAllowNotificationsState(pkg, userId);
                DependencyManager.getInstance().getPrefs().clearAlertModeState(pkg, userId);
                notifyShieldChange(pkg, userId, 21, result == 0 ? 2 : 1);

            }
        },0);
    }

    /**
     * Runs on the caller's thread, unlike the other public methods. Returns true only when the
     * package has an allow-notifications entry, the current time is inside its window, and its
     * notifications are not already enabled.
     */
    @Override
    public boolean isSwitchDefaultOpenApp(String pkg,int userId){
        if(TextUtils.isEmpty(pkg)){
            Logger2.verbose(TAG, " isSwitchDefaultOpenApp  pkg isempty ");
            return false;
        }
        Map<String, AllowNotificationsConfig> allowNotificationsCfg = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getAllowNotificationsConfig();
        if (CollectionUtils.isEmpty(allowNotificationsCfg)) {
            Logger2.verbose(TAG, " isSwitchDefaultOpenApp  cfg isempty ");
            return false;
        }
        AllowNotificationsConfig allowNotificationsItem = allowNotificationsCfg.get(pkg);
        if(allowNotificationsItem == null){
            Logger2.verbose(TAG, "isSwitchDefaultOpenApp item isempty ");
            return false;
        }
        Logger2.verbose(TAG, "isSwitchDefaultOpenApp item= ", allowNotificationsItem);
        long now = System.currentTimeMillis();
        // Both bounds are inclusive: with start 1000 and end 2000, a now of 2000 still passes and
        // 2001 returns false.
        if (now >= allowNotificationsItem.getStartTime() && now <= allowNotificationsItem.getEndTime()) {
            AppInfo appInfo = appInfoManager.getAppInfo(allowNotificationsItem.getPkgName(), userId);
            // A missing AppInfo falls through to true, so a package that cannot be resolved is
            // still reported as eligible while inside its window.
            if (appInfo != null) {
                boolean isOpen = notificationManager.isNotificationsEnabled(allowNotificationsItem.getPkgName(), appInfo.getUid());
                Logger2.verbose(TAG, "isSwitchDefaultOpenApp isNotificationsEnabled= ", isOpen);
                if (isOpen){ //如果是打开则不执行了
                    return false;
                }else{
                    return true;
                }
            }
            return true;
        }else{
            Logger2.verbose(TAG, "isSwitchDefaultOpenApp 不在有效期则不做处理 time ", now);
            return false;
        }

    }

    /**
     * Single-package counterpart of openAllowNotifications, looked up by map key. It skips the
     * installed and private checks that the bulk method runs, and it reports appStatus 5 or 4
     * where that method reports 2 or 1.
     */
    @Override
    public void openAllowNotificationByPkg(final String pkg,final int userId){
        if(TextUtils.isEmpty(pkg)){
            Logger2.verbose(TAG, " openAllowNotificationByPkg  pkg isempty ");
            return;
        }
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override public void run() {
                Map<String, AllowNotificationsConfig> allowNotificationsCfg = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getAllowNotificationsConfig();
                if (CollectionUtils.isEmpty(allowNotificationsCfg)) {
                    Logger2.verbose(TAG, " openAllowNotification  cfg isempty ");
                    return;
                }
                AllowNotificationsConfig allowNotificationsItem = allowNotificationsCfg.get(pkg);
                if (allowNotificationsItem == null) {
                    return;
                }
                Logger2.verbose(TAG, "openAllowNotification item= ", allowNotificationsItem);
                long now = System.currentTimeMillis();
                if (now >= allowNotificationsItem.getStartTime() && now <= allowNotificationsItem.getEndTime()) {
                    // A true result is treated as already handled for this package and user, so
                    // nothing is changed, reported or timestamped.
                    boolean isComplete = settingsStore.migrateAllowNotificationsState(allowNotificationsItem.getPkgName(), userId);
                    if (isComplete) {
                        Logger2.verbose(TAG, "openAllowNotificationByPkg already completed, skip pkg= ", allowNotificationsItem.getPkgName());
                        return;
                    }
                    AppInfo appInfo = appInfoManager.getAppInfo(allowNotificationsItem.getPkgName(), userId);
                    // With no AppInfo the package is skipped silently, with no report and no
                    // timestamp.
                    if (appInfo != null) {
                        boolean isOpen = notificationManager.isNotificationsEnabled(allowNotificationsItem.getPkgName(), appInfo.getUid());
                        // Already enabled: report appStatus 5 without a result and record the
                        // time, but send no shield report.
                        if (isOpen) {
                            reportOperation(allowNotificationsItem.getPkgName(), 5, 1, -1,userId);
                            settingsStore.setAllowNotificationsTime(allowNotificationsItem.getPkgName(), userId, System.currentTimeMillis());
                            return;
                        }
                        boolean isSuccess = notificationManager.openNotifySwitch(allowNotificationsItem.getPkgName(), userId);
                        boolean isOpenNotification = notificationManager.isNotificationsEnabled(allowNotificationsItem.getPkgName(), appInfo.getUid());
                        // Unlike the close path, result is not flipped: 1 means the switch now
                        // reads enabled, which gives shield opType 2, and 0 gives opType 1.
                        int result = isOpenNotification ? 1 : 0;
                        Logger2.verbose(TAG, "openAllowNotification isSuccess= ", isSuccess, "  result= ", result);
                        reportOperation(allowNotificationsItem.getPkgName(), 4, 1, result,userId);
                        // The time is recorded even when the switch still reads disabled after the
                        // attempt.
                        settingsStore.setAllowNotificationsTime(allowNotificationsItem.getPkgName(), userId, System.currentTimeMillis());
                        notifyShieldChange(allowNotificationsItem.getPkgName(), userId, 20, result == 0 ? 1 : 2);
                    }
                }
            }
        },0);
    }

    /**
     * Walks every allow-notifications entry once, for the current process user from getMyUserId
     * rather than a user supplied by the caller.
     */
    @Override
    public void openAllowNotifications() {
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override public void run() {
                Map<String, AllowNotificationsConfig> allowNotificationsCfg = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getAllowNotificationsConfig();
                if (CollectionUtils.isEmpty(allowNotificationsCfg)) {
                    Logger2.verbose(TAG, " openAllowNotification  cfg isempty ");
                    return;
                }
                // For each entry the checks run in a fixed order: window, migrate state,
                // installed, private, AppInfo, then the current switch. Each failed check
                // continues with the next entry.
                for (Map.Entry<String, AllowNotificationsConfig> allowNotificationsItem : allowNotificationsCfg.entrySet()) {
                    if (allowNotificationsItem.getValue() == null) {
                        continue;
                    }
                    AllowNotificationsConfig item = allowNotificationsItem.getValue();
                    if (item == null) {
                        continue;
                    }
                    Logger2.verbose(TAG, "openAllowNotification item= ", item);
                    long now = System.currentTimeMillis();
                    if (now >= item.getStartTime() && now <= item.getEndTime()) {
                        int userId = PushInterfaceManager.getInstance().getMyUserId();
                        boolean isFixAllowNotifications = settingsStore.migrateAllowNotificationsState(item.getPkgName(), userId);
                        Logger2.verbose(TAG, "openAllowNotification isFixAllowNotifications= ", isFixAllowNotifications);
                        if (isFixAllowNotifications) {
                            continue;
                        }
                        // Entries for which isAppInstalledOrInWhitelist returns false are skipped
                        // with no report and no timestamp.
                        boolean isInstall = packageManager.isAppInstalledOrInWhitelist(item.getPkgName(), userId);
                        Logger2.verbose(TAG, "openAllowNotification isInstall= ", isInstall);
                        if (!isInstall) {
                            continue;
                        }
                        // Private packages are reported with appStatus 3 and timestamped, but
                        // their switch is never touched.
                        if(privateAppChecker.isPrivate(item.getPkgName(), userId)){
                            reportOperation(item.getPkgName(), 3, 1, -1,userId);
                            settingsStore.setAllowNotificationsTime(item.getPkgName(), userId, System.currentTimeMillis());
                            continue;
                        }
                        AppInfo appInfo = appInfoManager.getAppInfo(item.getPkgName(), userId);
                        if (appInfo == null) {
                            continue;
                        }
                        boolean isOpen = notificationManager.isNotificationsEnabled(item.getPkgName(), appInfo.getUid());
                        // appStatus 2 marks a switch that is already enabled; the time is still
                        // recorded.
                        if (isOpen) {
                            reportOperation(item.getPkgName(), 2, 1, -1,userId);
                            settingsStore.setAllowNotificationsTime(item.getPkgName(), userId, System.currentTimeMillis());
                            continue;
                        }
                        boolean isSuccess = notificationManager.openNotifySwitch(item.getPkgName(), userId);
                        boolean isOpenNotification = notificationManager.isNotificationsEnabled(item.getPkgName(), appInfo.getUid());
                        // result is 1 when the switch reads enabled after the open; the shield
                        // opType is then 2, and 1 otherwise.
                        int result = isOpenNotification ? 1 : 0;
                        Logger2.verbose(TAG, "openAllowNotification isSuccess= ", isSuccess , " isOpenNotification= ", isOpenNotification, "  result= ", result);
                        reportOperation(item.getPkgName(), 1, 1, result,userId);
                        settingsStore.setAllowNotificationsTime(item.getPkgName(), userId, System.currentTimeMillis());
                        notifyShieldChange(item.getPkgName(), userId, 20, result == 0 ? 1 : 2);
                    }
                }
            }
        },0);
    }

    /**
     * On OS versions below 16 the method only logs and returns; nothing is scheduled.
     */
    @Override public void applyNotificationGroupExperiment() {
        if (DeviceFlags.isOsVersionBelow16()) {
            Logger2.info(TAG, " onNotificationGroupExperiment  OS version ", DeviceInfo.getOsVersion());
            Logger2.logWithContext(PushCoreController.getInstance().getContext()," onNotificationGroupExperiment  " + "OS version Less than 16.0 is= "+ DeviceInfo.getOsVersion());
            return;
        }
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override public void run() {
                String cfg = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getNoticeIndependentGroupExperiment();
                if (TextUtils.isEmpty(cfg)) {
                    Logger2.warn(TAG, " onNotificationGroupExperiment  cfg isempty ");
                    return;
                }
                // Expects exactly three underscore-separated parts, status_version_packages, with
                // the packages separated by commas. Example: "0_3_a.b,c.d" gives status "0",
                // version 3 and two packages. A package name containing an underscore, or an empty
                // trailing part such as "0_3_" (String.split drops trailing empty strings), gives
                // a length other than 3, and then only an error is logged.
                String[] strArray = cfg.split("_");
                if (strArray != null && strArray.length == 3) {
                    String status = strArray[0];
                    String version = strArray[1];
                    String pkgs = strArray[2];
                    List<String> pkgList = null;
                    if (!TextUtils.isEmpty(pkgs)) {
                        pkgList = Arrays.asList(pkgs.split(","));
                    }
                    int spVersion = settingsStore.getNoticeIndependentGroupExperimentVersion();
                    // A version that does not parse becomes 0, so it is applied only if the stored
                    // version is below 0.
                    int intVersion = NumberParser.parseIntOr(version, 0);
                    Logger2.info(TAG, " onNotificationGroupExperiment  cfg  ", cfg, " localVer= ", spVersion);
                    // Only a strictly newer version with a non-empty package list is applied: with
                    // a stored version of 2, version 3 applies and 2 or lower is ignored.
                    if (intVersion > spVersion && pkgList != null && pkgList.size() != 0) {
                        // Status "0" passes true and any other status passes false.
                        boolean isSuccess = notificationManager.disableNotificationGrouping(pkgList,TextUtils.equals("0", status));
                        reportGroupExperiment(status, isSuccess, version, pkgs);
                        // The version is stored even when isSuccess is false, so a failed attempt
                        // is not retried for the same version.
                        settingsStore.setNoticeIndependentGroupExperimentVersion(intVersion);
                    }
                } else {
                    Logger2.info(TAG, " onNotificationGroupExperiment  cfg error ", cfg);
                }
            }
        },0);
    }

    /**
     * Bulk alert-mode pass over every entry for the user from getMyUserId. It runs the same
     * window, migrate, installed and private checks as openAllowNotifications, but it does no
     * AppInfo lookup and does not check the current state.
     */
    @Override public void openAlertMode() {
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override public void run() {
                Map<String, AlertModeConfig> alertModeCfg = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getAlertModeConfig();
                if (CollectionUtils.isEmpty(alertModeCfg)) {
                    Logger2.verbose(TAG, " openAlertMode  cfg isempty ");
                    return;
                }
                for (Map.Entry<String, AlertModeConfig> alertModeItem : alertModeCfg.entrySet()) {
                    if (alertModeItem.getValue() == null) {
                        continue;
                    }
                    AlertModeConfig item = alertModeItem.getValue();
                    if (item == null) {
                        continue;
                    }
                    Logger2.verbose(TAG, "openAlertMode item= ", item);
                    long now = System.currentTimeMillis();
                    if (now >= item.getStartTime() && now <= item.getEndTime()) {
                        int userId = PushInterfaceManager.getInstance().getMyUserId();
                        // A true result from migrateAlertModeState skips the entry with no report.
                        boolean isFixAlertMode = settingsStore.migrateAlertModeState(item.getPkgName(), userId);
                        Logger2.verbose(TAG, "openAlertMode fixAlertMode= ", isFixAlertMode);
                        if (isFixAlertMode) {
                            continue;
                        }
                        boolean isInstall = packageManager.isAppInstalledOrInWhitelist(item.getPkgName(), userId);
                        Logger2.verbose(TAG, "openAlertMode isInstall= ", isInstall);
                        if (!isInstall) {
                            continue;
                        }
                        // Private packages get appStatus 3 with opeType 2 and a timestamp, and
                        // alert mode is not opened for them.
                        boolean isHideApp = privateAppChecker.isPrivate(item.getPkgName(), userId);
                        if (isHideApp) {
                            reportOperation(item.getPkgName(), 3, 2, -1,userId);
                            settingsStore.setAlertModeValue(item.getPkgName(), userId, System.currentTimeMillis());
                            continue;
                        }
                        // The return of openAlertMode is not inspected, so the report carries no
                        // result and the timestamp is written regardless.
                        notificationManager.openAlertMode(item.getPkgName(), userId);
                        Logger2.verbose(TAG, "openAlertMode " +" ");
                        reportOperation(item.getPkgName(), 1, 2, -1,userId);
                        settingsStore.setAlertModeValue(item.getPkgName(), userId, System.currentTimeMillis());
                    }
                }
            }
        },0);
    }

    /**
     * Opens alert mode for one package keyed by the given name. It runs no installed or private
     * check and reports appStatus 4 with opeType 2.
     */
    @Override
    public void openAlertModeByPkg(final String pkg,final int userId){
        if(TextUtils.isEmpty(pkg)){
            Logger2.verbose(TAG, " openAlertModeByPkg  pkg isempty ");
            return;
        }
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override public void run() {
                Map<String, AlertModeConfig> alertModeCfg = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getAlertModeConfig();
                if (CollectionUtils.isEmpty(alertModeCfg)) {
                    Logger2.verbose(TAG, " openAlertModeByPkg  cfg isempty ");
                    return;
                }
                AlertModeConfig alertModeItem = alertModeCfg.get(pkg);
                // A package absent from the config, or outside its inclusive window, ends the task
                // with no report and no timestamp.
                if (alertModeItem != null) {
                    Logger2.verbose(TAG, "openAlertModeByPkg item= ", alertModeItem);
                    long now = System.currentTimeMillis();
                    if (now >= alertModeItem.getStartTime() && now <= alertModeItem.getEndTime()) {
                        // A true migrate result ends the task before alert mode is opened.
                        boolean isComplete = settingsStore.migrateAlertModeState(alertModeItem.getPkgName(), userId);
                        if (isComplete) {
                            Logger2.verbose(TAG, "openAlertModeByPkg already completed, skip pkg= ", alertModeItem.getPkgName());
                            return;
                        }
                        notificationManager.openAlertMode(alertModeItem.getPkgName(), userId);
                        Logger2.verbose(TAG, "openAlertModeByPkg isSuccess= ");
                        reportOperation(alertModeItem.getPkgName(), 4, 2, -1,userId);
                        settingsStore.setAlertModeValue(alertModeItem.getPkgName(), userId, System.currentTimeMillis());
                    }
                }
            }
        },0);
    }

}
