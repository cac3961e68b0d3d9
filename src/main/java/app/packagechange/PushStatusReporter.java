/*
 * Collects per-app status changes into a keyed cache and sends them in batches from one background
 * handler thread. Each package event method posts a task to ReportExecutor. That task asks
 * PackageChangeHandler for a ReportItem and merges it into statusMap. When a new key appears, it
 * schedules the shared reportTask ten seconds later, provided the MQTT connection is up.
 * reportDifference compares stored client records with freshly collected app info at most once a
 * day; reportSuccess writes given items back to the registry, while reportFailure re-caches items
 * rebuilt from current subscriptions. ReportExecutor.startThread must have run first, because
 * posting dereferences the handler it creates.
 */
package app.packagechange;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.crypto.NotVivoInstallRecordManager;
import app.database.DefaultDbOperator;
import app.database.PushRegistry;
import app.push.DependencyManager;
import app.push.report.ReportOperator;
import app.report2.AppInfoCollector;
import app.util2.Logger2;
import push.subscription.PushSubscriptionManager;
import report.ReportItem;
import report.SyncItem;

public class PushStatusReporter {
    /**
     * Pending items keyed by package and user. cacheItem merges repeated entries for the same key,
     * so one report carries the combined state. The map is emptied only when the policy accepts
     * the whole batch; otherwise the entries stay for the next run.
     */
    private final ConcurrentHashMap<IPushInterface.AppIdentity, ReportItem> statusMap = new ConcurrentHashMap<>();
    /**
     * A single shared Runnable, so scheduleReport can cancel a pending run with removeTask before
     * reposting it. removeCallbacks matches by instance, so a fresh Runnable each time would never
     * be cancelled.
     */
    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (policy.reportAppStatus(statusMap.values())) {
                statusMap.clear();
            }
        }
    };
    private PackageChangeHandler helper;
    private ReportOperator policy;
    /**
     * Registry of stored client records, used by the daily difference pass and by reportSuccess to
     * write results back.
     */
    private PushRegistry dataStore = DefaultDbOperator.getInstance();

    public PushStatusReporter(ReportOperator policy, PackageChangeHandler helper) {
        this.helper = helper;
        this.policy = policy;
    }

    /**
     * Rebuilds a ReportItem from the current subscription for the item's package and user, or
     * returns null if none exists. Identity, version, tag, SDK and origin fields always come from
     * the subscription. Install, open and appSwitch are copied from the item only where they agree
     * with the stored values. The result is null unless open or appSwitch matched, so an item
     * whose only match is install is dropped.
     */
    private ReportItem buildItem(ReportItem item) {
        ReportItem.ReportItemBuilder builder = new ReportItem.ReportItemBuilder();
        SyncItem clientData = PushSubscriptionManager.getInstance().getSubscription(new IPushInterface.AppIdentity(item.pkgName, item.userId));
        if (clientData == null) {
            return null;
        }

        SyncItem appInfo = clientData;
        builder.setPkgName(appInfo.getPkgName()).setUserId(Integer.parseInt(appInfo.getUserId())).setVersionCode(appInfo.getVersionCode()).setAppTag(appInfo.getAppTag()).setClientSdkVersion(appInfo.getClientSdkVersion()).setAppOrigin(appInfo.getAppSource());
        boolean hasChanged = false;

        if (item.install == appInfo.getInstall()) {
            builder.setInstall(item.install);
        }

        // item.open is an int where 1 counts as open; for example open 0 against a subscription
        // that is not open matches, and 0 is copied.
        if ((item.open == 1) == appInfo.isOpen()) {
            builder.setOpen(item.open);
            hasChanged = true;
        }

        if (item.appSwitch == appInfo.getAppSwitch()) {
            builder.setAppSwitch(item.appSwitch);
            hasChanged = true;
        }

        // The silence-install flag is 0 when a record exists for the package and 1 otherwise.
        builder.setSilenceInstall(NotVivoInstallRecordManager.getInstance().hasRecord(appInfo.getPkgName())?0:1);

        return hasChanged ? builder.build() : null;
    }

    /**
     * Returns true only when the key was not yet cached, so callers schedule a report just for the
     * first pending item per app. Later items are merged via mergeReportItems and return false,
     * leaving any existing schedule as it is. Null items and items without a package name are
     * ignored.
     */
    private boolean cacheItem(ReportItem item) {
        if (item == null || TextUtils.isEmpty(item.pkgName)) {
            return false;
        }
        ReportItem cacheItem = statusMap.get(new IPushInterface.AppIdentity(item.pkgName, item.userId));
        if (cacheItem == null) {
            statusMap.put(new IPushInterface.AppIdentity(item.pkgName, item.userId), item);
            return true;
        }
        // The merged item is stored under its own package and user, replacing the earlier entry
        // when those equal the lookup key.
        ReportItem cacheItem2 = AppInfoCollector.mergeReportItems(cacheItem, item);
        statusMap.put(new IPushInterface.AppIdentity(cacheItem2.pkgName, cacheItem2.userId), cacheItem2);
        return false;
    }

    /**
     * Runs on the executor thread after reportDifference's daily check. The first pass walks
     * stored clients: an app missing from the collected info and with a negative version code is
     * reported through helper.uninstall; any other gets an item rebuilt from its stored state. The
     * second pass handles apps present now but with no stored record. Each item updates the
     * record, restores the subscription and is cached, and one report is scheduled at the end.
     */
    private void reportStatusDifferences(Context context) {
        Logger2.d("OperatorHelper", "reportAppStatusDifferenceData");
        Logger2.logWithContext(context, "reportAppStatusDifferenceData");
        Map<IPushInterface.AppIdentity, SyncItem> allAppInfo = AppInfoCollector.collectAppInfos(context);
        Map<IPushInterface.AppIdentity, SyncItem> clientsInfo = dataStore.getAllClients();
        // A null collection aborts the whole pass and schedules nothing.
        if (allAppInfo == null) {
            return;
        }
        for (SyncItem oldAppData : clientsInfo.values()) {
            SyncItem newAppData = allAppInfo.get(new IPushInterface.AppIdentity(oldAppData.getPkgName(), Integer.parseInt(oldAppData.getUserId())));
            ReportItem statusItem = null;
            // Absence from the collected map alone does not count as an uninstall; the app info
            // manager must also return a negative version code for that package and user.
            if (newAppData == null && DependencyManager.getInstance().getAppInfoManager().getAppVersionCode(oldAppData.getPkgName(), Integer.parseInt(oldAppData.getUserId())) < 0) {
                statusItem = helper.uninstall(new IPushInterface.AppIdentity(oldAppData.getPkgName(), Integer.parseInt(oldAppData.getUserId())));
            } else {
                statusItem = AppInfoCollector.createUpdatedReportItem(oldAppData, oldAppData.getInstall(), oldAppData.isOpen());
            }
            AppInfoCollector.updateAppRecord(oldAppData, statusItem);
            PushSubscriptionManager.getInstance().restoreSubscription(oldAppData);
            if (statusItem != null) {
                Logger2.logWithContext(PushCoreController.getInstance().getContext(), "[reportDifference] reporting");
                cacheItem(statusItem);
            }
            //统计注册pkg后卸载
        }
        SyncItem oldAppData;
        // Only apps with no stored client record reach createAppInfo; those already handled by the
        // first pass are skipped.
        for (SyncItem newAppData : allAppInfo.values()) {
            oldAppData = clientsInfo.get(new IPushInterface.AppIdentity(newAppData.getPkgName(), Integer.parseInt(newAppData.getUserId())));
            if (oldAppData != null) {
                continue;
            }
            //统计register前安装pkg
            ReportItem statusItem = AppInfoCollector.createAppInfo(context, newAppData.getPkgName(), Integer.parseInt(newAppData.getUserId()), newAppData.getInstall(), newAppData.isOpen());
            AppInfoCollector.updateAppRecord(newAppData, statusItem);
            PushSubscriptionManager.getInstance().restoreSubscription(newAppData);
            if (statusItem != null) {
                cacheItem(statusItem);
            }
        }
        scheduleReport();
    }

    /**
     * Debounces reporting: each call cancels the pending reportTask and reposts it 10 * 1000 ms =
     * 10 s later. A burst of changes therefore yields one report 10 s after the last call. When
     * not connected nothing is posted, and items stay cached until a later scheduleReport call,
     * for example from flushIfPending.
     */
    private void scheduleReport() {
        if (MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).isConnected()) {
            ReportExecutor.getInstance().removeTask(reportTask);
            ReportExecutor.getInstance().postTaskDelayed(reportTask, 10 * 1000);
        }
    }

    /**
     * The handler call and cache update run as a posted task, so they stay in order with other
     * report tasks. A report is scheduled only when this app had no pending item. The other
     * package event methods below follow the same pattern, each with its own handler call.
     */
    public void activatePkg(final IPushInterface.AppIdentity appIdentity) {
        Logger2.e("OperatorHelper", "activePkg : appIdentity = ", appIdentity.toString());
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                ReportItem statusItem = helper.activate(appIdentity);
                if (cacheItem(statusItem)) {
                    scheduleReport();
                }
            }
        });
    }

    public void addPkg(final IPushInterface.AppIdentity appIdentity) {
        Logger2.e("OperatorHelper", "addPkg : appIdentity = ", appIdentity.toString());
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                ReportItem statusItem = helper.install(appIdentity);
                if (cacheItem(statusItem)) {
                    scheduleReport();
                }
            }
        });
    }

    public void archivePkg(final IPushInterface.AppIdentity appIdentity) {
        Logger2.e("OperatorHelper", "archivalPkg : appIdentity = ", appIdentity.toString());
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                ReportItem statusItem = helper.archivalApp(appIdentity);
                if (cacheItem(statusItem)) {
                    scheduleReport();
                }
            }
        });
    }

    /**
     * Lets callers retry scheduling when items are still cached, such as after a send was skipped
     * while disconnected.
     */
    public void flushIfPending() {
        if (statusMap.size() > 0) {
            scheduleReport();
        }
    }

    public void removePkg(final IPushInterface.AppIdentity appIdentity) {
        Logger2.e("OperatorHelper", "removePkg : appIdentity = ", appIdentity.toString());
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                ReportItem statusItem = helper.uninstall(appIdentity);
                if (cacheItem(statusItem)) {
                    scheduleReport();
                }
            }
        });
    }

    public void replacePkg(final IPushInterface.AppIdentity appIdentity) {
        Logger2.e("OperatorHelper", "replacePkg : appIdentity = ", appIdentity.toString());
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                ReportItem statusItem = helper.replace(appIdentity);
                if (cacheItem(statusItem)) {
                    scheduleReport();
                }
            }
        });
    }

    /**
     * Limits full difference reporting to once per 86400000 ms (24 hours). With no subscriptions,
     * the run is delayed by a random share of the configured first delay; a setting of 60 gives 0
     * to 60000 ms. Otherwise it runs at once.
     */
    public void reportDifference() {
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                final long delay;
                SharedPreferences sp = PushCoreController.getInstance().getContext().getSharedPreferences("com.vivo.push", 0);
                if (PushSubscriptionManager.getInstance().getAllSubscriptions().size() == 0) {
                    delay = (long) (Math.random() * 1000.0D * ReportConfigManager.getInstance().getAppReportFirstDelayTime2());
                } else {
                    delay = 0L;
                }

                Logger2.e("OperatorHelper", "reportDifference : delay = ", delay);
                long lastReportTime = sp.getLong("com.bbk.push.ikey.LAST_REPORT_TIME_NEW", 0L);
                if (System.currentTimeMillis() - lastReportTime < 86400000) {
                    Logger2.d("OperatorHelper", "reportDifference is not allowed");
                    Logger2.traceWithContext(PushCoreController.getInstance().getContext(), "[reportDifference] is not allowed");
                    return;
                } else {
                    try {
                        SharedPreferences.Editor spEditor = sp.edit();
                        if (spEditor != null) {
                            spEditor.remove("com.bbk.push.ikey.LAST_REPORT_TIME");
                            // The saved time is now plus the delay, so the next 24-hour window
                            // counts from the planned run. A failed edit is only logged, and the
                            // run is still posted.
                            spEditor.putLong("com.bbk.push.ikey.LAST_REPORT_TIME_NEW", System.currentTimeMillis() + delay);
                            spEditor.commit();
                        }
                    } catch (Exception ex) {
                        Logger2.logFailure("OperatorHelper", "[ReportDifference] SP edit Exception");
                    }
                    ReportExecutor.getInstance().postTaskDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.traceWithContext(PushCoreController.getInstance().getContext(), "[reportDifference] reporting");
                            reportStatusDifferences(PushCoreController.getInstance().getContext());
                        }
                    }, delay);
                }
            }
        });
    }

    /**
     * Each item is rebuilt from the current subscription and cached, but no report is scheduled
     * here; the items go out with the next scheduled report. Items that buildItem turns into null
     * are dropped by cacheItem.
     */
    public void reportFailure(final ReportItem[] reportItems) {
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                if (reportItems == null) {
                    return;
                }

                for (ReportItem item : reportItems) {
                    Logger2.traceWithContext(PushCoreController.getInstance().getContext(), "[report failure]item: " + item.toString());
                    cacheItem(buildItem(item));
                }
                PushSubscriptionManager.getInstance().updateAppStatus(1);
            }
        });
    }

    public void uninstallPkg(final IPushInterface.AppIdentity appIdentity) {
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                ReportItem statusItem = helper.upgrade(appIdentity);
                if (cacheItem(statusItem)) {
                    scheduleReport();
                }
            }
        });
    }

    /**
     * For an item with install value 2, the cached subscription is removed only if it also has
     * install 2, and dataStore.getClientVersion is called. Otherwise a copy of the stored record,
     * or a new record built from the item when none is stored, is updated from the item and handed
     * to the registry.
     */
    public void reportSuccess(final ReportItem[] reportItems) {
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                if (reportItems == null) {
                    return;
                }

                for (ReportItem item : reportItems) {
                    Logger2.traceWithContext(PushCoreController.getInstance().getContext(), "[report success]item: " + item.toString());
                    SyncItem cacheInfo = PushSubscriptionManager.getInstance().getSubscription(new IPushInterface.AppIdentity(item.pkgName, item.userId));
                    SyncItem dbInfo = dataStore.findClient(new IPushInterface.AppIdentity(item.pkgName, item.userId));
                    if (item.install == 2) {
                        if (cacheInfo != null && cacheInfo.getInstall() == 2) {
                            PushSubscriptionManager.getInstance().removeSubscription(cacheInfo);
                        }
                        dataStore.getClientVersion(new IPushInterface.AppIdentity(item.pkgName, item.userId));
                    } else if (dbInfo != null) {
                        SyncItem appInfo = new SyncItem(dbInfo);
                        AppInfoCollector.updateAppRecord(appInfo, item);
                        dataStore.getClientStatus(appInfo);
                    } else {
                        boolean isOpen = item.open == 1;
                        SyncItem appInfo = new SyncItem(item.pkgName, item.userId, item.install, isOpen);
                        AppInfoCollector.updateAppRecord(appInfo, item);
                        dataStore.isRegistered(appInfo);
                    }

                }
                PushSubscriptionManager.getInstance().updateAppStatus(1);
            }
        });
    }

    public void unarchivePkg(final IPushInterface.AppIdentity appIdentity) {
        Logger2.e("OperatorHelper", "unarchivePkg : appIdentity = ", appIdentity.toString());
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                ReportItem statusItem = helper.unarchvieApp(appIdentity);
                if (cacheItem(statusItem)) {
                    scheduleReport();
                }
            }
        });
    }

}
