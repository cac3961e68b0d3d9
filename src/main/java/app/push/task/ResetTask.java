/*
 * Wipes the push client's stored state, but only when the calling package passes a permission
 * check. It clears the caches for IPs, subscriptions, accounts, server config, connect parameters,
 * channels, rules and monitoring. It also resets the retry counters, drops the MQTT connection and
 * stops the push service. clearLocalCache handles the SharedPreferences refresh time, the monitor
 * stores and the notification channel refresh time.
 */
package app.push.task;

import android.content.SharedPreferences;

import com.vivo.push.PushTask;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MqttPushConnection;

import app.behavior.CloudTagManager;
import app.monitor.MonitorConfigStore;
import app.monitor.MonitorLogStore;
import app.crypto.PushServiceStopper;
import app.push.DependencyManager;
import app.push.cache.LocalConfigCache;
import app.push.settings.AccountCacheManager;
import app.push.settings.ClientSubscribeManager;
import app.push.settings.IpsCacheManager;
import app.request.ConnectParamManager;
import app.util2.Logger2;
import app.util2.PackageSelector;
import app.util2.PreferenceUtils;
import app.util2.PushPreferences;
import whitelist.ClientWhitelist;
import push.message.PushCommand;

class ResetTask extends PushTask {
    ResetTask(PushCommand command) {
        super(command);
    }

    private void clearLocalCache() {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the refresh time is
        // removed before the monitor stores are reset.
        SharedPreferences.Editor editor = this.context.getSharedPreferences("com.vivo.push", 0).edit();
        if (editor != null)
            editor.remove("com.bbk.push.ikey.LAST_REFRESH_TIME").commit();
        MonitorConfigStore.getInstance().init(this.context);
        MonitorLogStore.getInstance().init(this.context);
        MonitorConfigStore.getInstance().clear();
        MonitorLogStore.getInstance().clear();
        PreferenceUtils.getInstance().remove("local_notification_channel_filling_info_refresh_time");
    }

    @Override
    protected void execute(PushCommand command) {
        // Both the whitelist and PackageSelector must accept the caller. Either refusal logs a
        // warning and leaves all state intact.
        if (!ClientWhitelist.getInstance().isAllowed(command.getPackageName()) || !PackageSelector.isPermitted(this.context, command.getPackageName())) {
            Logger2.warn("ResetTask", "reset operation package name " + command.getPackageName() + "not permission");
            return;
        }
        // Debug logging is refreshed from server config before that config is cleared a few lines
        // below.
        Logger2.setDebug(ServerConfigManagerImpl.getInstance(this.context).isDebug());
        Logger2.debug("ResetTask", "cur debug mode is " + Logger2.isDebug());
        IpsCacheManager.getInstance(this.context).clear();
        ClientSubscribeManager.getInstance(this.context).clearAll();
        AccountCacheManager.getInstance(this.context).clear();
        ServerConfigManagerImpl.getInstance(this.context).clear();
        ConnectParamManager.resetInstance(this.context);
        DependencyManager.getInstance().getClientState().getSubscribeDao().clearBackups();
        DependencyManager.getInstance().getChannelManager().clearCache();
        clearLocalCache();
        // Blanking the build version matches RegisterClientTask. The counters that follow return
        // reconnect state to its start: zero attempts, zero IPS attempts, a fixed delay of 1 and a
        // zero reconnect timestamp.
        PushPreferences.getPreferences(this.context).putString("com.vivo.pushservice.build_version", "");
        PushPreferences.getPreferences(this.context).putInt("com.vivo.push.attempts", 0);
        PushPreferences.getPreferences(this.context).putInt("com.vivo.push.fixed_delay", 1);
        PushPreferences.getPreferences(this.context).putInt("com.vivo.push.ips_attempts", 0);
        PushPreferences.getPreferences(this.context).putLong("com.vivo.push.recon_timestamp", 0L);
        ConnectParamManager.getInstance(this.context).saveRegisterInfo("", "", "");
        // The connection is cleared only after the registration info has been blanked, and before
        // the service is stopped.
        MqttPushConnection.getInstance(this.context).clearConnection();
        PushServiceStopper.stopPushService(this.context, this.context.getPackageName());
        DependencyManager.getInstance().getClientState().getMigrationHandler().resetAutoCount();
        DependencyManager.getInstance().getRuleFilter().release();
        DependencyManager.getInstance().getPrefs().clear();
        LocalConfigCache.getInstance().clear();
        CloudTagManager.getInstance().resetFetchTime();
    }
}
