/*
 * Singleton registry holding two interface references, a push interface and a per-user variant, in
 * static volatile fields. Each register method is synchronized and keeps only the first non-null
 * registration, logging a warning and ignoring later ones. The getters return null until
 * registration has happened.
 */
package app.router;

import com.vivo.push.IPushInterface;
import com.vivo.push.UserPackageManager;

import app.util2.Logger2;

public class ModuleRouter {
    private volatile static ModuleRouter instance = null;
    private volatile static IPushInterface pushInterface;
    private volatile static UserPackageManager pushInterfaceAsUser;

    private ModuleRouter() {
    }

    public static ModuleRouter getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (ModuleRouter.class) {
                if (instance == null) {
                    instance = new ModuleRouter();
                }
            }
        }

        return instance;
    }

    public IPushInterface getPushInterface() {
        return pushInterface;
    }

    public UserPackageManager getPushInterfaceAsUser() {
        return pushInterfaceAsUser;
    }

    public synchronized void registerPushInterface(IPushInterface pushInterface) {
        // A null registration is stored as null, so the slot stays open for a later call.
        if (ModuleRouter.pushInterface != null) {
            Logger2.warn("ModuleRouter", "mIPushAppInterface duplicate registration.");
            return;
        }

        ModuleRouter.pushInterface = pushInterface;
    }

    public synchronized void registerPushInterfaceAsUser(UserPackageManager pushInterfaceAsUser) {
        if (ModuleRouter.pushInterfaceAsUser != null) {
            Logger2.warn("ModuleRouter", "mIPushAppInterfaceAsUser duplicate registration.");
            return;
        }

        ModuleRouter.pushInterfaceAsUser = pushInterfaceAsUser;
    }
}
