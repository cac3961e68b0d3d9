/*
 * Process-wide entry point for client subscription records: it adds, lists and removes records
 * through a SubscribeSettingsStore, and looks up single records through the subscribe DAO.
 */
package app.push.settings;

import android.content.Context;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.List;

import app.model.SubscribeItem;
import app.push.DependencyManager;

public class ClientSubscribeManager {
    private static volatile ClientSubscribeManager instance = null;
    private SubscribeSettingsStore store;
    private Context context;

    /**
     * Keeps the context returned by ContextDelegate; later getInstance calls ignore their context
     * argument.
     */
    private ClientSubscribeManager(Context context) {
        this.context = ContextDelegate.getContext(context);
        this.store = new SubscribeSettingsStore(this.context);
    }

    public static synchronized ClientSubscribeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClientSubscribeManager(context);
        }
        return instance;
    }

    /**
     * Only items of type 0 are stored; any other type is dropped without notice.
     */
    public void addSubscription(SubscribeItem client) {
        if (client.getType() == 0) {
            this.store.add(client);
        }

    }

    public void clearAll() {
        this.store.clear();
    }

    public List<SubscribeItem> getSubscriptions() {
        return this.store.getClients();
    }

    /**
     * These lookups read the subscription backup from DependencyManager, not the items held in
     * this store.
     */
    public SubscribeItem getClientByPackage(String appName) {
        return DependencyManager.getInstance().getClientState().getSubscribeDao().getAppSubscribeItemByPkgName(appName);
    }

    public SubscribeItem getClientByPackageAndUser(String appName, int userId) {
        return DependencyManager.getInstance().getClientState().getSubscribeDao().getBackupAppSubscribeItem(appName, userId);
    }

    public boolean hasSubscriptions() {
        return this.store.isAvailable();
    }

    /**
     * The strings are matched against each client's SDK version, so this removes every client
     * whose version is listed.
     */
    public void removeBlacklisted(List<String> clientToRemove) {
        this.store.removeClients(clientToRemove);
    }

    public void removeClient(SubscribeItem client) {
        this.store.remove(client);
    }
}
