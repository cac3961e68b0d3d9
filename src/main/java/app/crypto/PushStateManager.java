package app.crypto;

import android.content.Context;

import app.util2.Logger2;

/**
 * Keeps the push state of this process: VersionCheckTask calls init once it has found this package
 * to be the push service to run, passing whether push is on.
 */
public class PushStateManager {
    private volatile boolean pushOn;

    public static PushStateManager getInstance() {
        return PushStateManagerHolder.instance;
    }

    private static class PushStateManagerHolder {
        private static final PushStateManager instance = new PushStateManager();
    }

    public synchronized void init(Context context, boolean pushOn) {
        this.pushOn = pushOn;
        Logger2.info("PushStateManager", "init pushOn=" + pushOn);
    }
}
