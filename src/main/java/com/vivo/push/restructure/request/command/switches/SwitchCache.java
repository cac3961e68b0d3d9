/*
 * Write-through cache of per-package switch lists layered over a SwitchStore. Each package's list
 * is loaded from the store on first access and kept as an AppSwitchSet. Mutations go to the store
 * first and touch the cached set only when the store returns 0. Most public methods are
 * synchronized, so the load-then-modify steps for a package do not interleave.
 */
package com.vivo.push.restructure.request.command.switches;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.push.config.PushConfig2;

class SwitchCache implements SwitchStore {
    private Map<String, AppSwitchSet> cache = new ConcurrentHashMap();
    private SwitchStore store;
    private PushConfig2 collectChanges;

    public SwitchCache(SwitchStore store, PushConfig2 switches) {
        this.store = store;
        this.collectChanges = switches;
    }

    /**
     * Loading the package first ensures cache.get returns its entry. Incoming switches with no
     * match from findMatchingSwitch go to changes, and those whose match differs by ID or status
     * go to updated. Exact duplicates and nulls are dropped.
     */
    private void classifyChanges(String packageName, List<UserSwitchDS> switches, List<UserSwitchDS> changes, List<UserSwitchDS> updated) {
        if (!this.isCached(packageName)) {
            this.getSwitches(packageName);
        }

        AppSwitchSet appInfo = this.cache.get(packageName);
        for (UserSwitchDS userSwitch : switches) {
            if (userSwitch != null) {
                UserSwitchDS matchingSwitch = appInfo.findMatchingSwitch(userSwitch);
                if (matchingSwitch != null) {
                    if (!matchingSwitch.equals(userSwitch)) {
                        updated.add(userSwitch);
                    }
                }

                if (matchingSwitch == null) {
                    changes.add(userSwitch);
                }
            }
        }
    }

    private boolean isCached(String packageName) {
        return this.cache.containsKey(packageName);
    }

    @Override
    public int applyChanges(String packageName, List<UserSwitchDS> changes, List<UserSwitchDS> updated) {
        int installIndex = this.store.applyChanges(packageName, changes, updated);
        // A store result of 0 means success, and only then is the cached set brought in line, so a
        // failed write leaves the cache matching stored data. The entry must already be loaded, as
        // updateSwitches ensures through classifyChanges.
        if (installIndex == 0) {
            AppSwitchSet appInfo = this.cache.get(packageName);
            appInfo.updateSwitches(changes);
            appInfo.updateSwitches(updated);
        }
        return installIndex;
    }

    public synchronized int updateSwitches(String packageName, List<UserSwitchDS> switches) {
        List<UserSwitchDS> changes = new ArrayList();
        ArrayList<UserSwitchDS> updated = new ArrayList();
        this.classifyChanges(packageName, switches, changes, updated);
        // The limit counts only new switches. For example, with a limit of 10, 8 stored plus 3 new
        // gives 11 and returns 6017, while status updates to existing switches never hit the
        // limit.
        if (this.collectChanges != null && changes.size() > 0 && this.getSwitches(packageName).size() + changes.size() > this.collectChanges.getMaxSwitchCountPerApp()) {
            return 6017;
        } else {
            return this.applyChanges(packageName, changes, updated);
        }
    }

    public synchronized AppSwitchSet getAppInfo(String packageName) {
        if (!this.isCached(packageName)) {
            this.getSwitches(packageName);
        }

        return this.cache.get(packageName);
    }

    @Override
    public synchronized int syncInfos(List<AppSwitchSet> infos) {
        return this.store.syncInfos(infos);
    }

    @Override
    public List<String> getAllPackages() {
        return this.store.getAllPackages();
    }

    @Override
    public synchronized List<UserSwitchDS> getSwitches(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        } else if (this.isCached(packageName)) {
            AppSwitchSet appSwitchSet = this.cache.get(packageName);
            return appSwitchSet.getSwitches();
        } else {
            List<UserSwitchDS> switches = this.store.getSwitches(packageName);
            AppSwitchSet appSwitchSet = new AppSwitchSet(packageName, switches);
            this.cache.put(packageName, appSwitchSet);
            return switches;
        }
    }

    @Override
    public synchronized int saveSwitches(String packageName, List<UserSwitchDS> switches) {
        // An empty package name or a null or empty list is a no-op that reports 0.
        if (!TextUtils.isEmpty(packageName) && switches != null && !switches.isEmpty()) {
            this.getSwitches(packageName);
            AppSwitchSet appSwitchSet = this.cache.get(packageName);
            List<UserSwitchDS> updatedSwitches = new ArrayList();

            for (UserSwitchDS userSwitch : switches) {
                // Only switches already in the cached set are forwarded to the store; unknown ones
                // are skipped.
                if (userSwitch != null && appSwitchSet.containsSwitch(userSwitch)) {
                    updatedSwitches.add(userSwitch);
                }
            }

            int installIndex = this.store.saveSwitches(packageName, updatedSwitches);
            if (installIndex == 0) {
                // On success, the forwarded switches are passed to removeSwitches on the cached
                // set rather than merged into it.
                appSwitchSet.removeSwitches(updatedSwitches);
            }

            return installIndex;
        } else {
            return 0;
        }
    }
}
