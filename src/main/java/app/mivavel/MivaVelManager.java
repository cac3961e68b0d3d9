/*
 * Tracks, per app uid, which networks a system data-monitor provider forbids, and tells the push
 * engine when that changes. init loads the table on the common pool and registers two receivers. A
 * firewall change or a default data SIM change triggers refreshData, which reloads the table
 * through initData and diffs the old and new tables. It then sends each changed uid's state to
 * every package under that uid. The table is replaced as a whole by a fresh unmodifiable map, so
 * readers such as getMivaVel always see one complete snapshot.
 */
package app.mivavel;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArraySet;
import android.util.SparseIntArray;

import app.config.DeviceUtils;
import app.config.PushContext;
import app.config.SimSlotUtils;
import app.engine.CoreTaskScheduler;
import app.info.AppInfoManager;
import app.util2.Logger2;
import app.util2.ThreadPools;

import com.vivo.push.appinfo.AppInfo;
import com.vivo.pushcommon.util.reflect.UserHandleDelegate;
import com.vivo.pushservice.core.internal.PushEngineProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MivaVelManager {

    /**
     * Lazily created by getInstance with double-checked locking; volatile makes the constructed
     * instance visible to other threads.
     */
    private static volatile MivaVelManager instance;
    private final FirewallChangeReceiver firewallReceiver = new FirewallChangeReceiver();
    private final DefaultDataSimReceiver defaultSimReceiver = new DefaultDataSimReceiver();
    private final Context context;
    // uid -> 0: data and wifi closed, 1: data closed, 2: wifi closed
    private static volatile Map<Integer, Integer> mivaVelMap = Collections.emptyMap();

    /**
     * Uses the application context both to register the receivers and to query the provider.
     */
    private MivaVelManager() {
        context = PushContext.getContext().getApplicationContext();
    }

    public static MivaVelManager getInstance() {
        if (instance == null) {
            synchronized (MivaVelManager.class) {
                if (instance == null) {
                    instance = new MivaVelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new table. Uids with mobile data forbidden on the default data slot get 1. Uids
     * with wifi forbidden get 2, or 0 if data is also forbidden. Example: data list [1001, 1002]
     * and wifi list [1002, 1003] give {1001:1, 1002:0, 1003:2}. A query that returns null adds
     * nothing for its type. If anything throws before the final assignment, the previous table
     * stays in place.
     */
    private void initData() {
        try {
            final Map<Integer, Integer> dataCloseMap = new HashMap<>();
            int slotId = SimSlotUtils.getDefaultDataSlotId(context);
            Logger2.info("AppMivaVelManager", "initData slotId:" + slotId);
            int[] dataCloseUids = queryNetForbidList(context, 0, slotId);
            if (dataCloseUids != null) {
                Logger2.info("AppMivaVelManager", "initData dataCloseUids size:" + dataCloseUids.length);
                for (int uid : dataCloseUids) {
                    dataCloseMap.put(uid, 1);
                }
            }
            // Wifi restrictions are not tied to a SIM, so slot -1 is passed.
            int[] wifiCloseUids = queryNetForbidList(context, 1, -1);
            if (wifiCloseUids != null) {
                Logger2.info("AppMivaVelManager", "initData wifiCloseUids size:" + wifiCloseUids.length);
                for (int uid : wifiCloseUids) {
                    if (dataCloseMap.containsKey(uid)) {
                        dataCloseMap.put(uid, 0);
                    } else {
                        dataCloseMap.put(uid, 2);
                    }
                }
            }
            mivaVelMap = Collections.unmodifiableMap(dataCloseMap);
        } catch (Exception e) {
            Logger2.logException("AppMivaVelManager", e);
        }
    }

    /**
     * The type is 0 for mobile data and 1 for wifi, as initData uses it. Returns null when the
     * provider is missing, when the result lacks the list key, or when the call throws. Once a
     * client is acquired, it is released on every path. With an unstable client, a crash in the
     * provider process shows up here as an exception.
     */
    private int[] queryNetForbidList(Context context, int type, int slotId) {
        try {
            Uri uri = Uri.parse("content://com.iqoo.secure.datamonitor");
            Bundle bundle = new Bundle();
            bundle.putInt("net_forbid_type", type);
            bundle.putInt("slot_id", slotId);
            ContentProviderClient client = null;
            try {
                client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (client != null) {
                    Bundle resultBundle = client.call("method_query_net_forbid_list", null, bundle);
                    if (resultBundle != null && resultBundle.containsKey("net_forbid_list")) {
                        return resultBundle.getIntArray("net_forbid_list");
                    }
                }
            } catch (Exception e) {
                Logger2.error("AppMivaVelManager", "queryNetForbidList error: " + e);
            } finally {
                if (client != null) {
                    client.release();
                }
            }
        } catch (Exception e) {
            Logger2.error("AppMivaVelManager", "queryNetForbidList error: " + e);
        }
        return null;
    }

    private void registerDefaultDataSimReceiver() {
        try {
            IntentFilter defaultDataFilter = new IntentFilter("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
            // Both branches deliver onReceive on the core task scheduler's handler. On newer
            // releases the receiver is registered with the exported flag so that system broadcasts
            // reach it.
            if (DeviceUtils.isAndroid13OrAbove()) {
                context.registerReceiver(defaultSimReceiver, defaultDataFilter, null, CoreTaskScheduler.getHandler(), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(defaultSimReceiver, defaultDataFilter, null, CoreTaskScheduler.getHandler());
            }
        } catch (Exception e) {
            Logger2.error("AppMivaVelManager", "registerDefaultDataSimReceiver error: " + e);
        }
    }

    private void registerFirewallReceiver() {
        try {
            IntentFilter firewallChangeFilter = new IntentFilter("com.iqoo.secure.firewall.change");
            if (DeviceUtils.isAndroid13OrAbove()) {
                // Only senders holding this permission can deliver the firewall broadcast to this
                // receiver.
                context.registerReceiver(firewallReceiver, firewallChangeFilter, "com.iqoo.secure.datamonitorprovider.permission", CoreTaskScheduler.getHandler(), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(firewallReceiver, firewallChangeFilter, "com.iqoo.secure.datamonitorprovider.permission", CoreTaskScheduler.getHandler());
            }
        } catch (Exception e) {
            Logger2.error("AppMivaVelManager", "registerFirewallReceiver error: " + e);
        }
    }

    /**
     * Checks the action again, then moves the provider reload off the handler thread onto the
     * common pool.
     */
    private class FirewallChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"com.iqoo.secure.firewall.change".equals(intent.getAction())) {
                return;
            }
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }
    }

    private class DefaultDataSimReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED".equals(intent.getAction())) {
                Logger2.info("AppMivaVelManager", "DefaultDataSimChangedReceiver: default data sim changed, re-init data");
                ThreadPools.runOnCommonThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                });
            }
        }
    }

    /**
     * Synchronized so refreshes run one at a time, each diffing against the table the previous
     * refresh left. A uid that is new or whose value changed is reported with its new state, and a
     * uid that disappeared gets 3. Example: old {1001:1, 1002:0} and new {1002:2, 1003:1} give
     * changes {1002:2, 1003:1, 1001:3}.
     */
    private synchronized void refreshData() {
        Map<Integer, Integer> oldMap = mivaVelMap;
        initData();
        Map<Integer, Integer> newMap = mivaVelMap;
        SparseIntArray changeMap = new SparseIntArray();
        for (Map.Entry<Integer, Integer> entry : newMap.entrySet()) {
            int uid = entry.getKey();
            int newState = entry.getValue();
            Integer oldState = oldMap.get(uid);
            if (oldState == null || !oldState.equals(newState)) {
                changeMap.put(uid, newState);
            }
        }
        for (Map.Entry<Integer, Integer> entry : oldMap.entrySet()) {
            int uid = entry.getKey();
            if (!newMap.containsKey(uid)) {
                // 3: no network restriction any more
                changeMap.put(uid, 3);
            }
        }
        notifyAppMivaVelChange(changeMap);
    }

    /**
     * Does nothing for a null or empty array. Otherwise, on the common pool, each uid is mapped to
     * its user id and to all package names sharing that uid, and the state goes to the push engine
     * once per package. A uid with no known packages is skipped.
     */
    public void notifyAppMivaVelChange(final SparseIntArray array) {
        if (array == null || array.size() <= 0) {
            return;
        }
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                int size = array.size();
                Logger2.info("AppMivaVelManager", "appMivaVelChange size:" + size);
                for (int i = 0; i < size; i++) {
                    int uid = array.keyAt(i);
                    int state = array.get(uid);
                    ArraySet<String> pkgNames = AppInfoManager.getInstance().getPackageNames(uid);
                    int userId = UserHandleDelegate.getInstance().getUserId(uid);
                    if (pkgNames != null) {
                        for (String pkg : pkgNames) {
                            PushEngineProxy.getInstance().onAppPushConfigChangedListener(pkg, userId, state);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns -1 when AppInfoManager does not know the app, the stored state (0, 1 or 2) when its
     * uid is restricted, and 3 otherwise.
     */
    public int getMivaVel(int userId, String packageName) {

        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, packageName);
        if (appInfo != null) {
            int uid = appInfo.getUid();
            Integer data = mivaVelMap.get(uid);
            if (data != null) {
                return data;
            }
            return 3;
        }
        return -1;
    }

    public void init() {
        // The first load runs asynchronously while the receivers are registered at once. Until
        // that load finishes, getMivaVel returns 3 for every known app.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
        registerFirewallReceiver();
        registerDefaultDataSimReceiver();
    }
}
