/*
 * Holds back pass-through messages marked as low-end (isSelected()) while the sender app's process
 * is not running, then releases an app's whole cache when that app's process notice stops or the
 * package is removed. The constructor subscribes the instance to both the notice and package-event
 * registries, and these callbacks are what empty the cache. needDelay chooses which messages are
 * held, handleDelayLogic marks each one as delayed, and the other overrides set the timing, the
 * cache limit and the result codes used by the AppDelayDispatch base.
 */
package dispatch;

import com.vivo.push.IPushInterface;
import com.vivo.push.PackageEventListener;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.notice.NoticeCallback;

import app.push.DeviceInfoProvider;
import app.push.ListenerRegistry;
import app.push.config.PushConfig2;
import app.util2.Logger2;

/**
 * 低配透传消息的延迟分发，应用进程创建或应用被移除时分发该应用缓存的消息
 */
class LowTranslateDelayDispatcher extends AppDelayDispatch implements NoticeCallback, PackageEventListener {

    private PushConfig2 pushConfig;
    private DeviceInfoProvider deviceInfoProvider;

    public LowTranslateDelayDispatcher(PushConfig2 pushConfig, DeviceInfoProvider deviceInfoProvider) {
        this.pushConfig = pushConfig;
        this.deviceInfoProvider = deviceInfoProvider;
        // Registering in the constructor means events start arriving as soon as the object exists,
        // before any other setup.
        ListenerRegistry.getInstance().getNoticeCache().register(this);
        ListenerRegistry.getInstance().getPushCache().register(this);
    }

    @Override
    public void onNoticeStart(String packageName, int pid, int uid) {

    }

    @Override
    public void onNoticeStop(String packageName, int pid, int uid) {

        Logger2.d(TAG, "onProcessCreated, pkgName : " + packageName
                + ", pid : " + pid + ", uid : " + uid);
        int userId = PushInterfaceManager.getInstance().getUserId(uid);
        // The uid is first turned into a user id so that the cache entry for the right user is
        // flushed.
        dispatchAppAllMsg(packageName, userId);
    }

    @Override
    public void onPackageDataCleared(String pkg, int userId) {

    }

    @Override
    public void onPackageRemoved(String pkg, int userId, boolean isUpdate) {
        Logger2.d(TAG, "onAppRemoved, pkgName : " + pkg + ", userId : " + userId);
        // Removing a package, including when isUpdate is true, releases its cached messages rather
        // than leaving them held.
        dispatchAppAllMsg(pkg, userId);
    }

    @Override
    public void onPackageAdded(String pkg, int userId, boolean isUpdate) {

    }

    @Override
    public void onPackageReplaced(String pkg, int userId) {

    }

    @Override
    protected void onNotifyIdReplaced(MessageStore.StoredMessage oldMsg, MessageStore.StoredMessage newMsg) {

    }

    private static final String TAG = "LowTranslateDelayDispat";

    @Override
    long getDelayTime() {
        return 128L;
    }

    @Override
    int getMaxCacheSize() {
        if (pushConfig != null) {
            // The per-app cache size comes from config; without a config the limit is 30 messages.
            return pushConfig.getLowTransparentCachedSizePerApp();
        } else {
            // config为null,使用缺省值
            return 30;
        }
    }

    @Override
    int getMaxCacheErrorCode() {
        return 6022;
    }

    @Override
    int getDelayResultCode() {
        return 6023;
    }

    @Override
    boolean needDelay(MessageStore.StoredMessage storedMessage) {
        // Both conditions must hold: the message is flagged isSelected() and the provider reports
        // the sender process as not alive. A null provider or a null message never delays.
        if (storedMessage != null && storedMessage.isSelected()) {
            // 仅在所属App不活跃时进行控制
            if (deviceInfoProvider != null && !deviceInfoProvider.isAppProcessAlive(storedMessage.getSenderIdentity())) {
                return true;
            }
        }
        return false;
    }

    @Override
    DelayResult handleDelayLogic(MessageStore.StoredMessage storedMessage) {
        // Each message that reaches this point is reported as delayed (first flag true), not
        // intercepted, with code 6023.
        DelayResult result = new DelayResult(true, false, getDelayResultCode());
        return result;
    }

    /**
     * 分发指定应用缓存的全部消息
     *
     * @param packageName 应用包名
     * @param userId      应用所属用户
     */
    private void dispatchAppAllMsg(String packageName, int userId) {
        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(packageName, userId);
        // An invalid identity is logged and nothing is dispatched.
        if (!appIdentity.isValid()) {
            Logger2.logError(TAG, "dispatchAppAllMsg  error . appIdentity: " + appIdentity.toString());
            return;
        }

        super.dispatchAppAllMsg(appIdentity);
    }
}
