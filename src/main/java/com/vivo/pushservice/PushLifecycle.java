package com.vivo.pushservice;

import app.config.DeviceUtils;

/**
 * Start gate of the push engine in this process. Enabled once the Application has been created;
 * ready once it is enabled and the user has finished setup or agreed to the service terms, the
 * same condition under which PushEngineApplication starts the engine.
 */
public final class PushLifecycle {
    private PushLifecycle() {
    }

    public static boolean isEnabled() {
        return PushEngineApplication.getInstance() != null;
    }

    public static boolean isReady() {
        return isEnabled() && DeviceUtils.isSetupOrAgreed();
    }
}
