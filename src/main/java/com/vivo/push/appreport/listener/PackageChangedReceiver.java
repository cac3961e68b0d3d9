/*
 * Reacts to system package broadcasts (removed, added, replaced, data cleared) for the current
 * foreground user, skipping excluded packages. It passes each event to the main package listener
 * and to every listener in the registry's push cache, and updates per-package records,
 * notification settings, channel app ids and the report manager's shield state. Removal hands the
 * main listener call to a task delayed by one second. The registered listeners and the removal
 * cleanup run on a background thread pool.
 */
package com.vivo.push.appreport.listener;

import app.packagechange.ReportExecutor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.IPushInterface;
import com.vivo.push.PackageEventListener;
import com.vivo.push.PushInterfaceManager;

import java.util.List;

import app.push.DependencyManager;
import app.push.ListenerRegistry;

import app.crypto.NotVivoInstallRecordManager;
import app.crypto.PushCorePackageUtils;

import app.user.MultiUserManager;

import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;

public class PackageChangedReceiver extends BroadcastReceiver {
    // Runs the removal bookkeeping one second after the broadcast.
    private void delayPackageRemoval(Intent intent, final int userId, final boolean archived) {
        // The task captures the broadcast intent and user id, and re-reads the package name when
        // it runs; the install record is always cleared for user 0, whatever userId is.
        ReportExecutor.getInstance().postTaskDelayed(new Runnable() {
            public void run() {
                // Data is non-null here because onReceive only schedules this task after checking
                // getData().
                String pkgName = intent.getData().getSchemeSpecificPart();
                CollectionUtils.removePackage(pkgName);
                NotVivoInstallRecordManager.getInstance().removeRecord(pkgName, 0);
                DependencyManager.getInstance().getPackageListener().onPackageRemoved(pkgName, userId, archived);
            }
        }, 1000L);
    }

    /**
     * Everything runs inside one try block, so any exception is logged and the rest of that
     * broadcast's handling is dropped rather than escaping the receiver.
     */
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A broadcast with no data URI only logs a warning; no listener is told.
            if (intent.getData() != null) {
                // For package broadcasts the data URI is a package: URI, so the scheme-specific
                // part is the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                Logger2.d("PackageChangedReceiver", "onReceive, action = " + action + ",data:" + packageName);
                // This one user id is passed to every listener call and every AppIdentity built
                // below.
                int myUserId = PushInterfaceManager.getInstance().getMyUserId();
                // Broadcasts received while this user is not in the foreground are ignored
                // entirely.
                if (!MultiUserManager.isCurrentUserForeground()) {
                    Logger2.w("PackageChangedReceiver", "not in foreground user, No action taken.");
                } else if (PushCorePackageUtils.isExcludedPackage(packageName)) {
                    Logger2.d("PackageChangedReceiver", "onReceive, skip shared library package: " + packageName);
                } else {
                    if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                        boolean booleanExtra = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                        boolean booleanExtra2 = intent.getBooleanExtra("android.intent.extra.ARCHIVAL", false);
                        Logger2.d("PackageChangedReceiver", "onReceive, pkg:" + packageName + ",update:" + booleanExtra + ",isArchived:" + booleanExtra2);
                        // Handling goes on when the removal is not part of a replace, or when it
                        // is an archival. For example, replacing true and archival false returns
                        // at once. Replacing true and archival true still counts as a removal.
                        if (!booleanExtra || booleanExtra2) {
                            // A true result from tryHideApp ends handling; the delayed removal,
                            // the listeners and the cleanup all happen only when it returns false.
                            if (!DependencyManager.getInstance().getHelperHolder().tryHideApp(intent, packageName, myUserId)) {
                                delayPackageRemoval(intent, myUserId, booleanExtra2);
                                // This work is not subject to the one-second delay used for the
                                // main listener, so it may run before that listener is told.
                                ThreadPools.executeAsync(new Runnable() {
                                    public void run() {
                                        // The cached list may be null and may hold null entries;
                                        // both are skipped.
                                        List<PackageEventListener> listeners = ListenerRegistry.getInstance().getPushCache().getItems();
                                        if (listeners != null) {
                                            for (PackageEventListener listener : listeners) {
                                                if (listener != null) {
                                                    listener.onPackageRemoved(packageName, myUserId, booleanExtra2);
                                                }
                                            }
                                        }
                                        // Per-package notification and alert-mode state is cleared
                                        // for this user, and the channel app id is dropped before
                                        // the report manager is told.
                                        DependencyManager.getInstance().getPrefs().clearAllowNotificationsState(packageName, myUserId);
                                        DependencyManager.getInstance().getPrefs().clearAlertModeState(packageName, myUserId);
                                        DependencyManager.getInstance().getChannelManager().clearAppId(packageName);
                                        DependencyManager.getInstance().getReportManager().markShieldUpdate(action, new IPushInterface.AppIdentity(packageName, myUserId));
                                    }
                                });
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                            boolean booleanExtra3 = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                            // The unarchive flag lets an add that would otherwise be skipped as an
                            // update go through, mirroring the archival rule in the removal
                            // branch.
                            boolean booleanExtra4 = intent.getBooleanExtra("vivo.unarchive", false);
                            Logger2.d("PackageChangedReceiver", "onReceive, pkg:" + packageName + ",update:" + booleanExtra3 + ",isUnArchived:" + booleanExtra4);
                            // Adds that are part of a replace return here unless flagged as
                            // unarchive.
                            if (!booleanExtra3 || booleanExtra4) {
                                // A true result from handleVhAction ends handling, just as
                                // tryHideApp does for removals.
                                if (!DependencyManager.getInstance().getHelperHolder().handleVhAction(intent, packageName, myUserId)) {
                                    // The install-silence extra defaults to true when absent. An
                                    // explicit false stores a record (user 0, value 1), while true
                                    // or missing removes any existing record.
                                    boolean booleanExtra5 = intent.getBooleanExtra("IsInstallSilence", true);
                                    if (!booleanExtra5) {
                                        NotVivoInstallRecordManager.getInstance().putRecord(packageName, 0, 1);
                                    } else {
                                        NotVivoInstallRecordManager.getInstance().removeRecord(packageName, 0);
                                    }
                                    Logger2.d("PackageChangedReceiver", "pkg:" + packageName + ",isInstallSilence:" + (booleanExtra5 ? 1 : 0));
                                    // Unlike removal, the main listener is told right away on the
                                    // receiver's thread; only the registered listeners run
                                    // asynchronously.
                                    DependencyManager.getInstance().getPackageListener().onPackageAdded(packageName, myUserId, booleanExtra4);
                                    ThreadPools.executeAsync(new Runnable() {
                                        public void run() {
                                            List<PackageEventListener> listeners = ListenerRegistry.getInstance().getPushCache().getItems();
                                            if (listeners != null) {
                                                for (PackageEventListener listener : listeners) {
                                                    if (listener != null) {
                                                        listener.onPackageAdded(packageName, myUserId, booleanExtra4);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    // A new install gets its notification permission and alert
                                    // mode opened for this user, and any stale channel app id is
                                    // cleared.
                                    DependencyManager.getInstance().getNetworkChecker().openAllowNotificationByPkg(packageName, myUserId);
                                    DependencyManager.getInstance().getNetworkChecker().openAlertModeByPkg(packageName, myUserId);
                                    DependencyManager.getInstance().getChannelManager().clearAppId(packageName);
                                    DependencyManager.getInstance().getReportManager().markShieldUpdate(action, new IPushInterface.AppIdentity(packageName, myUserId));
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
                            // The main listener skips a replace flagged as unarchive, but the
                            // registered listeners and the shield update still run for it.
                            if (!intent.getBooleanExtra("vivo.unarchive", false)) {
                                DependencyManager.getInstance().getPackageListener().onPackageReplaced(packageName, myUserId);
                            }
                            ThreadPools.executeAsync(new Runnable() {
                                public void run() {
                                    List<PackageEventListener> listeners = ListenerRegistry.getInstance().getPushCache().getItems();
                                    if (listeners != null) {
                                        for (PackageEventListener listener : listeners) {
                                            if (listener != null) {
                                                listener.onPackageReplaced(packageName, myUserId);
                                            }
                                        }
                                    }
                                }
                            });
                            DependencyManager.getInstance().getReportManager().markShieldUpdate(action, new IPushInterface.AppIdentity(packageName, myUserId));
                        } else if ("android.intent.action.PACKAGE_DATA_CLEARED".equals(action)) {
                            DependencyManager.getInstance().getPackageListener().onPackageDataCleared(packageName, myUserId);
                            ThreadPools.executeAsync(new Runnable() {
                                public void run() {
                                    List<PackageEventListener> listeners = ListenerRegistry.getInstance().getPushCache().getItems();
                                    if (listeners != null) {
                                        for (PackageEventListener listener : listeners) {
                                            if (listener != null) {
                                                listener.onPackageDataCleared(packageName, myUserId);
                                            }
                                        }
                                    }
                                }
                            });
                            DependencyManager.getInstance().getReportManager().markShieldUpdate(action, new IPushInterface.AppIdentity(packageName, myUserId));
                        }
                    }
                }
            } else {
                Logger2.w("PackageChangedReceiver", "onReceive, data null");
            }
        } catch (Exception e) {
            Logger2.e("PackageChangedReceiver", e);
        }
    }
}
