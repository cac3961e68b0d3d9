/*
 * Tracks importance changes of listed notification channels per app and user, and the silence
 * state derived from them, keeping both in a ChannelSilenceStorage. onChannelImportanceChanged
 * first consults the last stored importance change for the channel. It then advances the
 * per-channel silence record inside the JSON list kept per package and user, and reports events
 * through ReporterCenter. Records are read and written through ChannelSilenceRecordParser. As a
 * package event listener, it wipes all stored data for a package and user when the package is
 * removed or its data is cleared.
 */
package app.silence;

import android.app.NotificationChannel;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import app.push.ListenerRegistry;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.report.ReporterCenter;
import com.vivo.push.PackageEventListener;
import com.vivo.push.PushInterfaceManager;

/**
 * @Description:渠道静默数据管理核心类
 */
public class ChannelSilenceManager implements ChannelSilenceCallback, PackageEventListener {

    /**
     * 存储实现类
     */
    private final ChannelSilenceStorage silenceStore;


    /**
     * 构造函数
     */
    public ChannelSilenceManager(ChannelSilenceStorage silenceStore) {
        this.silenceStore = silenceStore;
        // Registering in the constructor means package removal and data-clear events reach this
        // instance as soon as it exists.
        ListenerRegistry.getInstance().getPushCache().register(this);
    }

    /**
     * 清除渠道静默相关数据
     *
     * @param packageName 包名
     * @param userId      用户ID
     */
    private void clearChannelSilence(String packageName, int userId) {
        // Removes the importance JSON and every silence flag and change record stored under this
        // package and user, for all channels.
        silenceStore.clearImportance(packageName, userId);
        silenceStore.clearSilenceFlags(packageName, userId);
        silenceStore.clearChannelChanges(packageName, userId);
    }

    @Override
    public void onPackageAdded(String packageName, int userId, boolean isReplaced) {

    }

    @Override
    public void onPackageReplaced(String packageName, int userId) {

    }

    @Override
    public void onPackageRemoved(String packageName, int userId, boolean keepData) {
        clearChannelSilence(packageName, userId);
    }

    @Override
    public void onPackageDataCleared(String packageName, int userId) {
        clearChannelSilence(packageName, userId);
    }

    @Override
    public int onChannelImportanceChanged(String pkg, int userId, NotificationChannel channel, int type) {
        // Returns -1 (no action) unless the device runs Android R or later, the event type is 2
        // and PushInterfaceManager lists the channel.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return -1;
        }
        if (type != 2) {
            return -1;
        }
        String channelId = channel.getId();
        if (!PushInterfaceManager.getInstance().getVpushChannelList().contains(channelId)) {
            return -1;
        }
        int desiredImp = channel.getImportance();
        SilenceRecord existingRecord = silenceStore.getChannelChangeRecord(pkg, userId, channelId);
        // With a stored change record, a matching importance and an old importance of 1 or 2
        // rewrites the record with change type 2 and returns that old importance. A match with any
        // other old importance falls through unchanged. No match stores change type 3 and goes on
        // to the silence record.
        if (existingRecord != null) {
            if (existingRecord.matchesImportance(desiredImp)) {
                if (existingRecord.getOldImportance() == 1) {
                    silenceStore.saveChannelChange(existingRecord.getOldImportance(), pkg, userId, channelId, desiredImp, 2);
                    return 1;
                } else if (existingRecord.getOldImportance() == 2) {
                    silenceStore.saveChannelChange(existingRecord.getOldImportance(), pkg, userId, channelId, desiredImp, 2);
                    return 2;
                }
            } else {
                silenceStore.saveChannelChange(existingRecord.getOldImportance(), pkg, userId, channelId, desiredImp, 3);
            }
        }
        ChannelSilenceRecord channelSilenceRecord = getSilenceRecord(pkg, userId, channelId);
        // A missing record, or one already at status 5, is left alone. Status 1 set under 10 s ago
        // with new importance 2 becomes status 2 and returns 3. Status 3 under 10 s old whose
        // original importance equals the new one becomes status 4 and returns 4. Anything else
        // becomes status 5 and returns 5 only if the channel's silence flag is set.
        if (channelSilenceRecord != null && !channelSilenceRecord.isBlocked()) {
            if (channelSilenceRecord.isSilenceActive(desiredImp)) {
                channelSilenceRecord.setTime(System.currentTimeMillis());
                channelSilenceRecord.setStatus(2);
                updateSilenceRecord(pkg, userId, channelSilenceRecord);
                reportChannelAction(pkg, userId, channelId, 2);
                return 3;
            } else if (channelSilenceRecord.matchesRecentImp(desiredImp)) {
                channelSilenceRecord.setTime(System.currentTimeMillis());
                channelSilenceRecord.setStatus(4);
                updateSilenceRecord(pkg, userId, channelSilenceRecord);
                reportChannelAction(pkg, userId, channelId, 4);
                return 4;
            } else {
                channelSilenceRecord.setTime(System.currentTimeMillis());
                channelSilenceRecord.setStatus(5);
                updateSilenceRecord(pkg, userId, channelSilenceRecord);
                boolean isSilenced = silenceStore.isChannelSilenced(pkg, userId, channelId);
                if (isSilenced) {
                    return 5;
                }
            }
        }
        return -1;
    }

    @Override
    public void updateSilenceRecord(String pkg, int userId, ChannelSilenceRecord record) {
        // This reads, merges and writes back: the record replaces the stored entry with the same
        // channel id or is appended. An empty merge result (a null record or unparsable stored
        // JSON) is saved as is and replaces the whole list.
        String existing = silenceStore.getImportanceValue(pkg, userId);
        String merged = ChannelSilenceRecordParser.mergeSilenceRecords(existing, record);
        silenceStore.saveImportance(pkg, userId, merged);
    }

    @Override
    public ChannelSilenceRecord getSilenceRecord(String pkg, int userId, String channelId) {
        String existing = silenceStore.getImportanceValue(pkg, userId);
        ChannelSilenceRecord mRecord = ChannelSilenceRecordParser.parseSilenceRecord(existing, channelId);
        return mRecord;
    }

    @Override
    public void reportChannelAction(String pkg, int userId, String channelId, int actType) {
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("ap", pkg);
        reportParams.put("userid", String.valueOf(userId));
        reportParams.put("ci", channelId);
        reportParams.put("actionType", String.valueOf(actType));

        reportEvent("00653|050", reportParams);
    }

    @Override
    public void reportSilenceEvent(String pkg, int userId, String channelId, int silType) {
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("ap", pkg);
        reportParams.put("userid", String.valueOf(userId));
        reportParams.put("ci", channelId);
        reportParams.put("silenceType", String.valueOf(silType));

        reportEvent("00650|050", reportParams);
    }

    /**
     * 上报事件
     */
    private void reportEvent(String eventName, Map<String, String> reportParams) {
        OfflineMessage eventReport = ReportMsgFactory.createEvent(eventName, reportParams, false);
        ReporterCenter.getInstance().report(eventReport);
    }
}
