/*
 * Reports whether the device's keyguard is locked, using one lazily created instance that looks up
 * the platform KeyguardManager once, from the push core's context, when the holder class first
 * loads.
 */
package push.manager;

import android.app.KeyguardManager;

import app.util2.Logger2;

import com.vivo.push.restructure.PushCoreController;

public class DeviceKeyguardManager {

    private KeyguardManager keyguardManager;

    /**
     * Gets the singleton instance
     */
    public static synchronized DeviceKeyguardManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isKeyguardLocked() {
        final boolean isKeyguardLocked = keyguardManager.isKeyguardLocked();
        Logger2.debug("DeviceKeyguardManager", "is keyguard locked ? " + isKeyguardLocked);
        return isKeyguardLocked;
    }

    /**
     * The push core context must already be set before the first getInstance call, because the
     * system service is fetched only here and kept for every later isKeyguardLocked call.
     */
    private DeviceKeyguardManager() {
        this.keyguardManager = PushCoreController.getInstance().getContext()
                .getSystemService(KeyguardManager.class);
    }

    /**
     * 内部静态类--实现android的单例模式
     */
    private static class InstanceHolder {
        private static final DeviceKeyguardManager instance = new DeviceKeyguardManager();
    }
}
