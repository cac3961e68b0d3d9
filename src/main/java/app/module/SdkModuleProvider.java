/*
 * Singleton, built on the first getInstance call through a holder class, that exposes one
 * ResultCallback, a FlowStatusReporter created in its constructor, through getDelegate.
 */
package app.module;

import app.callback2.ResultCallback;

import push.flowstatus.FlowStatusReporter;

public class SdkModuleProvider {
    private ResultCallback delegate;

    public static SdkModuleProvider getInstance() {
        return InstanceHolder.instance;
    }

    public ResultCallback getDelegate() {
        return this.delegate;
    }

    private SdkModuleProvider() {
        if (this.delegate == null) {
            this.delegate = new FlowStatusReporter();
        }
    }

    private static class InstanceHolder {
        private static final SdkModuleProvider instance = new SdkModuleProvider();
    }
}
