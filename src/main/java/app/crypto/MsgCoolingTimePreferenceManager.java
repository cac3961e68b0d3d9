/*
 * Keeps per-package notice show-time entries in a preferences file and prunes entries for packages
 * no longer present. checkConfig runs the pruning at most once every seven days on a single
 * background thread and stamps the time in shared preferences. init must be called with a context
 * before any other method, because getInstance does not set one.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import app.util2.Logger2;
import app.util2.PreferenceStore;
import app.util2.PreferenceUtils;
import app.util2.ThreadPools;

public class MsgCoolingTimePreferenceManager extends PreferenceStore {

    private volatile static MsgCoolingTimePreferenceManager instance;

    public static synchronized MsgCoolingTimePreferenceManager getInstance() {
        if (null == instance) {
            instance = new MsgCoolingTimePreferenceManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            initPreferences(context, "com.vivo.push_preferences_notice_show_time");
        }
    }

    /**
     * Entries are keyed by package name and kept only for packages in the push client receiver
     * set.
     */
    private void clearUninstalledConfigs() {
        Logger2.debug("MsgCoolingTimePreferenceManager", "check package notice last show time config.");
        SharedPreferences mSharedPreferences = getPreferences();
        if (mSharedPreferences == null) {
            Logger2.error("MsgCoolingTimePreferenceManager", "sp init error");
            return;
        }
        Map<String, ?> datas = mSharedPreferences.getAll();
        if (datas == null || datas.isEmpty()) {
            return;
        }
        final Set<String> pushClientList = PushCorePackageUtils.getPushClientReceiverPackages(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // With no push client packages found, every entry is dropped at once.
        if (pushClientList == null || pushClientList.isEmpty()) {
            Logger2.debug("MsgCoolingTimePreferenceManager", "no push app, clear all config.");
            editor.clear().commit();
        } else {
            boolean isModified = false;
            // Removals are collected in one editor and committed once, and only if something was
            // removed.
            for (Map.Entry<String, ?> entry : datas.entrySet()) {
                if (entry != null && !pushClientList.contains(entry.getKey())) {
                    Logger2.debug("MsgCoolingTimePreferenceManager", entry.getKey() + " had uninstall, remove last show time config.");
                    editor.remove(entry.getKey());
                    isModified = true;
                }
            }
            if (isModified) {
                editor.commit();
            }
        }
    }

    /**
     * 定时检查配置，保留已经安装的应用配置
     */
    public void checkConfig() {
        final long lastCheckTime = PreferenceUtils.getInstance().getLong("MsgLastShowTimePreferenceManager.LAST_CHECK_TIME", 0L);
        // 604800000 ms is seven days. The absolute value also lets the check run when the clock
        // has moved back by more than that. A missing stamp reads as 0, so the first call always
        // runs.
        if (Math.abs(System.currentTimeMillis() - lastCheckTime) < 604800000L) {
            Logger2.debug("MsgCoolingTimePreferenceManager", "checkConfig time not ready.");
            return;
        }
        ThreadPools.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    MsgCoolingTimePreferenceManager.this.clearUninstalledConfigs();
                    Logger2.debug("MsgCoolingTimePreferenceManager", "checkConfig consume time : " + (System.currentTimeMillis() - startTime) + "ms");
                    // Stores the start time, not the end time, and only when pruning finished
                    // without throwing, so a failed run is retried on the next call.
                    PreferenceUtils.getInstance().putLong("MsgLastShowTimePreferenceManager.LAST_CHECK_TIME", startTime);
                } catch (Exception e) {
                    Logger2.debug("MsgCoolingTimePreferenceManager", "checkConfig error.");
                    e.printStackTrace();
                }
            }
        });
    }
}
