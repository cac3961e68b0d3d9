/*
 * Reports that a notification was shown, then tells the registered notify-event listeners about
 * it. parseParams copies trace values into fields, fillParams emits the non-empty ones, and
 * buildEvent wraps them as a client message. getCheckResult drops events from the system
 * notification source when the target app is not installed, not subscribed, or not of push app
 * type 0. After a report, onReported notifies each non-null listener on the common thread pool.
 * When the stored user id is negative, it first looks the user id up in the message cache.
 */
package app.notifytrack;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.NotifyEventListener;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.model.SubscribeItem;
import app.push.ListenerRegistry;
import app.push.settings.ClientSubscribeManager;
import ad.util.MessageIdentity;
import app.util2.PackageSelector;
import app.util2.ThreadPools;

public class NotifyShowTrackEvent extends BaseMessageTrackEvent {
    private String defaultExpandStatus;
    private String dataTrackingPoint;
    private String expandStatus;
    /**
     * The value "1" marks an event from the system notification source. Any other value, including
     * null, does not.
     */
    private String monitorSource;
    private String notifyId;
    private String sourceType;

    /**
     * Returns userId when it is zero or more. Otherwise it looks up cached messages under the
     * message id and uses the user id of the single match. With zero or several matches it falls
     * back to the current user id. Example: userId -1 with two cached messages returns
     * getMyUserId().
     */
    private int resolveUserId(long messageId, int userId) {
        if (userId >= 0) {
            return userId;
        }
        Context multiContext = PushCoreController.getInstance().getContext();
        List<MessageStore.StoredMessage> messages = MqttPushConnection.getInstance(multiContext).getMessageCache().getMessagesByPackage(String.valueOf(messageId));
        if (messages.size() == 1) {
            return messages.get(0).getUserId();
        }
        return PushInterfaceManager.getInstance().getMyUserId();
    }

    private boolean isFromSystemNotification() {
        return this.monitorSource != null && this.monitorSource.equals("1");
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        putIfNotEmpty(params, "ap", this.appPackage);
        putIfNotEmpty(params, "expand_status", this.expandStatus);
        putIfNotEmpty(params, "dtp", this.dataTrackingPoint);
        putIfNotEmpty(params, "s", this.sourceType);
        putIfNotEmpty(params, "default_expandstatus", this.defaultExpandStatus);
        putIfNotEmpty(params, "notify_id", this.notifyId);
    }

    @Override
    protected void onReported(final Map<String, String> params) {
        super.onReported(params);
        // Listeners are notified off the calling thread, after super.onReported has finished.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                List<NotifyEventListener> listeners = ListenerRegistry.getInstance().getNotifyEventCache().getItems();
                if (listeners != null && listeners.size() > 0) {
                    for (NotifyEventListener listener : listeners) {
                        if (listener != null) {
                            // Both fields are parsed for each listener inside the task, so they
                            // must hold decimal numbers. If parsing fails, the task ends and the
                            // remaining listeners are not called.
                            int sysUserId = Integer.parseInt(NotifyShowTrackEvent.this.sysUserId);
                            long messageId = Long.parseLong(NotifyShowTrackEvent.this.messageId);
                            listener.onNotifyShowEvent(new MessageIdentity(String.valueOf(messageId), NotifyShowTrackEvent.this.resolveUserId(messageId, sysUserId)), params);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> hashMap) {
        return ReportMsgFactory.createClientMsg(hashMap);
    }

    @Override
    protected int getCheckResult() {
        // Code 1 is returned before the base check, and only for system-sourced events whose app
        // fails isAppAvailable.
        if (isFromSystemNotification() && !isAppAvailable()) {
            return 1;
        }
        return super.getCheckResult();
    }

    @Override
    protected boolean hasTypeField() {
        return false;
    }

    @Override
    protected void parseParams(Map<String, Object> traceParams) {
        this.appPackage = getStringParam(traceParams, "ap");
        this.expandStatus = getStringParam(traceParams, "expand_status");
        this.dataTrackingPoint = getStringParam(traceParams, "dtp");
        this.sourceType = getStringParam(traceParams, "s");
        this.defaultExpandStatus = getStringParam(traceParams, "default_expandstatus");
        this.monitorSource = getStringParam(traceParams, "monitorSource");
        this.notifyId = getStringParam(traceParams, "notify_id");
    }

    protected boolean isAppAvailable() {
        Context context = PushCoreController.getInstance().getContext();
        if (TextUtils.isEmpty(this.appPackage) || context == null) {
            return false;
        }
        SubscribeItem item = ClientSubscribeManager.getInstance(context).getClientByPackage(this.appPackage);
        // The app must be installed and subscribed with push app type 0. Anything else counts as
        // unavailable.
        if (!PackageSelector.isInstalled(context, this.appPackage) || item == null || item.getPushAppType() != 0) {
            return false;
        }
        return true;
    }

    protected NotifyShowTrackEvent() {
        super(0, 0, null);
    }
}
