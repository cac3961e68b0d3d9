/*
 * Front end for per-package switch lists. It validates input, delegates reads and writes to a
 * SwitchCache built over the given store, and after each successful write pushes the package's
 * current set to the server. Server pushes are gated by a server config flag and run
 * asynchronously, and a successful reply is written back through the cache's syncInfos. Rejected
 * input returns 6014; codes from the cache are returned unchanged.
 */
package com.vivo.push.restructure.request.command.switches;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.push.DependencyManager;

import app.util2.CollectionUtils;
import app.util2.Logger2;

import app.message.OfflineMessage;
import app.message.ReportMsgFactory;

import app.report.ReporterCenter;

import app.push.config.PushConfig2;

import ad.util.MqttAction;

import app.connect.ResultCallback;

public class SwitchManagerImpl implements SwitchManager {
    private SwitchCache cache;

    public SwitchManagerImpl(SwitchStore switchStore, PushConfig2 collectChanges) {
        this.cache = new SwitchCache(switchStore, collectChanges);
    }

    /**
     * Sends the whole set, not just the change, on "sync/innerSwitch", with SwitchSubscribeBuilder
     * shaping the payload. Failures are only logged, so the local change stands even if the server
     * never receives it.
     */
    private void syncToServer(AppSwitchSet appInfo) {
        boolean isOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isAllowInnerSwitchSyncToService();
        Logger2.traceWithContext(PushCoreController.getInstance().getContext(), "syncToServer start!!! syncToServer isOpen= " + isOpen);
        Logger2.debug("SyncSwitchImpl", " syncToServer isOpen= " + isOpen);
        if (!isOpen) {
            return;
        }
        MqttAction.getInstance(PushCoreController.getInstance().getContext()).request("sync/innerSwitch", new SwitchSubscribeBuilder(), appInfo, new ResultCallback<AppSwitchSet>() {
            @Override
            public void onFailure(int i, AppSwitchSet appSwitchSet) {
                Logger2.logWithContext(PushCoreController.getInstance().getContext(), "sync/AppSwitch error, code : " + i);
            }

            @Override
            public void onSuccess(int i, AppSwitchSet appSwitchSet) {
                Logger2.logWithContext(PushCoreController.getInstance().getContext(), "sync/AppSwitch success, pkgName: " + appSwitchSet.getPackageName());
                List<AppSwitchSet> mAppInfos = new ArrayList<>();
                mAppInfos.add(appSwitchSet);
                // The set returned by the server goes to the store through syncInfos as a
                // one-element list.
                SwitchManagerImpl.this.cache.syncInfos(mAppInfos);
            }
        });
    }

    @Override
    public int setSwitches(String packageName, List<UserSwitchDS> switches) {
        if (!TextUtils.isEmpty(packageName) && switches != null && !switches.isEmpty()) {
            // The cache forwards only switches it already holds, and calls removeSwitches with
            // them once the store returns 0. A sync follows only on 0.
            int setSwitch = this.cache.saveSwitches(packageName, switches);
            if (setSwitch == 0) {
                AppSwitchSet appInfo = this.cache.getAppInfo(packageName);
                this.syncToServer(appInfo);
            }
            return setSwitch;
        } else {
            return 6014;
        }
    }

    @Override
    public AppSwitchSet getAppInfo(String packageName) {
        return this.cache.getAppInfo(packageName);
    }

    @Override
    public void syncAll() {
        boolean isOpen = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isAllowInnerSwitchSyncToService();
        Logger2.debug("SyncSwitchImpl", "syncToServerWithFailed syncToServer isOpen= " + isOpen);
        if (!isOpen) {
            return;
        }
        // Packages come from the store, not the cache, so entries not yet read in this process are
        // loaded here. Packages without switches are skipped, and each syncToServer call checks
        // the gate again.
        List<String> allPackage = this.cache.getAllPackages();
        if (allPackage != null && !allPackage.isEmpty()) {
            for (String pkg : allPackage) {
                AppSwitchSet appInfo = this.cache.getAppInfo(pkg);
                if (appInfo != null && appInfo.hasSwitches()) {
                    this.syncToServer(appInfo);
                }
            }

        }
    }

    @Override
    public int mergeSwitches(String packageName, List<UserSwitchDS> switches) {
        if (!TextUtils.isEmpty(packageName) && switches != null && !switches.isEmpty()) {
            // A result of 6017 from the per-app limit, or any store error, skips the sync.
            int mergeSwitch = this.cache.updateSwitches(packageName, switches);
            if (mergeSwitch == 0) {
                AppSwitchSet appInfo = this.cache.getAppInfo(packageName);
                this.syncToServer(appInfo);
            }

            return mergeSwitch;
        } else {
            return 6014;
        }
    }

    @Override
    public void reportSwitchState(String packageName, String messageId) {
        if (!TextUtils.isEmpty(packageName)) {
            AppSwitchSet appInfo = this.getAppInfo(packageName);
            if (appInfo != null) {
                int checkState = appInfo.checkSwitchState();
                // Nothing is reported when checkSwitchState returns 0 or less; a positive value is
                // sent as pull_process.
                if (checkState > 0) {
                    Context context = PushCoreController.getInstance().getContext();
                    int isClientSyncSwitch = appInfo.isClientSyncSupported() ? 1 : 0;
                    long coreVersion = 6800L;
                    long clientVersion = CollectionUtils.getClientSdkVersion(context, packageName);
                    Map<String, String> extras = new HashMap<>();
                    extras.put("package_name", appInfo.getPackageName());
                    // A missing message id is reported as "0".
                    extras.put("message_id", TextUtils.isEmpty(messageId) ? "0" : messageId);
                    extras.put("core_ver", String.valueOf(coreVersion));
                    extras.put("client_id", DependencyManager.getInstance().getSessionManager().getClientId());
                    extras.put("clientsdk_ver", String.valueOf(clientVersion));
                    extras.put("pull_process", String.valueOf(checkState));
                    extras.put("sync_switch", String.valueOf(isClientSyncSwitch));
                    OfflineMessage message = ReportMsgFactory.createEvent("00132|050", extras, false);
                    ReporterCenter.getInstance().report(message);
                }
            }
        }
    }

    @Override
    public int addSwitches(String packageName, List<UserSwitchDS> switches) {
        if (!TextUtils.isEmpty(packageName) && switches != null && !switches.isEmpty()) {
            // Follows the same path as mergeSwitches: classification, limit check, store write,
            // then sync on 0.
            int addSwitch = this.cache.updateSwitches(packageName, switches);
            if (addSwitch == 0) {
                this.syncToServer(this.getAppInfo(packageName));
            }
            return addSwitch;
        } else {
            return 6014;
        }
    }

    @Override
    public int resetSwitches(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 6014;
        } else {
            AppSwitchSet appInfo = this.getAppInfo(packageName);
            // Passes the package's full current list to setSwitches, which saves it and calls
            // removeSwitches on the cached set. A package with no switches returns 0 without
            // touching the store.
            return appInfo != null && appInfo.hasSwitches() ? this.setSwitches(packageName, appInfo.getSwitches()) : 0;
        }
    }
}
