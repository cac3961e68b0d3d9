package app.action;

import app.push.DependencyManager;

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
}
