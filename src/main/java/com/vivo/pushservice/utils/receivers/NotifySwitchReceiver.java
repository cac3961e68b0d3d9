/*
 * Gathers notification switch state for a fixed set of push channel ids and reports it.
 * getChannelBundles reads a package's notification channels, keeps those whose id is in a given
 * list, and turns each into a bundle of name, importance and open, heads-up, sound and vibrate
 * flags. getSwitchBundles does this for a set of app identities and adds the package, the user and
 * the app-level enabled switch. onReceive handles channel-level and app-level switch change
 * broadcasts on the common thread pool and passes the result to ReportManager.reportNotifyInfo.
 */
package com.vivo.pushservice.utils.receivers;

import app.notification.NotificationChannelDelegate;
import app.notification.NotificationManagerDelegate;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.pushcommon.util.reflect.UserHandleDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.info.AppInfoManager;
import app.report4.ReportManager;

import app.util2.ThreadPools;
import app.util2.StringUtils;
import app.util2.Logger2;

public class NotifySwitchReceiver extends BroadcastReceiver {

    /**
     * Only channels whose ids appear here are reported; the numbered ids use the suffixes 0, 1, 2,
     * 4, 6 and 7.
     */
    private static final String[] defaultChannels = {
          "GENERAL",
          "vivo_push_channel",
          StringUtils.concat("VPushChannel_", 0),
          StringUtils.concat("VPushChannel_", 1),
          StringUtils.concat("VPushChannel_", 2),
          StringUtils.concat("VPushChannel_", 4),
          StringUtils.concat("VPushChannel_", 6),
          StringUtils.concat("VPushChannel_", 7)
    };

    /**
     * Returns null for a null or empty set, otherwise one bundle per identity whose app info and
     * channel list can be obtained. Identities that fail either lookup are skipped, so the list
     * can be empty.
     */
    public static List<Bundle> getSwitchBundles(Set<IPushInterface.AppIdentity> identities) {
        if (identities == null || identities.isEmpty()) {
            return null;
        }

        ArrayList<Bundle> result = new ArrayList<>();
        List<String> channelIdList = Arrays.asList(defaultChannels);
        for (IPushInterface.AppIdentity identity : identities) {
            String pkg = identity.getPackageName();
            final int userId = identity.getUserId();
            // The cached entry is tried first; loadAppInfo is called only if the cache has none.
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, pkg);
            if (appInfo == null) {
                appInfo = AppInfoManager.getInstance().loadAppInfo(pkg, 0, userId);
            }
            if (appInfo == null) {
                continue;
            }

            final int uid = appInfo.getUid();
            Bundle bundle = new Bundle();
            ArrayList<Parcelable> channelBundles = getChannelBundles(pkg, uid, channelIdList);
            if (channelBundles == null) {
                continue;
            }

            bundle.putString("app_package", pkg);
            // The user id is taken from the app's uid, not from the identity.
            bundle.putInt("sysUserId", UserHandleDelegate.getInstance().getUserId(uid));
            bundle.putBoolean("value", NotificationManagerDelegate.getInstance().areNotificationsEnabled(pkg, uid));
            bundle.putParcelableArrayList("ci_value", channelBundles);
            result.add(bundle);
        }

        return result;
    }

    public static ArrayList<Parcelable> getChannelBundles(String pkg, int uid, List<String> channelIdList) {

        // Returns null only for these invalid inputs; otherwise it returns a list, which is empty
        // when no channel matches or the device runs below API 26.
        if (TextUtils.isEmpty(pkg) || uid < 0 || channelIdList == null || channelIdList.isEmpty()) {
            return null;
        }

        List<Object> channels = NotificationManagerDelegate.getInstance().getNotificationChannelsForPackage(pkg, uid, false);
        final ArrayList<Parcelable> channelBundles = new ArrayList<>();
        if (channels != null) {
            for (Object o : channels) {
                if (o == null) {
                    continue;
                }
                // NotificationChannel exists only from API 26, so on older devices nothing is
                // added.
                if(Build.VERSION.SDK_INT >= 26){
                    String ci = NotificationChannelDelegate.getInstance().getId(o);
                    if (channelIdList.contains(ci)) {
                        Bundle ccBundle = new Bundle();
                        NotificationChannel channel = (NotificationChannel) o;
                        String cn = (String) channel.getName();
                        // Importance above 0 (not IMPORTANCE_NONE) marks the channel open, and 4
                        // or more (IMPORTANCE_HIGH and up) marks heads-up; for example,
                        // IMPORTANCE_DEFAULT (3) gives isOpen true and float_value false.
                        long cn_pre = Long.valueOf(channel.getImportance());
                        boolean isOpen = cn_pre > 0 ? Boolean.TRUE : Boolean.FALSE;
                        boolean floatNotify = cn_pre >= 4 ? Boolean.TRUE : Boolean.FALSE;
                        // Sound counts as on only when a sound URI is set and is not Uri.EMPTY.
                        boolean voiceControll = channel.getSound() != null && !Uri.EMPTY.equals(channel.getSound());
                        boolean shockControll = channel.shouldVibrate();
                        ccBundle.putString("ci", ci);
                        ccBundle.putString("cn", cn);
                        ccBundle.putBoolean("isOpen", isOpen);
                        ccBundle.putLong("cn_pre", cn_pre);
                        ccBundle.putBoolean("float_value", floatNotify);
                        ccBundle.putBoolean("voice_value", voiceControll);
                        ccBundle.putBoolean("shock_value", shockControll);
                        channelBundles.add(ccBundle);
                    }
                }
            }
        }

        return channelBundles;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    final String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }

                    // A mutable copy is needed because the child branch removes an id, and the
                    // fixed-size list from Arrays.asList does not support remove.
                    final List<String> channelIdList = new ArrayList<>(Arrays.asList(defaultChannels));
                    final String pkg = intent.getStringExtra("app_package");
                    // A missing uid defaults to 0, and the user id is derived from that uid.
                    final int uid = intent.getIntExtra("uid", 0);
                    int userId = UserHandleDelegate.getInstance().getUserId(uid);
                    // The changed channel's values come from the intent extras. If its id is one
                    // of the default ids, that id is removed from the lookup list, so the intent's
                    // values replace the stored ones and the channel is not reported twice; if
                    // not, the intent bundle is discarded.
                    if ("vivo.intent.action.CHILD_CHANNEL_CHANGE".equals(action)) {
                        ArrayList<Parcelable> bundles = new ArrayList<>();
                        String ci = intent.getStringExtra("ci");
                        Bundle ccBundle1 = new Bundle();
                        ccBundle1.putString("ci", ci);
                        ccBundle1.putString("cn", intent.getStringExtra("cn"));
                        ccBundle1.putBoolean("isOpen", intent.getBooleanExtra("ci_value", false));
                        // A missing importance is reported as -1.
                        ccBundle1.putLong("cn_pre", intent.getLongExtra("cn_pre", -1));
                        ccBundle1.putBoolean("float_value", intent.getBooleanExtra("float_value", false));
                        ccBundle1.putBoolean("voice_value", intent.getBooleanExtra("voice_value", false));
                        ccBundle1.putBoolean("shock_value", intent.getBooleanExtra("shock_value", false));
                        if (channelIdList.contains(ci)) {
                            channelIdList.remove(ci);
                            bundles.add(ccBundle1);
                        }
                        ArrayList<Parcelable> channelBundles = getChannelBundles(pkg, uid, channelIdList);
                        if (channelBundles != null && channelBundles.size() > 0) {
                            bundles.addAll(channelBundles);
                        }
                        // In the child branch the app-level switch is read from the notification
                        // manager, while the parent branch takes it from the intent.
                        ReportManager.getInstance().reportNotifyInfo(pkg, userId, NotificationManagerDelegate.getInstance().areNotificationsEnabled(pkg, uid), bundles);

                    } else if ("vivo.intent.action.PARENT_CHANNEL_CHANGE".equals(action)) {
                        boolean value = intent.getBooleanExtra("value", false);
                        // Nothing is reported when getChannelBundles returns null, that is, for an
                        // empty package or a negative uid.
                        ArrayList<Parcelable> channelBundles = getChannelBundles(pkg, uid, channelIdList);
                        if (channelBundles != null) {
                            ReportManager.getInstance().reportNotifyInfo(pkg, userId, value, channelBundles);
                        }
                    }

                } catch (Exception e) {
                    Logger2.exception("NotifySwitchReceiver", e);
                }
            }
        });
    }
}
