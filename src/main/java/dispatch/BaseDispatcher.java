package dispatch;

import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.HideAppManager;
import app.push.settings.ClientSubscribeManager;
import app.shieldmodel.ShieldModelManager;
import app.subscribe.SubscribeManager;
import app.util2.Logger2;
import dedup.PushSameMsgFilter;

/**
 * Base of the message dispatchers. dispatch runs the common checks and the subclass's doDispatch;
 * the first non-zero code goes to the callback and ends the dispatch. With 0, onDispatch hands the
 * message on and reports its own result through the callback. The target app is the package read
 * by getAppPackage().
 */
public abstract class BaseDispatcher implements MessageChecker {

    /**
     * Receives the final code of the message being dispatched; set by dispatch.
     */
    protected ResultCallback callback;

    /**
     * Delay and interception strategies; null when the dispatcher has none.
     */
    protected MessageInterceptor delayDispatcher;

    protected String msgId;

    protected abstract boolean isPackageCheckEnabled();

    protected abstract boolean isArchivalCheckEnabled();

    protected abstract boolean isInstallCheckEnabled();

    /**
     * Type-specific checks; 0 lets the message go on to onDispatch.
     */
    protected abstract int doDispatch(StoredMessage msg);

    protected abstract void onDispatch(StoredMessage msg);

    /**
     * Runs the checks only. 2108: no target package, 2113: the app is not installed (nor a private
     * app) for the message's user, or it is archived.
     */
    @Override
    public int check(StoredMessage msg) {
        if (msg == null) {
            return 1024;
        }
        String pkg = msg.getAppPackage();
        if (isPackageCheckEnabled() && TextUtils.isEmpty(pkg)) {
            return 2108;
        }
        if (isInstallCheckEnabled() && !getDeviceInfo().isAppInstalledOrInWhitelist(pkg, msg.getUserId())) {
            return 2113;
        }
        if (isArchivalCheckEnabled() && getDeviceInfo().isArchivedApp(pkg, msg.getUserId())) {
            return 2113;
        }
        return doDispatch(msg);
    }

    @Override
    public void dispatch(StoredMessage msg, ResultCallback callback) {
        this.callback = callback;
        this.msgId = msg == null ? null : msg.getMessageId();
        int code = check(msg);
        if (code != 0) {
            Logger2.info("BaseDispatcher", "msg " + msgId + " stopped by check, code: " + code);
            if (callback != null) {
                callback.onResult(code);
            }
            return;
        }
        onDispatch(msg);
    }

    /**
     * 2104 when the target app is a hidden (private) app. For notifications it passes when it can
     * still be launched.
     */
    protected int checkHidden(StoredMessage msg, boolean isNotice) {
        String pkg = msg.getAppPackage();
        int userId = msg.getUserId();
        HideAppManager hideAppManager = DependencyManager.getInstance().getHelperHolder();
        if (hideAppManager == null || !hideAppManager.isPrivate(pkg, userId)) {
            return 0;
        }
        if (isNotice && hideAppManager.checkHiddenAppLaunchable(pkg, userId)) {
            return 0;
        }
        return 2104;
    }

    /**
     * 2105 when the target app is frozen.
     */
    protected int checkSuspended(StoredMessage msg) {
        return getDeviceInfo().isFrozenPackageByName(msg.getAppPackage()) ? 2105 : 0;
    }

    /**
     * 1016 when the app's push is not allowed in the current mode.
     */
    protected int checkForbidden(StoredMessage msg) {
        return getDeviceInfo().isAppAllowed(msg.getSenderIdentity()) ? 0 : 1016;
    }

    /**
     * 2121 when a reg-id push (isRefresh) does not name the registration id of the app's subscription.
     */
    protected int checkRegId(StoredMessage msg) {
        if (!msg.isRefresh() || msg.getMessageInfo() == null) {
            return 0;
        }
        SubscribeItem item = getSubscribeItem(msg);
        return item != null && TextUtils.equals(item.getRegId(), msg.getMessageInfo().getTargetContent()) ? 0 : 2121;
    }

    /**
     * 2124 when an alias push (isSilent) does not name the alias of the app's subscription.
     */
    protected int checkAlias(StoredMessage msg) {
        if (!msg.isSilent() || msg.getMessageInfo() == null) {
            return 0;
        }
        SubscribeItem item = getSubscribeItem(msg);
        return item != null && TextUtils.equals(item.getAlias(), msg.getMessageInfo().getTargetContent()) ? 0 : 2124;
    }

    /**
     * 2196 for a message without a valid user.
     */
    protected int checkUserId(StoredMessage msg) {
        return msg.getUserId() < 0 ? 2196 : 0;
    }

    /**
     * 2107 when the target app is not subscribed for this user.
     */
    protected int checkRegistered(StoredMessage msg) {
        SubscribeManager subscribeManager = DependencyManager.getInstance().getClientState().getMigrationHandler();
        if (subscribeManager == null || subscribeManager.isAppSubscribed(msg.getAppPackage(), msg.getUserId())) {
            return 0;
        }
        return 2107;
    }

    /**
     * Runs the registration check again and tells the server about an app that is not subscribed.
     */
    protected int checkSubscribeResult(StoredMessage msg) {
        int code = checkRegistered(msg);
        if (code != 0) {
            Logger2.info("BaseDispatcher", "app not subscribed: " + msg.getAppPackage() + ", report unsubscribe");
            DependencyManager.getInstance().getEventSink().reportUnsubscribe(msg.getAppPackage(), msg.getUserId(), code);
        }
        return code;
    }

    /**
     * 2146 when the same message was already received inside the dedup window.
     */
    protected int checkIntercept(StoredMessage msg) {
        MessageStore store = DependencyManager.getInstance().getChannelManager().getPushConnection();
        return PushSameMsgFilter.getInstance().isMsgHasReceived2(store, msg) ? 2146 : 0;
    }

    /**
     * For persistent messages the on-device shield model rates the message; 2201 when the
     * probability is above the app's threshold. Model errors pass.
     */
    public int checkShield(StoredMessage msg) {
        if (!msg.isPersistent()) {
            return 0;
        }
        ShieldModelManager manager = ShieldModelManager.getInstance();
        float probability = manager.getShieldProbability(msg, new HashMap<String, String>());
        return manager.isProbabilityTooHigh(msg.getSourcePackage(), probability) ? 2201 : 0;
    }

    /**
     * Sets the launcher badge of the sender app from the message's badge info: to its count when
     * it has one, else one more. type is the badge kind (1 notification, 2 pass-through). 0 when
     * the message carries no badge (none, or badge type 0).
     */
    protected int dispatchBadge(StoredMessage msg, int type) {
        MqttPublishPayload.MessageInfo info = msg.getMessageInfo();
        if (info == null || !info.hasBadge() || info.getBadge().getType() == 0) {
            return 0;
        }
        MqttPublishPayload.Badge badge = info.getBadge();
        if (badge.hasCount() && badge.getCount() >= 0) {
            return PushInterfaceManager.getInstance().updateCornerMarkerAndReport(msg.getMessageId(), msg.getSenderIdentity(), badge.getCount(), type);
        }
        return PushInterfaceManager.getInstance().addCornerMarkerAndReport(msg.getMessageId(), msg.getSenderIdentity(), type);
    }

    private static SubscribeItem getSubscribeItem(StoredMessage msg) {
        return ClientSubscribeManager.getInstance(PushCoreController.getInstance().getContext())
                .getClientByPackageAndUser(msg.getAppPackage(), msg.getUserId());
    }

    private DeviceInfoProvider getDeviceInfo() {
        return DependencyManager.getInstance().getCoreSettings();
    }
}
