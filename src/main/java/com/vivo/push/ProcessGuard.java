package com.vivo.push;

import push.manager.PushServiceInitManager;

/**
 * Hook run just before the service kills its own process: the engine is shut down first, as
 * PushService does on its own kill path.
 */
public final class ProcessGuard {

    private ProcessGuard() {
    }

    public static void beforeKill() {
        PushServiceInitManager.getInstance().destroyService();
    }
}
