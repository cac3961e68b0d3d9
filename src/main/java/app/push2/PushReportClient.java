/*
 * Process-wide singleton that forwards app and package events to a status reporter for upload.
 * Each public report method first makes sure initialization has been started, then forwards to the
 * reporter only while app upload is enabled in the report config. Initialization registers a
 * package-change receiver once and posts a setup task to the report executor. That task loads
 * config and subscription state and reports the difference. The instance also listens for game
 * mode and restarts reporting when game mode ends.
 */
package app.push2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.push.report.ReportOperatorImpl;
import app.packagechange.PackageChangeImpl;
import app.packagechange.PushStatusReporter;
import app.packagechange.ReportConfigManager;
import app.packagechange.ReportExecutor;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.settings.GameModeManager;
import app.util2.Logger2;

import com.vivo.push.IPushInterface.AppIdentity;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appreport.listener.PackageChangedReceiver;
import com.vivo.push.restructure.PushCoreController;

import push.subscription.PushSubscriptionManager;

import report.ReportItem;
import report.SyncItem;

public class PushReportClient implements GameModeManager.GameModeListener {

    private PushStatusReporter pushRouter;

    private boolean initialized = false;
    private BroadcastReceiver packageReceiver;

    /**
     * The holder class delays construction until the first getInstance call, and class
     * initialization makes it happen once.
     */
    private static class InstanceHolder {
        private static final PushReportClient instance = new PushReportClient();
    }

    public static PushReportClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The volatile flag and the synchronized method together keep the receiver registered at most
     * once for the singleton.
     */
    private volatile boolean receiverRegistered = false;
    private synchronized void registerPackageReceiver() {
        if (receiverRegistered) return;

        PushInterfaceManager.getInstance().registerListeners();
        packageReceiver = new PackageChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        // The flags overload of registerReceiver is available from API 26; earlier releases use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= 26) {
            PushCoreController.getInstance().getContext().registerReceiver(packageReceiver, intentFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            PushCoreController.getInstance().getContext().registerReceiver(packageReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    @Override
    public void onGameModeEnter() {
    }

    @Override
    public void onGameModeExit() {
        Logger2.debug("AppMsgReportClient", "onGameExit");
        PushReportClient.getInstance().restartPush();
    }

    /**
     * Registering in the constructor puts the singleton in the game-mode listener cache as soon as
     * it is first created.
     */
    private PushReportClient() {
        pushRouter = new PushStatusReporter(new ReportOperatorImpl(), new PackageChangeImpl());
        ListenerRegistry.getInstance().getGameModeCache().register(this);
    }

    /**
     * An invalid identity or an app without a subscription gives false; otherwise the
     * subscription's open flag decides.
     */
    public boolean isMultiChannelOn(AppIdentity appIdentity) {
        if (appIdentity.isValid()) {
            SyncItem item = PushSubscriptionManager.getInstance().getSubscription(appIdentity);
            if (item != null) {
                return item.isOpen();
            }
        }
        return false;
    }

    public void reportMessageOn(AppIdentity appIdentity) {
        // initialized only becomes true once the posted setup task has run, so early calls each
        // call ensureInitialized again.
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            // Calls addPkg. The methods below follow the same pattern: reportMessageOff calls
            // archivePkg, reportMessageAck unarchivePkg, reportMessageRead uninstallPkg,
            // reportMessageClick removePkg and reportMessageUpdate replacePkg.
            pushRouter.addPkg(appIdentity);
        }
    }

    public void reportMessageOff(AppIdentity appIdentity) {
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            pushRouter.archivePkg(appIdentity);
        }
    }

    public void reportMessageAck(AppIdentity appIdentity) {
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            pushRouter.unarchivePkg(appIdentity);
        }
    }

    public void reportMessageRead(AppIdentity appIdentity) {
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            pushRouter.uninstallPkg(appIdentity);
        }
    }

    /**
     * removeAliasTags reports the items as a success, and setAliasTags below reports them as a
     * failure.
     */
    public void removeAliasTags(ReportItem[] reportItems) {
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            pushRouter.reportSuccess(reportItems);
        }
    }

    public void setAliasTags(ReportItem[] reportItems) {
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            pushRouter.reportFailure(reportItems);
        }
    }

    public void reportMessageClick(AppIdentity appIdentity) {
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            pushRouter.removePkg(appIdentity);
        }
    }

    public void reportMessageUpdate(AppIdentity appIdentity) {
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            pushRouter.replacePkg(appIdentity);
        }
    }

    public void reportAppMessage(String pkg, int uid) {
        if (!initialized) {
            ensureInitialized();
        }
        // The push callback maps the uid to a user id, and the package with that user id
        // identifies the app; the identity is logged even when upload is off.
        int userId = DependencyManager.getInstance().getPushCallback().getUserId(uid);
        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            pushRouter.activatePkg(new AppIdentity(pkg, userId));
        }
        logAppIdentity(new AppIdentity(pkg, userId));
    }

    /**
     * An app counts as activated once it has been started: the system keeps a package that was
     * never launched in the stopped state. An unknown package is not activated.
     */
    public boolean isAppActivated(String pkg) {
        try {
            ApplicationInfo info = PushCoreController.getInstance().getContext().getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_STOPPED) == 0;
        } catch (Exception e) {
            Logger2.debug("AppMsgReportClient", "isAppActivated " + pkg + " error: " + e.getMessage());
            return false;
        }
    }

    public void logAppIdentity(AppIdentity appIdentity) {
        String identityText = appIdentity.toString();
        // The switch value in this log line is always false.
        Logger2.debugParts("AppMsgReportClient", "createMultiChannel PushConstants.PUSH_MULTICHANNEL_SWITCH_ON=  ", Boolean.FALSE,
                " appIdentity= ", identityText);
    }

    public void restartPush() {
        if (!initialized) {
            ensureInitialized();
        }

        if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
            // Pending reports are flushed before the difference report is sent.
            pushRouter.flushIfPending();
            pushRouter.reportDifference();
        }
    }

    public void ensureInitialized() {
        registerPackageReceiver();
        // The executor is started before the setup task is posted to it.
        ReportExecutor.getInstance().startThread();
        ReportExecutor.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                // Each ensureInitialized call made before this flag is set posts another copy of
                // this task, and this check makes a copy that runs after the flag is set skip the
                // setup.
                if (!initialized) {
                    initialized = true;
                    ReportConfigManager.getInstance().updateConfig();
                    PushSubscriptionManager.getInstance().loadState();

                    if (ReportConfigManager.getInstance().isAppUploadEnabled()) {
                        pushRouter.reportDifference();
                    }
                }
            }
        });
    }

    public void flushPendingReports() {
        // Only refreshes the report config, on the caller's thread; nothing is flushed or sent
        // here.
        ReportConfigManager.getInstance().updateConfig();
    }
}
