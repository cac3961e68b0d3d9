/*
 * Recreates push notification channels whose importance is 0, once per device, guarded by a stored
 * "isChannelChecked" flag. doTask checks an engine setting and that flag, then asks
 * findChannelsToRepair for each valid push app's channels that match a fixed id list and that the
 * user has not locked. The chosen channels are rebuilt by repairChannel from the shared channel
 * config and reported, and the flag is stored so later runs stop early. initChannelNames must fill
 * channelNames before any filtering, because filterVPushChannels reads it.
 */
package app.push.task2;

import android.util.SparseArray;

import app.config.AppUtils;
import app.config.PushInfoStore;
import app.notification.NotificationChannelDelegate;
import app.notification.NotificationManagerDelegate;
import app.notify2.NotifyParams;
import app.report4.ReportManager;
import app.util2.Logger2;
import app.util2.StringUtils;

import com.vivo.push.IPushInterface;
import com.vivo.pushservice.core.internal.PushEngineProxy;
import com.vivo.pushservice.core.notification.FakeNotifyChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CheckChannelTask extends Task {

    /**
     * Known channel ids; must be set before filterVPushChannels runs.
     */
    private List<String> channelNames;

    public CheckChannelTask(int taskId, Object payload) {
        super(taskId, payload);
    }

    /**
     * Returns the channels to recreate for one package; null or empty input gives an empty list.
     */
    private List<Object> findChannelsToRepair(List<Object> channels, String packageName, int userId) {
        List<Object> result = new ArrayList<>();
        if (channels != null) {
            if (!channels.isEmpty()) {
                List<Object> vPushChannels = filterVPushChannels(channels);
                if (!vPushChannels.isEmpty()) {
                    Logger2.d("CheckChannelTask", StringUtils.concat(packageName, " existVPushChannels: ", vPushChannels.size()));
                    for (Object channel : vPushChannels) {
                        int lockedFields = NotificationChannelDelegate.getInstance().getUserLockedFields(channel);
                        int importance = NotificationChannelDelegate.getInstance().getImportance(channel);
                        // A channel counts only when both its locked-field mask and its importance
                        // are 0; a mask of 0 with nonzero importance is neither kept nor a reason
                        // to stop.
                        if (lockedFields == 0 && importance == 0) {
                            String id = NotificationChannelDelegate.getInstance().getId(channel);
                            // When the engine reports the create-operate-channel-off state for
                            // this package and user, the channel whose id is the prefix joined
                            // with 0 is skipped.
                            if (PushEngineProxy.getInstance().hasCreateOperateChannelOff(packageName, userId) &&
                                    StringUtils.concat("VPushChannel_", 0).equals(id)) {
                                continue;
                            } else {
                                result.add(channel);
                            }
                        } else if (lockedFields != 0) {
                            // a channel changed by the user leaves all of this app's channels alone
                            result.clear();
                            // For example, _1 with mask 0 and importance 0 is added, then _2 with
                            // mask 4 empties the list, so the app never enters the repair map.
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps, in input order, the channels whose id appears in channelNames.
     */
    private List<Object> filterVPushChannels(List<Object> list) {
        List<Object> result = new ArrayList<>();
        for (Object obj : list) {
            String id = NotificationChannelDelegate.getInstance().getId(obj);
            if (channelNames.contains(id)) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Fills the field with six fixed ids and returns that same list.
     */
    private List<String> initChannelNames() {
        this.channelNames = new ArrayList<>();
        this.channelNames.add("VPushChannel_0");
        this.channelNames.add("VPushChannel_1");
        this.channelNames.add("VPushChannel_2");
        this.channelNames.add("VPushChannel_4");
        this.channelNames.add("VPushChannel_6");
        this.channelNames.add("VPushChannel_7");
        return this.channelNames;
    }

    private void repairChannel(Object oChannel, SparseArray<NotifyParams> channelConfig, String packageName, int uid) {

        try {

            String id = NotificationChannelDelegate.getInstance().getId(oChannel);
            // Ids without the prefix are left untouched.
            if (id.startsWith("VPushChannel_")) {

                // For "VPushChannel_4" the split gives "4" at index 1, so the config at key 4 is
                // used; a missing entry skips the channel.
                NotifyParams params = channelConfig.get(Integer.parseInt(StringUtils.split(id, "_").get(1)));
                if (params != null) {
                    int type = params.getMsgType();
                    Object oNewChannel = NotificationChannelDelegate.getInstance().createChannel(id, params.getAlias(), type);
                    if (oNewChannel != null) {
                        // Settings are applied to the new channel before it is handed to the
                        // package, so the package receives the configured version.
                        FakeNotifyChannelManager.getInstance().applyChannelSettings(oNewChannel, params, id, true);
                        // The engine and report calls take the user id derived from uid, while the
                        // notification manager gets the raw uid.
                        PushEngineProxy.getInstance().updatePushChannelResultCall(1, packageName, AppUtils.uidToUserId(uid), id, type);
                        NotificationManagerDelegate.getInstance().updateNotificationChannelForPackage(packageName, uid, oNewChannel);
                        ReportManager.getInstance().reportChannelFixResult2(packageName, AppUtils.uidToUserId(uid), id);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null id or a suffix that is not a number, ends here, so
            // doTask goes on to the next channel.
            Logger2.error("CheckChannelTask", StringUtils.concat("update channel exception:", e));
        }
    }

    @Override
    protected void doTask(Object payload) {
        Logger2.d("CheckChannelTask", "doTask");
        // Repair runs only when the engine allows fixing and the stored flag is still false.
        if (!PushEngineProxy.getInstance().isFixClosedNotificationChannel()) {
            Logger2.d("CheckChannelTask", "not allow to fix channel");
        } else if (PushInfoStore.getInstance().getBoolean("isChannelChecked", false)) {
            Logger2.d("CheckChannelTask", "device has been checked");
        } else {
            Set<IPushInterface.AppIdentity> appIdentities = PushEngineProxy.getInstance().getAllPushAppIdentity();
            // Returning here leaves the flag unset, so a later run checks again.
            if (appIdentities == null || appIdentities.isEmpty()) {
                Logger2.d("CheckChannelTask", "no push apps");
                return;
            }
            // Must come before findChannelsToRepair, whose filter reads channelNames.
            this.channelNames = initChannelNames();
            Map hashMap = new HashMap();
            for (IPushInterface.AppIdentity appIdentity : appIdentities) {
                // Null or invalid identities are skipped.
                if (appIdentity != null && appIdentity.isValid()) {
                    String packageName = appIdentity.getPackageName();
                    int userId = appIdentity.getUserId();
                    int packageUid = AppUtils.getPackageUid(userId, packageName);
                    List channelsToRepair = findChannelsToRepair(NotificationManagerDelegate.getInstance().getNotificationChannelsForPackage(packageName, packageUid, false), packageName, userId);
                    // Only apps with at least one channel to repair enter the map, so an empty map
                    // means nothing needs fixing.
                    if (!channelsToRepair.isEmpty()) {
                        hashMap.put(appIdentity, channelsToRepair);
                    }
                }
            }
            if (hashMap.isEmpty()) {
                Logger2.d("CheckChannelTask", "all channels operating normally");
                // Nothing to fix still counts as checked, so later runs stop at the flag test.
                PushInfoStore.getInstance().putBoolean("isChannelChecked", true);
                return;
            }
            // Loaded once and shared by every repair in the loop below.
            SparseArray channelConfig = FakeNotifyChannelManager.getInstance().getChannelConfigs();
            Iterator entries = hashMap.entrySet().iterator();
            while (entries.hasNext()) {
                Entry entry = (Entry) entries.next();
                if (entry != null) {
                    IPushInterface.AppIdentity appIdentity = (IPushInterface.AppIdentity) entry.getKey();
                    String packageName = appIdentity.getPackageName();
                    // The uid is computed again because the first loop stored only the identity
                    // and the channel list.
                    int packageUid = AppUtils.getPackageUid(appIdentity.getUserId(), packageName);
                    Iterator channels = ((List) entry.getValue()).iterator();
                    while (channels.hasNext()) {
                        repairChannel(channels.next(), channelConfig, packageName, packageUid);
                    }
                }
            }
            // The flag is set after every attempt even when some repairs failed, since
            // repairChannel catches its exceptions.
            PushInfoStore.getInstance().putBoolean("isChannelChecked", true);
        }
    }
}
