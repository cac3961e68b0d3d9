package app.action;

import com.vivo.push.restructure.PushCoreController;

import app.push.DependencyManager;
import app.util2.PackageSelector;

/**
 * Whether an app holds a subscription for a user, as the subscribe manager records it.
 */
public class AppSubscribeChecker {

    private static final AppSubscribeChecker INSTANCE = new AppSubscribeChecker();

    public static AppSubscribeChecker getInstance() {
        return INSTANCE;
    }

    public boolean isSubscribed(String packageName, int userId) {
        return DependencyManager.getInstance().getClientState().getMigrationHandler().isAppSubscribed(packageName, userId);
    }

    /** An open-client app stays one after an update only while it still carries the push SDK and its app id. */
    public boolean isPackageAllowed(String packageName) {
        return PackageSelector.isOpenClientApp(PushCoreController.getInstance().getContext(), packageName);
    }
}
