/*
 * Routes unsubscribe requests for a package and user to the subscribe manager, and reports
 * unsubscribe events with their reason code. Callers reach a single, lazily created instance
 * through getInstance(). The four-argument unsubscribeApp fills in a reason code and delegates to
 * the five-argument form. That form checks its input, looks up the local subscription, marks it,
 * then hands it to the migration handler for unbinding. reportUnsubscribe is separate, so a report
 * is only sent if it is called on its own.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

import app.message.OfflineMessage;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.push.settings.ClientSubscribeManager;
import app.report6.ReportManager;
import app.subscribe.SubscribeManager;
import subscribe.listener.UnBindAppListener;

import app.util2.CollectionUtils;
import app.util2.Logger2;

public class AppActionAdaptor implements AppActionHandler {
    /**
     * Captured once in the constructor from the core controller. It stays null if the core had no
     * context at that moment, since nothing sets it again.
     */
    private Context context = null;

    public static AppActionHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns -1 for an empty package name, a negative user id, or a package with no local
     * subscription for that user. It returns 0 otherwise, including when no migration handler is
     * available and nothing is unbound.
     */
    private int unSubscribeAppDirectly(String tag, String packageName, int userId, boolean flag, int reasonCode) {
        if (TextUtils.isEmpty(packageName)) {
            Logger2.error("AppActionAdaptor", "unSubscribeAppDirectly() error!!! packageName is empty");
            return -1;
        }
        if (userId < 0) {
            Logger2.error("AppActionAdaptor", "unSubscribeAppDirectly() error!!! userId < 0");
            return -1;
        }
        SubscribeItem item = ClientSubscribeManager.getInstance(context).getClientByPackageAndUser(packageName, userId);
        if (item == null) {
            Logger2.error("AppActionAdaptor",
                    "unSubscribeAppDirectly() error!!!  app is not subscribed local\uff0c  packageName = " + packageName);
            return -1;
        }
        Logger2.info("AppActionAdaptor", "unSubscribeAppDirectly appSubscribeItem \uff1a ", item.toString(), " tag: ", tag);
        // The item is updated before it is handed over, so the unbind call sees the new notify
        // flag and reason code.
        item.setNotify(flag);
        item.setUnbindSourceCode(reasonCode, true);
        SubscribeManager subscribeManager = DependencyManager.getInstance().getClientState().getMigrationHandler();
        if (subscribeManager != null) {
            subscribeManager.unBindApp(item, new UnBindAppListener());
        }
        return 0;
    }

    @Override
    public int unsubscribeApp(String tag, String packageName, int userId, boolean flag, int reasonCode) {
        return unSubscribeAppDirectly(tag, packageName, userId, flag, reasonCode);
    }

    @Override
    public void reportUnsubscribe(String packageName, int userId, int reasonCode) {
        Logger2.logWithContext(PushCoreController.getInstance().getContext(),
                "\u89e3\u8ba2\u9605\u6765\u6e90pkg=\uff1a" + packageName + "  reasonCode= " + reasonCode);
        // Six keys are sent: source code, package name, client SDK version, core version, client
        // id and system user id.
        HashMap<String, String> map = new HashMap<>();
        map.put("source_code", Integer.toString(reasonCode));
        map.put("package_name", packageName);
        map.put("clientsdk_ver", String.valueOf(
                CollectionUtils.getClientSdkVersion(PushCoreController.getInstance().getContext(), packageName)));
        map.put("core_ver", String.valueOf(CollectionUtils.getCoreVersion(PushCoreController.getInstance().getContext())));
        map.put("client_id", DependencyManager.getInstance().getChannelManager().getClientId());
        map.put("sysUserId", String.valueOf(userId));
        OfflineMessage event = new OfflineMessage("00055|050", map);
        ReportManager.getInstance().reportMessage(event);
    }

    @Override
    public int unsubscribeApp(String tag, String packageName, int userId, boolean flag) {
        // This deprecated overload fills in reason code 2 as the default.
        return unsubscribeApp(tag, packageName, userId, flag, 2);
    }

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private AppActionAdaptor() {
        if ((context = PushCoreController.getInstance().getContext()) == null) {
            Logger2.error("AppActionAdaptor",
                    "AppCacheAdaptor init fail \uff0c context is null\u3002 push sdk must init first !!!");
        }
    }

    /**
     * Holder is loaded on the first getInstance() call, so the constructor and its context lookup
     * run then, exactly once.
     */
    private static class Holder {
        private static final AppActionHandler INSTANCE = new AppActionAdaptor();
    }
}
