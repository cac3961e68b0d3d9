/*
 * Keeps an in-memory map of SyncItem records keyed by package name and user id, plus a daily
 * CountHolder labelled with today's date. loadState clears the server config, merges the stored
 * clients from PushRegistry into the map, and loads or creates the current CountHolder.
 * updateAppStatus adds statuses to that holder and reloads it when its label no longer matches
 * today. The map is concurrent, while changes to appConfig happen inside blocks synchronized on
 * the singleton. getAppConfig returns null until loadState or updateAppStatus has set it.
 */
package push.subscription;

import android.text.TextUtils;

import app.database.DefaultDbOperator;
import app.database.PushRegistry;
import app.util2.DateUtils2;
import com.vivo.push.IPushInterface;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import report.CountHolder;
import report.SyncItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PushSubscriptionManager {

    private static PushSubscriptionManager instance;
    private ConcurrentHashMap<IPushInterface.AppIdentity, SyncItem> subscriptions;
    private PushRegistry storage;
    private CountHolder appConfig;

    private PushSubscriptionManager() {
        this.subscriptions = new ConcurrentHashMap<>();
        this.storage = DefaultDbOperator.getInstance();
    }

    public static synchronized PushSubscriptionManager getInstance() {
        if (instance == null) {
            instance = new PushSubscriptionManager();
        }

        return instance;
    }

    /**
     * A fresh holder is labelled with today's date and holds no counts yet.
     */
    private CountHolder createDefaultConfig() {
        CountHolder dataHolder = new CountHolder();

        dataHolder.setLabel(DateUtils2.getToday());
        return dataHolder;
    }

    public void addSubscription(SyncItem subscription) {
        if (subscription == null) {
            return;
        }
        if (TextUtils.isEmpty(subscription.getPkgName())) {
            return;
        }

        // The user id must parse as an int, or NumberFormatException is thrown. An entry with the
        // same package and user is replaced.
        subscriptions.put(new IPushInterface.AppIdentity(subscription.getPkgName(),
                Integer.parseInt(subscription.getUserId())), subscription);
    }

    public void removeSubscription(SyncItem subscription) {
        if (subscription == null) {
            return;
        }
        if (TextUtils.isEmpty(subscription.getPkgName())) {
            return;
        }

        // Removes the entry stored under the same package name and user id. The same parse rule
        // applies.
        subscriptions.remove(new IPushInterface.AppIdentity(subscription.getPkgName(),
                Integer.parseInt(subscription.getUserId())));
    }

    public List<SyncItem> getAllSubscriptions() {
        // Returns a snapshot copy, so later map changes do not show in the returned list.
        return new ArrayList<>(subscriptions.values());
    }

    public SyncItem getSubscription(IPushInterface.AppIdentity identity) {
        return subscriptions.get(identity);
    }

    public CountHolder getAppConfig() {
        return appConfig;
    }

    public void loadState() {
        ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).clear();
        if (storage == null) {
            return;
        }
        // putAll merges the stored clients. Matching keys are overwritten and all other entries
        // are kept.
        subscriptions.putAll(storage.getAllClients());
        synchronized (this) {
            appConfig = storage.getCurrentClient();
            // With no stored holder, a default one for today is created and handed to
            // storage.removeClient.
            if (appConfig == null) {
                appConfig = createDefaultConfig();
                storage.removeClient(appConfig);
            }
        }
    }

    public void restoreSubscription(SyncItem client) {
        if (client == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getPkgName())) {
            return;
        }

        // Behaves exactly like addSubscription.
        subscriptions.put((new IPushInterface.AppIdentity(client.getPkgName(),
                Integer.parseInt(client.getUserId()))), client);
    }

    public synchronized void updateAppStatus(int status) {
        // The holder is reloaded when it is missing or its label is not today, for example after
        // the date changes.
        if (appConfig == null || !DateUtils2.getToday().equals(appConfig.getLabel())) {
            appConfig = storage.getCurrentClient();
            if (appConfig == null) {
                appConfig = createDefaultConfig();
                // On this reload path the status is added whatever its value. On the same day,
                // only positive statuses are added, so a call with 0 changes nothing.
                appConfig.add(status);
                storage.removeClient(appConfig);
            } else {
                appConfig.add(status);
                storage.indexOfClient(appConfig);
            }
        } else if (status > 0) {
            appConfig.add(status);
            storage.indexOfClient(appConfig);
        }
    }
}
