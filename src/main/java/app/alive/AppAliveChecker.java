package app.alive;

import com.vivo.push.IPushInterface;
import com.vivo.push.notice.AbeProcessObserver;

import app.config.DeviceUtils;

/**
 * Engine-side check whether a client app has a live process for the current user, on the process
 * view of AbeProcessObserver. startCheck takes the first view from the running processes.
 */
public class AppAliveChecker {
    private static volatile AppAliveChecker instance;

    private AppAliveChecker() {
    }

    public static AppAliveChecker getInstance() {
        if (instance == null) {
            synchronized (AppAliveChecker.class) {
                if (instance == null) {
                    instance = new AppAliveChecker();
                }
            }
        }
        return instance;
    }

    public void startCheck() {
        AbeProcessObserver.getInstance().initSurvivePkgName();
    }

    public static boolean isAppAlive(String packageName) {
        return AbeProcessObserver.getInstance().isSurviveByPkgName(
                new IPushInterface.AppIdentity(packageName, DeviceUtils.getCurrentUserId()));
    }
}
