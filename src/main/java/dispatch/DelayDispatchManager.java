package dispatch;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.pushcommon.model.RemoteNotificationContent;

import app.push.DeviceInfoProvider;
import app.push.PushConfig;
import app.push.config.PushConfig2;
import app.superpower.SuPowerController;

/**
 * Owns the delay strategies, shared by all dispatchers. Each check asks the strategies that apply
 * to its kind of message in turn and returns the first result that delays or intercepts; otherwise
 * a result that is neither.
 */
public class DelayDispatchManager implements MessageInterceptor {

    private final DeviceBootDelayDispatch deviceBootDelay;

    private final SuPowerDelayDispatcher suPowerDelay;

    private final ProtectiveDelayDispatch protectiveDelay;

    private final ReservationDelayDispatch reservationDelay;

    private final AppStoreInstallDelayDispatch appStoreInstallDelay;

    private final ExtensionPushDelayDispatch extensionPushDelay;

    private final LowTranslateDelayDispatcher lowTranslateDelay;

    public DelayDispatchManager(PushConfig pushConfig, PushConfig2 config, DeviceInfoProvider deviceInfoProvider, SuPowerController suPowerController) {
        deviceBootDelay = new DeviceBootDelayDispatch(pushConfig, config);
        suPowerDelay = new SuPowerDelayDispatcher(suPowerController, config);
        protectiveDelay = new ProtectiveDelayDispatch();
        reservationDelay = new ReservationDelayDispatch(config);
        appStoreInstallDelay = new AppStoreInstallDelayDispatch();
        extensionPushDelay = new ExtensionPushDelayDispatch(config);
        lowTranslateDelay = new LowTranslateDelayDispatcher(config, deviceInfoProvider);
    }

    private static boolean isHeld(DelayResult result) {
        return result != null && (result.isDelayed() || result.isIntercepted());
    }

    private static DelayResult notHeld() {
        return new DelayResult(false, false, 0);
    }

    /**
     * Active-app messages: boot window, then super power saving.
     */
    @Override
    public DelayResult checkBeforeDispatch(StoredMessage message) {
        DelayResult result = deviceBootDelay.dispatch(message);
        if (isHeld(result)) {
            return result;
        }
        result = suPowerDelay.delayDispatch(message);
        return isHeld(result) ? result : notHeld();
    }

    /**
     * True unless the app was installed from the store while its message waited, so that
     * message is not failed again.
     */
    @Override
    public boolean isSkipContent(IPushInterface.AppIdentity appIdentity) {
        return !appStoreInstallDelay.hasInstalledPkg(appIdentity);
    }

    /**
     * Notifications: boot window, super power saving, protection period, reservation, store
     * install, then the extension process.
     */
    @Override
    public DelayResult checkDelay(StoredMessage message) {
        DelayResult result = checkBeforeDispatch(message);
        if (isHeld(result)) {
            return result;
        }
        AppDelayDispatch[] strategies = {protectiveDelay, reservationDelay, appStoreInstallDelay, extensionPushDelay};
        for (AppDelayDispatch strategy : strategies) {
            result = strategy.delayDispatch(message);
            if (isHeld(result)) {
                return result;
            }
        }
        return notHeld();
    }

    /**
     * Pass-through messages: boot window, super power saving, then the low-end device queue.
     */
    @Override
    public DelayResult checkIntercept(StoredMessage message) {
        DelayResult result = checkBeforeDispatch(message);
        if (isHeld(result)) {
            return result;
        }
        result = lowTranslateDelay.delayDispatch(message);
        return isHeld(result) ? result : notHeld();
    }

    /**
     * No strategy holds a message once it is dispatched.
     */
    @Override
    public DelayResult checkAfterDispatch(StoredMessage message) {
        return notHeld();
    }

    /**
     * The client's answer for a message held for its extension process.
     */
    public void queueMessage(String packageName, int userId, long messageId, RemoteNotificationContent result) {
        extensionPushDelay.onClientAck(packageName, userId, messageId, result);
    }
}
