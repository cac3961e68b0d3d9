/*
 * Builds per-app report items for push reporting and decides when a stored app record needs to be
 * reported again. collectAppInfos gathers push-receiver and launcher apps as SyncItem entries
 * keyed by identity. createUpdatedReportItem compares one stored SyncItem with live version, SDK,
 * switch, origin and tag values and returns a ReportItem only when something differs.
 * createAppInfo builds a fresh item with no comparison, and mergeReportItems combines two pending
 * items. updateAppRecord copies a reported item's values back into a SyncItem, which holds the
 * same fields that createUpdatedReportItem compares against.
 */
package app.report2;

import app.packagechange.ReportConfigManager;
import app.crypto.AppUtils;
import app.crypto.NotVivoInstallRecordManager;
import app.crypto.PushCorePackageUtils;
import app.push.DependencyManager;
import app.push2.PushReportClient;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import report.ReportItem;
import report.SyncItem;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppInfoCollector {

    // 查询使用记录的时间范围(毫秒)
    private static long USAGE_QUERY_RANGE = 1471228928L;

    /**
     * Returns null for an empty package name; otherwise it always returns an item, and how full
     * that item is depends on whether the app has a known version.
     */
    public static ReportItem createAppInfo(Context context, String pkgName, int userId, int foreground, boolean isStart) {
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.warn("AppInfoCollector", "pkgname is null");
            return null;
        }
        ReportItem.ReportItemBuilder builder = new ReportItem.ReportItemBuilder();
        builder.setPkgName(pkgName);
        builder.setUserId(userId);
        // A non-positive foreground value falls back to 1, so foreground 0 gives install 1 and
        // foreground 2 gives install 2.
        builder.setInstall(foreground > 0 ? foreground : 1);
        int appVersion = DependencyManager.getInstance().getAppInfoManager().getAppVersionCode(pkgName, userId);
        builder.setVersionCode(appVersion);
        // A version of -1 from the app-info manager, or foreground 2, gives a minimal item with
        // switch 0x09 and open 2, and skips the switch, SDK, origin, tag and source lookups.
        if (appVersion == -1 || foreground == 2) {
            builder.setAppSwitch(0x09);
            builder.setOpen(2);
            Logger2.warn("AppInfoCollector", "appVersion is null");
        } else {
            builder.setOpen(isStart ? 1 : 2);
            int appSwitch = 0x01;
            // Bit 0 is always set, and the low two bits of the push app config are shifted into
            // bits 1-2; for example, config 2 gives (2 << 1) | 1 = 5.
            appSwitch = (PushInterfaceManager.getInstance().getPushAppConfig(new IPushInterface.AppIdentity(pkgName, userId)) & 0x03) << 1 | appSwitch;
            String appId = DependencyManager.getInstance().getChannelManager().getAppId(pkgName);
            if (TextUtils.isEmpty(appId)) {
                // A missing app id adds bit 4, so 5 becomes 0x15 (21), and the source stays unset.
                appSwitch = (0x01 << 4) | appSwitch;
                Logger2.warn("AppInfoCollector", "appId is null");
            } else {
                builder.setAppSource(appId);
            }
            builder.setAppSwitch(appSwitch);
            int sdkVersion = CollectionUtils.getSdkVersion(context, pkgName);
            builder.setClientSdkVersion(sdkVersion);
            String origin = PushInterfaceManager.getInstance().getAppInstallOrigin(pkgName);
            // The MD5 tag is computed only when no install origin is known and the config enables
            // MD5 upload; otherwise the origin, possibly empty, is set and no tag is computed.
            if (TextUtils.isEmpty(origin) && ReportConfigManager.getInstance().isAppUploadMd5Enabled()) {
                String md = AppUtils.calculateAppMd5(context, pkgName);
                Logger2.debug("AppInfoCollector","calculateAppMd pkg name :",pkgName," is ",md);
                builder.setAppTag(md);
            } else {
                builder.setAppOrigin(origin);
            }
            // 1为VIVO,0则为非VIVO
            builder.setSilenceInstall(NotVivoInstallRecordManager.getInstance().hasRecord(pkgName) ? 0 : 1);
            return builder.build();
        }
        return builder.build();
    }

    /**
     * Returns the union of the packages from the service-side and client-side receiver queries on
     * the push core context, so a package found by both queries appears once.
     */
    public static Set<String> getPackageNames() {
        Set<String> vivoPkgs = PushCorePackageUtils.getPushServiceReceiverPackages(PushCoreController.getInstance().getContext());
        Set<String> otherPkgs = PushCorePackageUtils.getPushClientReceiverPackages(PushCoreController.getInstance().getContext());
        Set<String> pkgs = new HashSet<String>();
        pkgs.addAll(vivoPkgs);
        pkgs.addAll(otherPkgs);
        return pkgs;
    }

    /**
     * Returns null when the usage stats service is unavailable or any step throws. Otherwise it
     * returns a map with every push-receiver identity and every launcher app of the current user,
     * each built with 0x01 and a foreground flag.
     */
    public static Map<IPushInterface.AppIdentity, SyncItem> collectAppInfos(Context context) {
        try {
            Set<String> foregroundPkg = new HashSet<String>();
            UsageStatsManager userStatus = (UsageStatsManager) context.getSystemService("usagestats");
            if (userStatus == null) {
                return null;
            }
            // Any package with a usage record between now minus USAGE_QUERY_RANGE and now counts
            // as foreground; INTERVAL_YEARLY sets the bucket size, not the window.
            List<UsageStats> usageStats = userStatus.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                    System.currentTimeMillis() - USAGE_QUERY_RANGE, System.currentTimeMillis());
            for (UsageStats info : usageStats) {
                foregroundPkg.add(info.getPackageName());
            }

                Map<IPushInterface.AppIdentity, SyncItem> allAppsInfo = new HashMap<IPushInterface.AppIdentity, SyncItem>();
                //检测过的应用
                Set<IPushInterface.AppIdentity> identities = DependencyManager.getInstance().getCoreSettings().findAllPushReceivers(context);
                // Push receivers keep their own user ids, so they can span several users, and the
                // foreground ones are also logged to the report client.
                for (IPushInterface.AppIdentity identity : identities) {
                    boolean isForeground = foregroundPkg.contains(identity.getPackageName());
                    SyncItem syncItem = new SyncItem(identity.getPackageName(), identity.getUserId(), 0x01, isForeground);
                    syncItem.setVersionCode(DependencyManager.getInstance().getAppInfoManager().getAppVersionCode(identity.getPackageName(), identity.getUserId()));
                    syncItem.setClientSdkVersion(CollectionUtils.getSdkVersion(PushCoreController.getInstance().getContext(), identity.getPackageName()));
                    allAppsInfo.put(identity, syncItem);
                    if (isForeground) {
                        PushReportClient.getInstance().logAppIdentity(identity);
                    }
                }
                Intent mainLunch = new Intent(Intent.ACTION_MAIN, null);
                mainLunch.addCategory(Intent.CATEGORY_LAUNCHER);
                // Launcher activities come from this context's package manager and are paired with
                // the caller's own user id.
                List<ResolveInfo> allPkgResolveInfo = context.getPackageManager().queryIntentActivities(mainLunch, PackageManager.GET_RESOLVED_FILTER);
                int size = allPkgResolveInfo.size();
                int userId = PushInterfaceManager.getInstance().getMyUserId();
                //当前用户下所有桌面应用
                for (int i = 0; i < size; i++) {
                        ResolveInfo info = allPkgResolveInfo.get(i);
                        if (info == null || info.activityInfo == null) {
                            continue;
                        }
                        String packageName = info.activityInfo.packageName;
                        if (TextUtils.isEmpty(packageName)) {
                            continue;
                        }
                        boolean isForeground = foregroundPkg.contains(packageName);
                        SyncItem syncItem = new SyncItem(packageName, userId, 0x01, isForeground);
                        syncItem.setVersionCode(DependencyManager.getInstance().getAppInfoManager().getAppVersionCode(packageName, userId));
                        syncItem.setClientSdkVersion(CollectionUtils.getSdkVersion(PushCoreController.getInstance().getContext(), packageName));
                        allAppsInfo.put(new IPushInterface.AppIdentity(packageName, userId), syncItem);
                        if (isForeground) {
                            PushReportClient.getInstance().logAppIdentity(new IPushInterface.AppIdentity(packageName, userId));
                        }
                    }
                return allAppsInfo;

        } catch (Exception e) {
            Logger2.error("AppInfoCollector", e);
        }
        return null;
    }

    /**
     * Returns null for a null item, an empty package name, or when nothing changed; a fixed item
     * for a missing version or status 2 or 4; otherwise a full item. The stored user id is parsed
     * as a decimal int, so a non-numeric value throws NumberFormatException.
     */
    public static ReportItem createUpdatedReportItem(SyncItem syncItem, int registrationStatus, boolean isStart) {
        if (syncItem == null || TextUtils.isEmpty(syncItem.getPkgName())) {
            Logger2.warn("AppInfoCollector", "pkgName is null");
            return null;
        }
        ReportItem.ReportItemBuilder builder = new ReportItem.ReportItemBuilder();
        builder.setPkgName(syncItem.getPkgName());
        builder.setUserId(Integer.parseInt(syncItem.getUserId()));
        int appVersion = DependencyManager.getInstance().getAppInfoManager().getAppVersionCode(syncItem.getPkgName(), Integer.parseInt(syncItem.getUserId()));
        builder.setVersionCode(appVersion);
        // A version of -1 or status 2 gives a fixed item with install 2, switch 0x09 and open 2,
        // returned without comparing stored values.
        if (appVersion == -1 || registrationStatus == 2) {
            builder.setAppSwitch(0x09);
            builder.setInstall(2);
            builder.setOpen(2);
            return builder.build();
        } else {
            boolean needUpdate = false;
            // Status 4 likewise returns a fixed item with install 4, whatever the stored values
            // are.
            if (registrationStatus == 4) {
                Logger2.info("AppInfoCollector", "create archival reportItem.");
                builder.setAppSwitch(0x09);
                builder.setInstall(4);
                builder.setOpen(2);
                return builder.build();
            } else if (registrationStatus == 5) {
                builder.setInstall(5);
            }else if (syncItem.getVersionCode() < appVersion) {
                builder.setInstall(3);
            }
            // Any version difference, up or down, forces a report.
            if (syncItem.getVersionCode() != appVersion) {
                needUpdate = true;
            }
            int sdkVersion = CollectionUtils.getSdkVersion(PushCoreController.getInstance().getContext(), syncItem.getPkgName());
            builder.setClientSdkVersion(sdkVersion);
            if (syncItem.getClientSdkVersion() != sdkVersion) {
                needUpdate = true;
            }
            // A positive status that differs from the stored install overrides the value chosen
            // above. For example, with stored install 1, status 1 and a version change from 10 to
            // 12, install stays 3 and the report is triggered by the version.
            if (registrationStatus > 0 && syncItem.getInstall() != registrationStatus) {
                builder.setInstall(registrationStatus);
                needUpdate = true;
            }
            builder.setOpen(isStart ? 1 : 2);
            if (isStart != syncItem.isOpen()) {
                needUpdate = true;
            }
            int appSwitch = 0x01;
            // Uses the same bit layout as createAppInfo: bit 0 set, config in bits 1-2, and bit 4
            // when the app id is missing.
            appSwitch = (PushInterfaceManager.getInstance().getPushAppConfig(new IPushInterface.AppIdentity(syncItem.getPkgName(), Integer.parseInt(syncItem.getUserId()))) & 0x03) << 1 | appSwitch;
            String appId = DependencyManager.getInstance().getChannelManager().getAppId(syncItem.getPkgName());
            if (TextUtils.isEmpty(appId)) {
                Logger2.info("AppInfoCollector", "appId is null");
                Logger2.debug("AppInfoCollector", "appSwitch:", appSwitch, ",mAppSwitch:", syncItem.getAppSwitch(), ",appSwitch|appid:", (0x01 << 4) | appSwitch);
                appSwitch = (0x01 << 4) | appSwitch;
            } else {
                builder.setAppSource(appId);
            }
            // The switch is put on the builder only when it differs from the stored one.
            if (syncItem.getAppSwitch() != appSwitch) {
                needUpdate = true;
                builder.setAppSwitch(appSwitch);
            }
            String origin = PushInterfaceManager.getInstance().getAppInstallOrigin(syncItem.getPkgName());
            // The origin is set only when it changed; an empty live origin against a stored one
            // counts as a change, but the value passed on is empty.
            if (isValueChanged(origin, syncItem.getAppOrigin())) {
                needUpdate = true;
                builder.setAppOrigin(origin);
            }
            // The MD5 is computed under the same condition as in createAppInfo and set only when
            // it differs from the stored tag.
            if (TextUtils.isEmpty(origin) && ReportConfigManager.getInstance().isAppUploadMd5Enabled()) {
                String md = AppUtils.calculateAppMd5(PushCoreController.getInstance().getContext(), syncItem.getPkgName());
                if (isValueChanged(md, syncItem.getAppTag())) {
                    Logger2.debug("AppInfoCollector","calculateAppMd pkg name :",syncItem.getPkgName()," is ",md);
                    needUpdate = true;
                    builder.setAppTag(md);
                }
            }
            // 1为VIVO,0则为非VIVO
            builder.setSilenceInstall(NotVivoInstallRecordManager.getInstance().hasRecord(syncItem.getPkgName()) ? 0 : 1);
            // The source and silent-install flag are set on every path but never trigger a report
            // by themselves.
            if (needUpdate) {
                return builder.build();
            }
            return null;
        }
    }

    /**
     * Treats null and empty as equal; for example, null vs "" is unchanged, while "a" vs null or
     * "a" vs "b" is changed.
     */
    private static boolean isValueChanged(String save, String report) {
        if (TextUtils.isEmpty(save) && TextUtils.isEmpty(report)) {
            return false;
        }

        if (!TextUtils.isEmpty(save) && save.equals(report)) {
            return false;
        }

        if (!TextUtils.isEmpty(report) && report.equals(save)) {
            return false;
        }

        return true;
    }

    /**
     * Identity, version and SDK always come from the new item. State, flag and switch fall back to
     * the old values when the new ones are not positive, and strings fall back when empty. The
     * source also falls back to the old one when the new one is empty.
     */
    public static ReportItem mergeReportItems(ReportItem oldItem, ReportItem newItem) {
        ReportItem.ReportItemBuilder builder = new ReportItem.ReportItemBuilder();
        builder.setPkgName(newItem.pkgName).setUserId(newItem.userId).setVersionCode(newItem.versionCode).setClientSdkVersion(newItem.clientSdkVersion);
        builder.setInstall(newItem.install > 0 ? newItem.install : oldItem.install);
        builder.setOpen(newItem.open > 0 ? newItem.open : oldItem.open);
        builder.setAppSwitch(newItem.appSwitch > 0 ? newItem.appSwitch : oldItem.appSwitch);
        builder.setAppOrigin(!TextUtils.isEmpty(newItem.appOrigin) ? newItem.appOrigin : oldItem.appOrigin);
        builder.setAppTag(!TextUtils.isEmpty(newItem.appTag) ? newItem.appTag : oldItem.appTag);
        builder.setAppSource(!TextUtils.isEmpty(newItem.appSource) ? newItem.appSource : oldItem.appSource);
        // The silent-install flag is recomputed from the current install record rather than taken
        // from either item; newItem must be non-null, and oldItem is read only where a fallback is
        // taken.
        builder.setSilenceInstall(NotVivoInstallRecordManager.getInstance().hasRecord(newItem.pkgName) ? 0 : 1);
        return builder.build();
    }

    /**
     * Does nothing unless both arguments are non-null and the package names match; a null stored
     * package name throws NullPointerException.
     */
    public static void updateAppRecord(SyncItem saveItem, ReportItem lastReportItem) {
        if (saveItem == null || lastReportItem == null || !saveItem.getPkgName().equals(lastReportItem.pkgName)) {
            return;
        }
        // Version, source and user id are always copied, so an empty reported source clears the
        // stored one; the remaining fields are copied only when the reported value is set.
        saveItem.setVersionCode(lastReportItem.versionCode);
        saveItem.setAppSource(lastReportItem.appSource);
        saveItem.setUserId(String.valueOf(lastReportItem.userId));
        if (lastReportItem.appSwitch > 0) {
            saveItem.setAppSwitch(lastReportItem.appSwitch);
        }
        if (lastReportItem.open > 0) {
            // Open 1 maps to true, and any other positive value maps to false.
            saveItem.setOpen(lastReportItem.open == 1 ? true : false);
        }
        if (lastReportItem.install > 0) {
            saveItem.setInstall(lastReportItem.install);
        }
        if (!TextUtils.isEmpty(lastReportItem.appTag)) {
            saveItem.setAppTag(lastReportItem.appTag);
        }
        if (!TextUtils.isEmpty(lastReportItem.appOrigin)) {
            saveItem.setAppOrigin(lastReportItem.appOrigin);
        }
        // The SDK check uses >= 0, so a reported 0 is copied while negative values are ignored.
        if (lastReportItem.clientSdkVersion >= 0) {
            saveItem.setClientSdkVersion(lastReportItem.clientSdkVersion);
        }
    }
}
