/*
 * Answers whether the device counts as an EEI test phone and caches the answer in a nullable flag.
 * The check only logs and returns false, so the flag becomes false on the first query. The onStart
 * and onStop lifecycle callbacks recompute it the same way.
 */
package push.manager;

import app.callback.LifecycleListener;

import app.util2.Logger2;

public class EEIPhoneManager implements LifecycleListener {
    /**
     * Null means not yet computed; isEEITestPhone fills it on first use, and both lifecycle
     * callbacks overwrite it.
     */
    private volatile Boolean isEEIPhone = null;
    private boolean initialized = false;
    private boolean initRequested = false;

    private boolean checkIsEEISImCard() {
        Logger2.info("EEIPhoneManager", "checkIsEEISImCard china and seaia area not need run EEI test");
        return false;
    }

    public static EEIPhoneManager getInstance() {
        return InstanceHolder.instance;
    }

    public void initEEIPhone() {
        Logger2.info("EEIPhoneManager", "EEIPhoneManager init, current pkg flavor:" + "demestic");
        Logger2.info("EEIPhoneManager", "EEIPhoneManager init, china and seaia area not need run EEI test");
    }

    public boolean isEEITestPhone() {
        // Lazy fill: only the first query after construction runs the check, unless a lifecycle
        // callback has already set the flag.
        if (isEEIPhone == null) {
            Logger2.debug("EEIPhoneManager", "mIsEEITestPhone is null, need to init");
            isEEIPhone = checkIsEEISImCard();
        }
        Logger2.debugArgs("EEIPhoneManager", "isEEITestPhone:", isEEIPhone);
        // Unboxing cannot hit null here, because the flag was assigned just above whenever it was
        // null.
        return isEEIPhone;
    }

    @Override
    public void onStop() {
        Logger2.debug("EEIPhoneManager", "net disconnect");
        isEEIPhone = checkIsEEISImCard();
    }

    @Override
    public void onStart() {
        Logger2.debug("EEIPhoneManager", "net connect");
        isEEIPhone = checkIsEEISImCard();
    }

    private EEIPhoneManager() {
    }

    private static class InstanceHolder {
        private static final EEIPhoneManager instance = new EEIPhoneManager();
    }
}
