/*
 * Turns events for separated (clone) apps into `PackageEventListener` calls, always with user id
 * 999. Each event goes first to the package listener held by `DependencyManager` (when it is set),
 * then to every non-null listener in the push cache registry, and then marks a report entry. By
 * code, `onPackageEvent` forwards as replaced, `onPackageEventWithData` as added,
 * `onPackageRemoved` as data cleared, and `onPackageRemovedWithData` as removed. A hidden-state
 * change hides or unhides the app through the helper holder.
 */
package com.vivo.push;

import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.restructure.PushCoreController;

import java.util.List;

import app.util2.Logger2;
import app.push.ListenerRegistry;
import app.push.DependencyManager;
import app.crypto.NotVivoInstallRecordManager;

/**
 * 分身数据监听
 */
public class OnSeparatedAppEventListenerImpl implements IPushInterface.SeparatedAppEventListener {

    @Override
    public void onPackageEvent(String pkgName) {
        Logger2.verbose("OnSeparatedAppEventListenerImpl", "onSeparatedAppReplace: ", pkgName);
        if (DependencyManager.getInstance().getPackageListener() != null) {
            // Forwarded with `hasData`-free replace semantics; this listener and the cached ones
            // below both receive the same call.
            DependencyManager.getInstance().getPackageListener().onPackageReplaced(pkgName, 999);
        }

        List<PackageEventListener> pushCacheListeners = ListenerRegistry.getInstance().getPushCache().getItems();
        if (pushCacheListeners != null) {
            for (PackageEventListener listener : pushCacheListeners) {
                if (listener != null) {
                    listener.onPackageReplaced(pkgName, 999);
                }
            }
        }

        // 系统分身统计
        DependencyManager.getInstance().getReportManager().markShieldUpdate("package_replaced",
                new IPushInterface.AppIdentity(pkgName, 999));

    }

    @Override
    public void onPackageEventWithData(Bundle data, String pkgName) {

        Logger2.verbose("OnSeparatedAppEventListenerImpl", "SeparatedAppAdd :", pkgName);

        if (DependencyManager.getInstance().getPackageListener() != null) {
            // Forwarded as a plain add with `hasData` false.
            DependencyManager.getInstance().getPackageListener().onPackageAdded(pkgName, 999, false);
        }

        // Only packages that already have an install record get the 999 entry added.
        if (NotVivoInstallRecordManager.getInstance().hasRecord(pkgName)) {
            NotVivoInstallRecordManager.getInstance().putRecord(pkgName, 999, 1);
        }

        List<PackageEventListener> pushCacheListeners = ListenerRegistry.getInstance().getPushCache().getItems();
        if (pushCacheListeners != null) {
            for (PackageEventListener listener : pushCacheListeners) {
                if (listener != null) {
                    listener.onPackageAdded(pkgName, 999, false);
                }
            }
        }

        // 覆盖安装时跳过后续处理
        boolean isReplacing = data != null && data.getBoolean(Intent.EXTRA_REPLACING, false);
        // For a replacing install, the listeners have already been told of the add, but
        // notification and alert mode are not reopened and the report mark is not made.
        if (isReplacing) {
            Logger2.verbose("OnSeparatedAppEventListenerImpl", "SeparatedAppAdd isReplacing, skip :", pkgName);
            return;
        }

        DependencyManager.getInstance().getNetworkChecker().openAllowNotificationByPkg(pkgName, 999);
        DependencyManager.getInstance().getNetworkChecker().openAlertModeByPkg(pkgName, 999);

        // 系统分身统计
        DependencyManager.getInstance().getReportManager().markShieldUpdate("package_added",
                new IPushInterface.AppIdentity(pkgName, 999));
    }

    @Override
    public void onPackageRemoved(String pkgName) {

        // Although named as a removal, this path forwards as a data clear to both the main
        // listener and the cached listeners.
        Logger2.verbose("OnSeparatedAppEventListenerImpl", "onSeparatedAppClearData: ", pkgName);

        //处理系统分身数据被清理
        if (DependencyManager.getInstance().getPackageListener() != null) {
            DependencyManager.getInstance().getPackageListener().onPackageDataCleared(pkgName, 999);
        }

        List<PackageEventListener> pushCacheListeners = ListenerRegistry.getInstance().getPushCache().getItems();
        if (pushCacheListeners != null) {
            for (PackageEventListener listener : pushCacheListeners) {
                if (listener != null) {
                    listener.onPackageDataCleared(pkgName, 999);
                }
            }
        }

        // 系统分身统计
        DependencyManager.getInstance().getReportManager().markShieldUpdate("package_data_cleared",
                new IPushInterface.AppIdentity(pkgName, 999));

    }

    @Override
    public void onPackageRemovedWithData(Bundle data, String pkgName) {

        Logger2.verbose("OnSeparatedAppEventListenerImpl", "SeparatedAppRemoved :", pkgName);

        //处理系统分身应用卸载
        if (DependencyManager.getInstance().getPackageListener() != null) {
            // Forwarded as a removal with `hasData` false, followed by removal of the 999 install
            // record.
            DependencyManager.getInstance().getPackageListener().onPackageRemoved(pkgName, 999, false);
        }

        NotVivoInstallRecordManager.getInstance().removeRecord(pkgName, 999);

        List<PackageEventListener> pushCacheListeners = ListenerRegistry.getInstance().getPushCache().getItems();
        if (pushCacheListeners != null) {
            for (PackageEventListener listener : pushCacheListeners) {
                if (listener != null) {
                    listener.onPackageRemoved(pkgName, 999, false);
                }
            }
        }

        // 系统分身统计
        DependencyManager.getInstance().getReportManager().markShieldUpdate("package_removed",
                new IPushInterface.AppIdentity(pkgName, 999));

        // 覆盖安装时跳过后续处理
        boolean isReplacing = data != null && data.getBoolean(Intent.EXTRA_REPLACING, false);
        // Here the report mark is made before the replacing check, so it is recorded even for a
        // replacing install; only the alert-mode state clearing is skipped.
        if (isReplacing) {
            Logger2.verbose("OnSeparatedAppEventListenerImpl", "SeparatedAppRemoved isReplacing, skip removeOpenAlertModeCompleted :", pkgName);
            return;
        }

        DependencyManager.getInstance().getPrefs().clearAlertModeState(pkgName, 999);
        DependencyManager.getInstance().getPrefs().clearAlertModeState(pkgName, 999);
    }

    @Override
    public void onPackageEnabledChanged(String pkgName, boolean hiddened) {

        //处理分身的隐藏状态变化
        Logger2.verbose("OnSeparatedAppEventListenerImpl", "onSeparatedAppHiddenChange :", pkgName, " ", hiddened);
        // Unlike the verbose log above, this also writes the change through `Logger2.writeLog`
        // with the context.
        Logger2.writeLog(PushCoreController.getInstance().getContext(), "onSeparatedAppHiddenChange :" + pkgName + " " + hiddened);

        // With no helper holder, nothing beyond the logging happens. Hiding also drops the 999
        // install record; unhiding does not restore it.
        if (DependencyManager.getInstance().getHelperHolder() != null) {
            if (hiddened) {
                DependencyManager.getInstance().getHelperHolder().hideApp(pkgName, 999);
                NotVivoInstallRecordManager.getInstance().removeRecord(pkgName, 999);
            } else {
                DependencyManager.getInstance().getHelperHolder().unhideApp(pkgName, 999);
            }
        }

    }
}
