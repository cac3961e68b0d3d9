/*
 * Answers package-availability and push-enabled checks through a single instance, reading state
 * from the core controller and the push core. A package counts as available only if it is a system
 * app or a preinstalled app. Push state comes from the local subscription when one exists.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import core.PushCore;

import subscribe.AppSubscribeItem;

import util.PackageUtil;

public class AppStateCheckerImpl implements AppStateChecker {
    public static final AppStateChecker getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public boolean isPackageAvailable(String packageName) {
        // An empty or null name is rejected before any package lookup is made.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context context = PushCoreController.getInstance().getContext();
        return PackageUtil.isSystemApp(context, packageName) || PackageUtil.isPreinstalledApp(context, packageName);
    }

    @Override
    public boolean isPushEnabled(String packageName, int userId) {
        AppSubscribeItem item = PushCore.getInstance().getAppManager().getSubscribeCache()
                .getSubscribeItem(packageName, userId);
        // Without a local subscription, fall back to the global switch config.
        if (item == null) {
            return PushCore.getInstance().getSwitchConfig().isEnabled(packageName);
        }
        // When a subscription is present, its own flag wins over the global switch config.
        return item.isPushEnabled();
    }

    private AppStateCheckerImpl() {}

    private static class Holder {
        private static final AppStateChecker INSTANCE = new AppStateCheckerImpl();
    }
}
