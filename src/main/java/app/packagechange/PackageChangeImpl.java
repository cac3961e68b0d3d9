/*
 * Turns each package event into a ReportItem while keeping the subscription record in step. Every
 * method first rejects an invalid identity with null, then looks up the existing subscription. If
 * one is found, it builds an updated report item from it with a numeric code, writes the app
 * record and stamps the update time. If not, it builds fresh app info from the context, creates a
 * SyncItem for the same package and user, stamps it, writes the record and adds it as a
 * subscription. The methods differ mainly in the code and the open flag they pass.
 */
package app.packagechange;

import com.vivo.push.IPushInterface;
import com.vivo.push.restructure.PushCoreController;

import app.report2.AppInfoCollector;
import app.database.DefaultDbOperator;
import report.ReportItem;
import report.SyncItem;
import push.subscription.PushSubscriptionManager;
import app.util2.Logger2;

public class PackageChangeImpl implements PackageChangeHandler {

    /**
     * Passes code 5 with open false; the logs show the stored and the reported install values
     * around the change.
     */
    @Override
    public ReportItem unarchvieApp(IPushInterface.AppIdentity app) {
        ReportItem reportItem = null;
        // Validity is checked before any lookup, so an invalid identity leaves subscriptions
        // untouched.
        if (!app.isValid()) {
            return reportItem;
        }
        // A null result means no subscription exists for this package and user, and one is created
        // in the else branch.
        SyncItem sync = PushSubscriptionManager.getInstance().getSubscription(app);
        if (sync != null) {
            Logger2.info("PackageChangeImpl", "unarchvieApp, syncItem.mInstall: ", sync.getInstall());
            // The same subscription object is passed to both calls, so updateAppRecord sees the
            // report item built from it.
            reportItem = AppInfoCollector.createUpdatedReportItem(sync,
                    5, false);
            AppInfoCollector.updateAppRecord(sync, reportItem);
            // For an existing subscription the time is stamped after updateAppRecord; for a new
            // one it is stamped before.
            sync.setUpdateTime(System.currentTimeMillis());
        } else {
            Logger2.debug("PackageChangeImpl", "unarchvieApp, syncItem is null.");
            // Fresh info is built from the current context, package name and user id rather than
            // from stored data.
            reportItem = AppInfoCollector.createAppInfo(PushCoreController.getInstance().getContext(),
                    app.getPackageName(), app.getUserId(),
                    5, false);
            sync = new SyncItem(app.getPackageName(), app.getUserId(),
                    5, false);
            sync.setUpdateTime(System.currentTimeMillis());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            // The new record joins the subscription list only after its app record is written.
            PushSubscriptionManager.getInstance().addSubscription(sync);
        }
        if (reportItem != null) {
            Logger2.info("PackageChangeImpl", "reportItem, reportItem.mInstall: ", reportItem.install);
        }
        return reportItem;
    }

    /**
     * Code 1 with open false, for both the existing and the new record.
     */
    @Override
    public ReportItem install(IPushInterface.AppIdentity identity) {
        if (!identity.isValid()) {
            return null;
        }
        ReportItem reportItem = null;

        SyncItem sync = PushSubscriptionManager.getInstance().getSubscription(identity);
        if (sync != null) {
            reportItem = AppInfoCollector.createUpdatedReportItem(sync,
                    1, false);
            AppInfoCollector.updateAppRecord(sync, reportItem);
            sync.setUpdateTime(System.currentTimeMillis());
        } else {
            reportItem = AppInfoCollector.createAppInfo(PushCoreController.getInstance().getContext(),
                    identity.getPackageName(), identity.getUserId(),
                    1, false);
            sync = new SyncItem(identity.getPackageName(), identity.getUserId(),
                    1, false);
            sync.setUpdateTime(System.currentTimeMillis());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            // 对于本地数据库没有数据的情况，给本地写入一个静默态数据
            PushSubscriptionManager.getInstance().addSubscription(sync);
        }
        return reportItem;
    }

    /**
     * Code 2 with open false; an app with no subscription still gets a new entry carrying that
     * code.
     */
    @Override
    public ReportItem uninstall(IPushInterface.AppIdentity identity) {
        if (!identity.isValid()) {
            return null;
        }
        ReportItem reportItem = null;

        SyncItem sync = PushSubscriptionManager.getInstance().getSubscription(identity);
        if (sync != null) {
            reportItem = AppInfoCollector.createUpdatedReportItem(sync,
                    2, false);
            AppInfoCollector.updateAppRecord(sync, reportItem);
            sync.setUpdateTime(System.currentTimeMillis());
        } else {
            reportItem = AppInfoCollector.createAppInfo(PushCoreController.getInstance().getContext(),
                    identity.getPackageName(), identity.getUserId(),
                    2, false);
            sync = new SyncItem(identity.getPackageName(), identity.getUserId(),
                    2, false);
            sync.setUpdateTime(System.currentTimeMillis());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            PushSubscriptionManager.getInstance().addSubscription(sync);
        }

        return reportItem;
    }

    /**
     * Code 0 with open true in the report; a new SyncItem is created with code 1 and open true.
     */
    @Override
    public ReportItem activate(IPushInterface.AppIdentity identity) {
        if (!identity.isValid()) {
            return null;
        }
        ReportItem reportItem = null;

        SyncItem sync = PushSubscriptionManager.getInstance().getSubscription(identity);
        SyncItem item = DefaultDbOperator.getInstance().findClient(identity);
        // If the database already has this client marked open, no report is built and null is
        // returned, as for an invalid identity.
        if (item != null && item.isOpen()) {
            Logger2.debug("PackageChangeImpl", identity.toString() + " has been active");

            // reportItem is still null at this point.
            return reportItem;
        }
        if (sync != null) {
            reportItem = AppInfoCollector.createUpdatedReportItem(sync,
                    0, true);
            AppInfoCollector.updateAppRecord(sync, reportItem);
            sync.setUpdateTime(System.currentTimeMillis());
        } else {
            reportItem = AppInfoCollector.createAppInfo(PushCoreController.getInstance().getContext(),
                    identity.getPackageName(), identity.getUserId(),
                    0, true);
            sync = new SyncItem(identity.getPackageName(), identity.getUserId(),
                    1, true);
            sync.setUpdateTime(System.currentTimeMillis());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            PushSubscriptionManager.getInstance().addSubscription(sync);
        }

        return reportItem;
    }

    /**
     * Code 0 in the report; a new record starts closed, with code 1 in its SyncItem.
     */
    @Override
    public ReportItem upgrade(IPushInterface.AppIdentity identity) {
        if (!identity.isValid()) {
            return null;
        }
        ReportItem reportItem = null;
        SyncItem sync = PushSubscriptionManager.getInstance().getSubscription(identity);
        if (sync != null) {
            // sync.isOpen() is evaluated before updateAppRecord runs, so the report carries the
            // open flag as it stood before this call.
            reportItem = AppInfoCollector.createUpdatedReportItem(sync,
                    0, sync.isOpen());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            sync.setUpdateTime(System.currentTimeMillis());
        } else {
            reportItem = AppInfoCollector.createAppInfo(PushCoreController.getInstance().getContext(),
                    identity.getPackageName(), identity.getUserId(),
                    0, false);
            sync = new SyncItem(identity.getPackageName(), identity.getUserId(),
                    1, false);
            sync.setUpdateTime(System.currentTimeMillis());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            PushSubscriptionManager.getInstance().addSubscription(sync);
        }

        return reportItem;
    }

    /**
     * Code 3, keeping the existing record's open flag; a new record uses 3 and starts closed.
     */
    @Override
    public ReportItem replace(IPushInterface.AppIdentity identity) {
        if (!identity.isValid()) {
            return null;
        }
        ReportItem reportItem = null;
        SyncItem sync = PushSubscriptionManager.getInstance().getSubscription(identity);
        if (sync != null) {
            reportItem = AppInfoCollector.createUpdatedReportItem(sync,
                    3, sync.isOpen());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            sync.setUpdateTime(System.currentTimeMillis());
        } else {
            reportItem = AppInfoCollector.createAppInfo(PushCoreController.getInstance().getContext(),
                    identity.getPackageName(), identity.getUserId(),
                    3, false);
            sync = new SyncItem(identity.getPackageName(), identity.getUserId(),
                    3, false);
            sync.setUpdateTime(System.currentTimeMillis());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            PushSubscriptionManager.getInstance().addSubscription(sync);
        }

        return reportItem;
    }

    /**
     * Code 4 with open false, logged in the same way as unarchvieApp.
     */
    @Override
    public ReportItem archivalApp(IPushInterface.AppIdentity app) {
        ReportItem reportItem = null;
        if (!app.isValid()) {
            return reportItem;
        }
        SyncItem sync = PushSubscriptionManager.getInstance().getSubscription(app);
        if (sync != null) {
            Logger2.info("PackageChangeImpl", "archivalApp, syncItem.mInstall: ", sync.getInstall());
            reportItem = AppInfoCollector.createUpdatedReportItem(sync,
                    4, false);
            AppInfoCollector.updateAppRecord(sync, reportItem);
            sync.setUpdateTime(System.currentTimeMillis());
        } else {
            Logger2.debug("PackageChangeImpl", "archivalApp, syncItem is null.");
            reportItem = AppInfoCollector.createAppInfo(PushCoreController.getInstance().getContext(),
                    app.getPackageName(), app.getUserId(),
                    4, false);
            sync = new SyncItem(app.getPackageName(), app.getUserId(),
                    4, false);
            sync.setUpdateTime(System.currentTimeMillis());
            AppInfoCollector.updateAppRecord(sync, reportItem);
            PushSubscriptionManager.getInstance().addSubscription(sync);
        }
        if (reportItem != null) {
            Logger2.info("PackageChangeImpl", "reportItem, reportItem.mInstall: ", reportItem.install);
        }
        return reportItem;
    }
}
