/*
 * Holds back pinned messages while the device is in super-power mode and releases them when the
 * mode ends or an application is added. The shared delay queue and the dispatch of released
 * messages come from AppDelayDispatch. This subclass supplies the delay decision, the cache limits
 * and the result codes. It registers itself in its constructor to receive app and mode callbacks.
 */
package dispatch;

import app.push.ListenerRegistry;
import app.push.config.PushConfig2;
import app.superpower.SuPowerAppRegistry;
import app.superpower.SuPowerController;
import app.util2.Logger2;

import com.vivo.push.IPushInterface.AppIdentity;
import com.vivo.push.docking.MessageStore.StoredMessage;

import java.util.concurrent.CopyOnWriteArrayList;

public class SuPowerDelayDispatcher extends AppDelayDispatch implements SuPowerAppRegistry {

    private SuPowerController controller;

    private PushConfig2 config;

    public SuPowerDelayDispatcher(SuPowerController controller, PushConfig2 config) {
        super();
        this.controller = controller;
        this.config = config;
        // Registering with the super-power app cache is how addAppIdentity and exitSuperPowerMode
        // get called.
        ListenerRegistry.getInstance().getSuPowerAppCache().register(this);
    }

    @Override
    long getDelayTime() {
        return 8L;
    }

    @Override
    DelayResult handleDelayLogic(StoredMessage msg) {
        // Syncs the controller with a null argument, then returns a fixed DelayResult carrying
        // code 6027, the same value getDelayResultCode returns.
        controller.syncToService(null);
        return new DelayResult(true, false, 6027);
    }

    @Override
    boolean needDelay(StoredMessage msg) {
        // Every check below must pass for a delay. Config switched on, system support, super-power
        // state active, message pinned, and sender not on the white list. The first failing check
        // logs and returns false.
        if (msg == null) {
            Logger2.debug("SuPowerDelayDispatch", "isNeedDelay msg == null: " );
            return false;
        }
        if (!config.isSuPowerOpen()) {
            Logger2.debug("SuPowerDelayDispatch", "needCheckeSuPowerMsg not checke isInterceptNotSuPowerWhiteList " + config.isSuPowerOpen());
            return false;
        }
        if (!controller.isSupportSuPower()) {
            Logger2.debug("SuPowerDelayDispatch", "needCheckeSuPowerMsg system not Support ");
            return false;
        }
        if (!controller.isSuPowerState()) {
            Logger2.debug("SuPowerDelayDispatch", "needCheckeSuPowerMsg system not isSuPowerState ");
            return false;
        }
        if (!msg.isPinned()) {
            Logger2.debug("SuPowerDelayDispatch", "needCheckeSuPowerMsg not checke this msg getExtendStatus " + msg.isPinned());
            return false;
        }
        // White-listed senders pass through even in super-power mode.
        if (controller.isInWhiteList(msg.getAppIdentity())) {
            Logger2.debug("SuPowerDelayDispatch", "isNeedDelay isInWhiteList: " + controller.isInWhiteList(msg.getAppIdentity()));
            return false;
        }

        Logger2.debug("SuPowerDelayDispatch", "isNeedDelay isTrue " );
        return true;
    }

    @Override
    int getMaxCacheSize() {
        // The per-app cache size comes from config, with 50 as the fallback when config is null.
        return config != null ? config.getSuPowerCachedSizePerApp() : 50;
    }

    @Override
    int getMaxCacheErrorCode() {
        return 2316;
    }

    @Override
    int getDelayResultCode() {
        return 6027;
    }

    @Override
    protected void onNotifyIdReplaced(StoredMessage oldMsg, StoredMessage msg) {

    }

    @Override
    public void addAppIdentity(AppIdentity appIdentity) {
            Logger2.debug("SuPowerDelayDispatch", "add appIdentity= " + appIdentity);
            // Passes the added identity to dispatchAppAllMsg in the base class.
            dispatchAppAllMsg(appIdentity);
    }

    @Override
    public void removeAppIdentity(AppIdentity appIdentity) {
    }

    @Override
    public void enterSuperPowerMode(){
    }

    @Override
    public void exitSuperPowerMode(){
            Logger2.debug("SuPowerDelayDispatch", "exitSpuerPowerModel " );
            // Leaving the mode releases every delayed message of every app, while entering it does
            // nothing here.
            dispatchAllDelayed();
    }

    private void dispatchAllDelayed() {
        // The copy-on-write list iterates over a snapshot, so removing entries inside the loop
        // does not disturb it.
        CopyOnWriteArrayList<StoredMessage> list = getAllDelayedMessages();
        Logger2.debug("SuPowerDelayDispatch", "exitSpuerPowerModel list size= " + list.size());
        if (list.size() > 0) {
            for (StoredMessage msg : list) {
                // Removal happens before the null check, so null entries are also taken out of the
                // queue. Each real message is removed before it is dispatched again.
                removeFromDelayQueue(msg);
                if (msg != null) {
                    Logger2.debug("SuPowerDelayDispatch", "dispatchAllMsg pkgName : " + msg.getAppPackage() + ", userID : " + msg.getUserId() + ", msgID : " + msg.getMessageId());
                    dispatchMessage(msg);
                }
            }
        }
    }

}
