/*
 * Handles the result of subscribing an app. On failure it sends the error to the push server as a
 * bind result, then runs the base report and dispatch; null items are ignored. On success it acts
 * only while the item is still in the migration queue. It then marks the item subscribed, records
 * it locally and in the backup store, and syncs the notify switch. Next it sends the bind result
 * with a code that may have been replaced, clears a disabled push entry and dispatches through the
 * base class.
 */
package subscribe.listener;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushServer;
import com.vivo.push.restructure.PushCoreController;

import app.connect.ResultCallback;

import app.push.settings.ClientSubscribeManager;

import app.push.DependencyManager;

import app.stat.PushStatReporter;

import app.util2.Logger2;

import app.model.SubscribeItem;

public class SubscribeAppListener extends BaseBindListener implements ResultCallback<SubscribeItem> {

    public SubscribeAppListener(int quantity) {
        super(quantity);
    }

    public SubscribeAppListener() {
    }

    @Override
    protected String getAction() {
        return "subscribe_app";
    }

    @Override
    public void onFailure(final int errorNumber,final SubscribeItem item) {
        // Returning here skips the base class, so a null item gets no report and no dispatch.
        if (item == null) {
            Logger2.info("SubscribeAppListener", " onBindFail " + " is null ");
            return;
        }
        PushServer.getInstance().sendBindResult(true, errorNumber, item);
        Logger2.log("bind app onFailure " + " code= " + errorNumber + "" + " item:" + item);
        super.onFailure(errorNumber,item);
    }

    @Override
    public void onSuccess(int num, final SubscribeItem item) {
        if (item == null) {
            return;
        }
        // An item no longer in the queue counts as a late result. It is dropped after logging how
        // long it has been since the item was enqueued.
        if (!DependencyManager.getInstance().getClientState().getMigrationHandler().getQueueManager().isInQueue(item)) {
            Logger2.debug("SubscribeAppListener", "timeout return result, request cost:" + (SystemClock.elapsedRealtime() - item.getSubscribeQueueInfo()
                    .getEnqueueTime()));
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        // Status 3 is stored as the string "3"; UnBindAppListener stores 1 on its success path.
        int isSubStatus = 3;
        item.setSubStatus(String.valueOf(isSubStatus));
        item.setUnbindSourceCode(0, false);
        ClientSubscribeManager.getInstance(context).addSubscription(item);
        item.setUnbindSourceCode(0, false);
        item.setNotifyTime(System.currentTimeMillis());
        Logger2.log("bind app onSuccess " + " pkgName = " + item.getExtra() + " sub status = " + item.getSubStatus());
        // A row count of 0 or less counts as failure. The status report is skipped, and num
        // becomes 6016, which both sendBindResult and the dispatched callbacks then receive.
        if (DependencyManager.getInstance().getClientState().getSubscribeDao().addOrUpdateBackupApp(item) > 0) {
            PushStatReporter.reportStatus(item.getSubToken(), 2, context);
        } else {
            Logger2.warn("SubscribeAppListener", "add backup fail");
            num = 6016;
        }
        // This check runs after the backup step, so with notify enabled an empty sub token turns
        // num into -1 even if it was already 6016.
        if (item.isNotifyEnabled()) {
            setNotifyStatus(item);
            if (TextUtils.isEmpty(item.getSubToken())) {
                num = -1;
            }
        }
        PushServer.getInstance().sendBindResult(true, num, item);
        Logger2.info("SubscribeAppListener", " onBindSuccess " + (item != null ? item.toString() : ""));
        if (item.isPushDisabled()){
            ServerConfigManagerImpl.getInstance(context).delPush(item.getExtra());
        }
        createChannel(item);
        // The base call comes last, so registered callbacks see the final num only after all local
        // state has been updated.
        super.onSuccess(num, item);
    }

    /**
     * Turns the app's notify switch on with value 1, logs the change to trace and info, and
     * reports the item's sub token as its push id.
     */
    private void setNotifyStatus(final SubscribeItem item) {
        PushInterfaceManager.getInstance().turnAppNotify(item.getExtra(), 1);
        Context context = PushCoreController.getInstance().getContext();
        Logger2.trace(context, "同步push开关状态: " + "打开" +
                " ; packageName = " + item.getExtra());
        Logger2.info("SubscribeAppListener", "同步push开关状态: " + "打开" +
                " ; packageName = " + item.getExtra());
        PushStatReporter.reportPushId(item.getSubToken(), context);
    }

    // Multi-channel support is switched off, so only the switch state is logged.
    private void createChannel(SubscribeItem item) {
        Logger2.info("SubscribeAppListener", "createChannel PushConstants.PUSH_MULTICHANNEL_SWITCH_ON=  false");
    }
}
