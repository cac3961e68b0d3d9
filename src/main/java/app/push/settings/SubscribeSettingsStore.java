/*
 * Persists subscription records as one string in the cache named by getCacheName, with parse and
 * serialize converting between that string and SubscribeItem lists. The cache list and lock come
 * from AbstractCacheSettings; getClients and removeClients hold that lock while reading or
 * changing the list, and removeClients writes the result back through save.
 */
package app.push.settings;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;

import java.util.ArrayList;
import java.util.List;

import app.model.SubscribeItem;
import app.cache.GenericCache;
import app.util2.Logger2;

class SubscribeSettingsStore extends AbstractCacheSettings<SubscribeItem> {
    SubscribeSettingsStore(Context ctx) {
        super(ctx);
    }

    @Override
    protected String getCacheName() {
        return "com.vivo.pushservice.sdk";
    }

    // Clients are stored as comma-separated records, separated from each other by ';'
    @Override
    public List<SubscribeItem> parse(String str) {
        // Null or empty text yields null, while text with no valid records yields an empty list.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<SubscribeItem> clients = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            String[] clientsInfo = str.trim().split(";");
            for (String aClientsInfo : clientsInfo) {
                // Fields are, in order: extra, tag, SDK version, key, subscribed flag, app
                // version, limit time, then the optional notify time and unbind source code, which
                // is the order serialize writes.
                String[] clientInfo = aClientsInfo.trim().trim().split(",");
                // Records with fewer than 7 fields are skipped; a record whose number field fails
                // to parse is logged and skipped without affecting the others.
                if (clientInfo.length >= 7) {
                    try {
                        // The user id is not stored in the record, so every parsed item gets the
                        // current user's id.
                        int userId = PushInterfaceManager.getInstance().getMyUserId();
                        SubscribeItem client = new SubscribeItem(
                                clientInfo[0],
                                clientInfo[1],
                                clientInfo[3],
                                Integer.parseInt(clientInfo[2]),
                                clientInfo[5],
                                userId);
                        client.setSubscribed(Boolean.parseBoolean(clientInfo[4]));
                        client.setLimitTime(Long.parseLong(clientInfo[6]));

                        if (clientInfo.length > 7) {
                            client.setNotifyTime(Long.parseLong(clientInfo[7]));
                        }

                        if (clientInfo.length > 8) {
                            client.setUnbindSourceCode(Integer.parseInt(clientInfo[8]), false);
                        }

                        clients.add(client);
                    } catch (Exception e) {
                        Logger2.error("SubscribeSettings", "str2Clients E: ", e);
                    }
                }
            }
        }
        return clients;
    }

    @Override
    public String serialize(List<SubscribeItem> clients) {
        // A null or empty list is written as an empty string.
        if (clients == null || clients.size() == 0) {
            return "";
        }

        StringBuffer info = new StringBuffer();
        // Every record is written with all 9 fields: extra e, tag t, SDK version 3, key k,
        // subscribed, app version v and zero times give "e,t,3,k,true,v,0,0,0", and ';' goes only
        // between records.
        for (int i = 0; i < clients.size(); i++) {
            SubscribeItem client = clients.get(i);
            info.append(client.getExtra());
            info.append(",");
            info.append(client.getTag());
            info.append(",");
            info.append(client.getSdkVersion());
            info.append(",");
            info.append(client.getKey());
            info.append(",");
            info.append(client.isSubscribed());
            info.append(",");
            info.append(client.getAppVersion());
            info.append(",");
            info.append(client.getLimitTime());
            info.append(",");
            info.append(client.getNotifyTime());
            info.append(",");
            info.append(client.getUnbindSourceCode());
            if (i != clients.size() - 1) {
                info.append(";");
            }
        }
        return info.toString();
    }

    public List<SubscribeItem> getClients() {
        // Returns a copy taken under the cache lock, so callers can iterate it while the cache
        // changes.
        List<SubscribeItem> cacheClients = new ArrayList<>();
        synchronized (lock) {
            for (SubscribeItem client : cache) {
                cacheClients.add(client);
            }
        }

        return cacheClients;
    }

    public void removeClients(List<String> sdkVersionList) {
        if (sdkVersionList == null || sdkVersionList.size() <= 0) {
            return;
        }

        Logger2.debug("SubscribeSettings", "removeAllBlackList: ", sdkVersionList);
        synchronized (lock) {
            boolean modified = false;
            // Decrementing i after a removal makes the loop revisit the index that now holds the
            // next element; without it, that element would be skipped.
            for (int i = 0; i < cache.size(); i++) {
                SubscribeItem client = cache.get(i);
                // Matches on the SDK version as a decimal string, so "3" matches a client with
                // version 3.
                if (sdkVersionList.contains(String.valueOf(client.getSdkVersion()))) {
                    cache.remove(client);
                    i--;
                    modified = true;
                }
            }
            // Saves only when something was removed.
            if (modified) {
                save(cache);
            }
        }
    }
}
