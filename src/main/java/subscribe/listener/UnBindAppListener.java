/*
 * Handles the result of unsubscribing an app. On failure a non-null item is logged and passed to
 * the base report and dispatch. On success it acts only while the item is still in the migration
 * queue. It then clears any pending notify worker, marks the item status 1, removes it locally and
 * updates the backup store, and drops the package from the channel manager. Finally it turns
 * notify off if enabled, deletes a disabled push entry and dispatches through the base class.
 */
package subscribe.listener;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.notice.controller.NotifyWorkerManager;
import com.vivo.push.restructure.PushCoreController;

import app.connect.ResultCallback;

import app.push.settings.ClientSubscribeManager;

import app.push.DependencyManager;

import app.platform.MessageUtil;

import app.util2.Logger2;

import app.model.SubscribeItem;

public class UnBindAppListener extends BaseBindListener implements ResultCallback<SubscribeItem> {

    public UnBindAppListener(int quantity) {
        super(quantity);
    }

    public UnBindAppListener() {
    }

    @Override
    protected String getAction() {
        return "unsubscribe_app";
    }

    @Override
    public void onFailure(final int errorNumber,final SubscribeItem item) {
        // A null item is logged to info and trace, then returns before the base class, so nothing
        // is reported or dispatched. Unlike subscribe, no bind result goes to the push server on
        // failure.
        if (item == null) {
            Logger2.info("UnBindAppListener", " onUnBindFail " + " is null ");
            Logger2.trace(PushCoreController.getInstance().getContext(), " onUnBindFail " + " is null ");
            return;
        }
        Logger2.log("onUnBindFail " + " code= " + errorNumber + "" + "item:" + item);
        super.onFailure(errorNumber,item);
    }

    @Override
    public void onSuccess(final int num, final SubscribeItem item) {
        if (item == null) {
            return;
        }
        // Late results whose item has already left the queue are dropped after logging the time
        // since enqueue.
        if (!DependencyManager.getInstance().getClientState().getMigrationHandler().getQueueManager().isInQueue(item)) {
            Logger2.debug("UnBindAppListener", "timeout return result, request cost:" + (SystemClock.elapsedRealtime() - item
                    .getSubscribeQueueInfo().getEnqueueTime()));
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        String packageName = item.getExtra();
        // The worker is found by package and user (the item type). When one exists, its remaining
        // time is used as the key to report the message with the fixed value 2105, delete the
        // stored message and remove the handled worker.
        NotifyWorkerManager.NotifyWorkerTask notifyWorkerTask = NotifyWorkerManager.getInstance().getWorker(packageName, item.getType());
        if (notifyWorkerTask != null) {
            MessageUtil.reportMessage(context, item.getTag(), notifyWorkerTask.getRemainingTime(), 2105L, item.getType());
            MessageUtil.deleteMessage(context, String.valueOf(notifyWorkerTask.getRemainingTime()), item.getType());
            MessageUtil.removeHandledWorkerBySlot(packageName, String.valueOf(notifyWorkerTask.getRemainingTime()), item.getType());
        }
        Logger2.log("unSubscribeSuccess " + " pkgName = " + packageName + " userId= " + item.getType() + " sub status = 1");
        int status = 1;
        item.setSubStatus(String.valueOf(status));
        ClientSubscribeManager.getInstance(context).removeClient(item);
        // The backup update's row count is only logged here; unlike subscribe, a failed update
        // leaves num unchanged.
        Logger2.warn("UnBindAppListener", "unbind app addRows:" + DependencyManager.getInstance().getClientState().getSubscribeDao().addOrUpdateBackupApp(item));
        DependencyManager.getInstance().getChannelManager().removeStoredPackage(packageName);
        DependencyManager.getInstance().getChannelManager().clearAppId(packageName);
        // Notify is switched off with value 0, the counterpart of the 1 set when subscribing.
        if (item.isNotifyEnabled()) {
            PushInterfaceManager.getInstance().turnAppNotify(packageName, 0);
            Logger2.trace(context, "同步push开关状态: " + "关闭" +
                    " ; packageName = " + packageName);

            Logger2.info("UnBindAppListener", "同步push开关状态: " + "关闭" +
                    " ; packageName = " + packageName);
        }
        if (item.isPushDisabled()){
            ServerConfigManagerImpl.getInstance(context).delPush(item.getExtra());
        }
        super.onSuccess(num, item);
    }
}
