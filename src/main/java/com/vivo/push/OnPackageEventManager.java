/*
 * Handles package add, replace, remove and data-clear events for a given user by posting the work
 * to `ReportExecutor`. Add, replace and remove run after 1000 ms, while data-clear is posted with
 * no delay. Add, replace and remove each send a report and a `PackageChangeCommand` built with a
 * per-event type code (1 add, 2 remove, 3 replace). Add and replace send the command through
 * `PushRegistrar`; remove runs a removal task directly. The four collaborators are injected once
 * in the constructor and are used only by the remove and data-clear paths, to clear router service
 * state, subscriptions, switches and client flags.
 */
package com.vivo.push;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.request.command.switches.SwitchManager;

import push.appcheck.PushCheckClientApp;
import app.push.command.PackageChangeCommand;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.push.DependencyManager;
import app.packagechange.ReportExecutor;
import app.crypto.FlowDataManager;
import app.crypto.CybeLiaDialogRecordManager;
import registrar.PushRegistrar;
import app.router.PushRouter;
import app.push2.PushReportClient;
import app.subscribe2.SubscribeManager;
import app.push.task.PackageRemovedTask;

/**
 * 包生命周期管理
 */
public class OnPackageEventManager implements PackageEventListener {

    private static final String TAG = "OnPackageEventManager";

    /**
     * Supplied by the caller and never replaced; each must be non-null before the remove or
     * data-clear handlers run.
     */
    private final PushRouter serviceHelper;
    private final SubscribeManager messageManager;
    private final SwitchManager switchManager;
    private final PushCheckClientApp cacheManager;

    public OnPackageEventManager(PushRouter serviceHelper, SubscribeManager messageManager, SwitchManager switchManager, PushCheckClientApp cacheManager) {
        this.serviceHelper = serviceHelper;
        this.messageManager = messageManager;
        this.switchManager = switchManager;
        this.cacheManager = cacheManager;
    }

    @Override
    public void onPackageReplaced(final String packageName, final int userId) {

        //延迟1000毫秒执行
        ReportExecutor.getInstance().postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                // Reports the update and clears cached data for the package before the replace
                // command is sent.
                PushReportClient.getInstance().reportMessageUpdate(new IPushInterface.AppIdentity(packageName, userId));
                CollectionUtils.clearPackageData(packageName);

                Logger2.verbose(TAG, "start for ACTION_PACKAGE_REPLACED ," +
                        "packageName: ", packageName, " mUserId=", userId);

                PackageChangeCommand replaceCommand = new PackageChangeCommand(3, packageName, userId);

                final Context context = PushCoreController.getInstance().getContext();

                PushRegistrar.sendCommand(context, context.getPackageName(), replaceCommand);
            }
        }, 1000L);
    }

    @Override
    public void onPackageRemoved(final String packageName, final int userId, boolean hasData) {
        //延迟1秒钟执行
        ReportExecutor.getInstance().postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                // `hasData` picks between two report calls; the same flag is also carried on the
                // remove command below.
                if (hasData) {
                    PushReportClient.getInstance().reportMessageOff(new IPushInterface.AppIdentity(packageName, userId));
                    Logger2.verbose(TAG, "onAppArchived: ", packageName, " mUserId=", userId);
                } else {
                    PushReportClient.getInstance().reportMessageClick(new IPushInterface.AppIdentity(packageName, userId));
                    Logger2.verbose(TAG, "OnAppRemoved: ", packageName, " mUserId=", userId);
                }
                final Context context = PushCoreController.getInstance().getContext();
                //此处上报0流量
                FlowDataManager.getInstance().reportFlowType(packageName, userId, 0L, context);

                //移除网络状态数据
                DependencyManager.getInstance().getConnectionManager().onPackageRemoved(packageName, userId);

                PackageChangeCommand removeCommand = new PackageChangeCommand(2, packageName, userId);
                removeCommand.setChanged(hasData);
                // The removal task runs synchronously inside this posted runnable, so router state
                // and dialog records are cleared only after it finishes.
                new PackageRemovedTask(removeCommand).run();

                serviceHelper.clearServiceState(packageName, userId);

                CybeLiaDialogRecordManager.getInstance().removeRecord(packageName, userId);
            }
        }, 1000L);
    }

    @Override
    public void onPackageDataCleared(final String packageName, final int userId) {
        // Logged at once, while the cleanup itself is posted with a 0 ms delay.
        Logger2.verbose(TAG, "onAppClearData:", packageName, " mUserId=", userId);

        ReportExecutor.getInstance().postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                // Unsubscribes the app through the migration handler, using a fixed tag and code
                // 9.
                messageManager.getMigrationHandler().unSubscribeApp("Push.PackageReplace", packageName, userId, false, 9);

                // Switches are reset by package name only, for every user, while the client flag
                // and service state below are cleared for this user only.
                switchManager.resetSwitches(packageName);
                cacheManager.removeClientAppSwitchFlag(packageName, userId);

                serviceHelper.clearServiceState(packageName, userId);
            }
        }, 0L);

    }

    @Override
    public void onPackageAdded(final String packageName, final int userId, boolean hasData) {
        //延迟1秒钟执行
        ReportExecutor.getInstance().postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                // `hasData` picks between two report calls; the add command that follows does not
                // carry the flag.
                if (hasData) {
                    PushReportClient.getInstance().reportMessageAck(new IPushInterface.AppIdentity(packageName, userId));
                    Logger2.verbose(TAG, "onAppUnArchived: ", packageName, " mUserId=", userId);
                } else {
                    PushReportClient.getInstance().reportMessageOn(new IPushInterface.AppIdentity(packageName, userId));
                    Logger2.verbose(TAG, "OnAppAdded: ", packageName, " mUserId=", userId);
                }

                final Context context = PushCoreController.getInstance().getContext();
                PackageChangeCommand addCommand = new PackageChangeCommand(1, packageName, userId);
                PushRegistrar.sendCommand(context, context.getPackageName(), addCommand);
            }
        }, 1000L);
    }
}
