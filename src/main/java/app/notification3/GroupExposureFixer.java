/*
 * Recovers exposure reports for grouped notifications that would otherwise be lost when a group is
 * removed without a position exposure. onNotificationPosted filters each posted notification by
 * the fix switch, package, group key and whether the app has exposure data. Notifications that
 * pass are buffered per (package, user, group) in groupedEvents, and the first event for a group
 * arms one delayed task on the handler timer. When that task fires, handleDelayTask takes the
 * newest one or two buffered events, reports every one whose message is still in
 * AdMonitor.exposeMap, and then drops the group's buffer. The two maps are the only shared state,
 * and delayTaskIds keeps a group to one pending task.
 */
package app.notification3;

import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import app.notify.StatusBarNotificationDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ad.memory.AdMonitor;
import ad.model.AdMonitorMessage;
import ad.util.MessageIdentity;
import app.message.OfflineMessage;
import app.notifytrack.TrackEventFactory;
import app.push.DependencyManager;
import app.report.ReporterCenter;
import app.timer.TimerManager;
import app.util2.CollectionUtils;
import app.util2.DeviceFlags;
import app.util2.Logger2;

/**
 * 移除group时的曝光上报修复
 */
public class GroupExposureFixer {

    private static final String TAG = "VpushRemoveGroupWithoutPosExposureFixer";

    // 格式：Map<AppGroupIdentity, List<NotificationEventKey>>
    private final Map<AppGroupIdentity, List<NotificationEventKey>> groupedEvents = new ConcurrentHashMap<AppGroupIdentity, List<NotificationEventKey>>();
    /**
     * Guards creation of and appends to the per-group ArrayLists inside groupedEvents, which are
     * not thread-safe on their own; delayTaskIds is guarded separately by locking on the map
     * itself in setDelayTask.
     */
    private final Object lock = new Object();

    // 格式：Map<AppGroupIdentity, taskId>
    private final Map<AppGroupIdentity, Integer> delayTaskIds = new ConcurrentHashMap<AppGroupIdentity, Integer>();

    /**
     * 添加通知信息
     */
    private void addEvent(AppGroupIdentity identity, NotificationEventKey eventKey) {
        // The lookup runs before the lock, and the null check plus creation happen inside it, so a
        // new group gets a list the first time an event arrives for it.
        List<NotificationEventKey> cacheEventList = groupedEvents.get(identity);
        synchronized (lock) {
            if (cacheEventList == null) {
                cacheEventList = new ArrayList<>();
                groupedEvents.put(identity, cacheEventList);
            }
            cacheEventList.add(eventKey);
        }
    }

    /**
     * 延迟处理时，获取此group对应的数据
     */
    private List<NotificationEventKey> getRecentEvents(AppGroupIdentity identity) {
        // A null or empty buffer returns null, which handleDelayTask treats as nothing to report.
        List<NotificationEventKey> events = groupedEvents.get(identity);
        if (CollectionUtils.isEmpty(events)) return null;

        // 按postTime降序排序
        List<NotificationEventKey> tempList = new ArrayList<NotificationEventKey>(events);

        // Sorting a copy leaves the shared cached list in arrival order while other threads may
        // still append to it.
        Collections.sort(tempList, new Comparator<NotificationEventKey>() {
            @Override
            public int compare(NotificationEventKey o1, NotificationEventKey o2) {
                // Arguments are reversed for descending order: post times 100, 300 and 200 sort to
                // 300, 200, 100.
                return Long.compare(o2.getPostTime(), o1.getPostTime());
            }
        });
        // 按设备标志取最近的1条或2条
        int count = DeviceFlags.useSingleRecentEvent() ? 1 : 2;

        // When there are no more events than wanted, the whole sorted copy is returned; otherwise
        // the result is a view of the first count entries of the copy, e.g. 300 and 200 for count
        // 2.
        if (count >= tempList.size()) {
            return tempList;
        }
        // 按序选取前n个
        return tempList.subList(0, count);
    }

    /**
     * 判断此group是否已有延迟任务
     */
    private boolean hasDelayTask(AppGroupIdentity identity) {
        // Only the presence of an id matters; the stored task id itself is never read back in this
        // class.
        return delayTaskIds.get(identity) != null;
    }

    /**
     * 检查消息是否有曝光上报数据
     */
    private boolean isExposedMessage(MessageIdentity messageIdentity) {
        // Only ids that pass the numeric check reach triggerExposureReport, which converts the id
        // with Long.parseLong.
        return messageIdentity != null
                && messageIdentity.isNumericMessageId()
                && AdMonitor.exposeMap.containsKey(messageIdentity);
    }

    /**
     * 处理被延迟的任务
     */
    private void handleDelayTask(AppGroupIdentity identity) {
        // Runs on the handler timer's thread after the configured delay, with the group's task id
        // already removed by the scheduled runnable.
        Logger2.debugParts(TAG, "onDelayTaskCall for identity:", identity);
        try {
            List<NotificationEventKey> events = getRecentEvents(identity);
            if (CollectionUtils.isEmpty(events)) {
                Logger2.debugParts(TAG, "onDelayTaskCall no exposure events found for identity:", identity);
                return;
            }

            // Package and user come from the group identity, while message and notification ids
            // come from each event, so every report is tied to the same app and user.
            for (NotificationEventKey eventKey : events) {
                String packageName = identity.getPackageName();
                int userId = identity.getUserId();
                String messageId = Long.toString(eventKey.getMsgId());
                MessageIdentity messageIdentity = new MessageIdentity(messageId, userId);
                Logger2.debugParts(TAG, "onDelayTaskCall processing eventKey:", eventKey, " messageIdentity:", messageIdentity);
                // Events whose message has no entry in the exposure map are skipped, so a group
                // can produce zero, one or two reports.
                if (isExposedMessage(messageIdentity)) {
                    triggerExposureReport(messageIdentity, packageName, eventKey.getNotifyId());
                } else {
                    Logger2.debugParts(TAG, "not need to fixExpose:", messageIdentity);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "onDelayTaskCall error for identity:" + identity, e);
        } finally {
            // Clearing in finally drops the buffer even when a report throws, so the next event
            // for this group starts a fresh buffer and a new delay.
            removeEvents(identity);
        }
    }
    /**
     * 移除指定组的所有通知信息
     */
    private void removeEvents(AppGroupIdentity identity) {
        // Removes the whole list, including events that were not among the newest one or two and
        // were never reported.
        groupedEvents.remove(identity);
    }

    /**
     * 设置当前通知事件的触发任务
     */
    private void setDelayTask(final AppGroupIdentity identity) {
        // Locking on the map keeps the check and the put atomic, so concurrent posts for one group
        // arm at most one task.
        synchronized (delayTaskIds) {
            if (delayTaskIds.containsKey(identity)) return;

            // The delay comes from server config on each arming, so a config change affects only
            // groups armed afterwards.
            int delay = DependencyManager.getInstance().getServerConfig()
                    .getFixExposeReportNoPositionDelayTime();
            // The handler timer runs the task on its own thread; the id it returns is only kept to
            // mark the group as having a pending task.
            int taskId = TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    // Removing the id before handling lets a notification posted during or after
                    // handling arm a fresh task for the same group.
                    delayTaskIds.remove(identity);
                    handleDelayTask(identity);
                }
            }, delay);
            Logger2.debugParts(TAG, "setDelayTask taskId:", taskId, " set for identity:", identity);
            delayTaskIds.put(identity, taskId);
        }
    }

    /**
     * 触发修复后的曝光上报
     */
    private void triggerExposureReport(MessageIdentity messageIdentity, String packageName, int notifyId) {
        // Sends two reports for one message: a track event of type 9 and an offline event built by
        // reportFixExposeEvent, both with fix scene 3.
        Logger2.debugParts(TAG, "triggerExposureReport - pkg:", packageName,
                " messageIdentity:", messageIdentity, " notifyId:", notifyId);
        // The message id is stored as a long here but passed as a string to reportFixExposeEvent.
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("type", 9);
        extras.put("fix_scn", 3);
        extras.put("message_id", Long.parseLong(messageIdentity.getMessageId()));
        extras.put("userid", messageIdentity.getUserId());
        extras.put("ap", packageName);
        extras.put("notify_id", notifyId);
        // The request URL stays an empty string when the message has no exposure entry by the time
        // this runs.
        String expUrl = "";
        AdMonitorMessage adMessage = AdMonitor.exposeMap.get(messageIdentity);
        if(adMessage != null){
            expUrl = adMessage.getUrls();
        }
        TrackEventFactory.getInstance().reportMessageTrack(9, extras);
        reportFixExposeEvent(packageName, messageIdentity.getMessageId(), messageIdentity.getUserId(),
                expUrl, 3);
    }

    /**
     * 判断开关是否开启
     */
    public boolean isFixEnabled() {
        // The fix is on only when the server-configured switch value has flag 4 set per
        // CollectionUtils.isFlagSet; the switch is read again on every posted notification.
        int fixExposeSwitch = DependencyManager.getInstance().getServerConfig().getFixExposeSwitch();
         return CollectionUtils.isFlagSet(fixExposeSwitch,
                 4);
    }

    /**
     * 当有新的通知事件时进行处理
     */
    public void onNotificationPosted(StatusBarNotification sbn, long msgId, int deviceId) {
        // deviceId is logged and used as the user id in every identity built below.
        if(sbn == null){
            Logger2.debug(TAG, "sbn is null");
            return;
        }
        Logger2.debugParts(TAG,"msgId:",msgId," userId:",deviceId, " sbn:",sbn.toString());
        // When the switch is off nothing is buffered or scheduled.
        if (!isFixEnabled()) return;

        String pkg = sbn.getPackageName();
        String group = StatusBarNotificationDelegate.getInstance().getGroupKey(sbn);
        // Notifications without a package or group key are ignored, so only grouped notifications
        // are tracked.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(group)) return;

        // Skips apps with no exposure data for this user, so their notifications are never
        // buffered.
        if (!AdMonitor.isExposed(pkg, deviceId)) {
            Logger2.debugParts(TAG, "this app not exposeUrl data ", pkg);
            return;
        }
        int notifyId = sbn.getId();
        long postTime = sbn.getPostTime();

        // Equal package, user and group key map to the same buffer and pending task, so all
        // notifications of one group share a single delayed check.
        AppGroupIdentity identity = new AppGroupIdentity(pkg, deviceId, group);
        addEvent(identity, new NotificationEventKey(notifyId, postTime, msgId));

        // hasDelayTask is a quick unlocked check; setDelayTask repeats it under its own lock
        // before arming.
        if (!hasDelayTask(identity)) {
            setDelayTask(identity);
        }
    }

    /**
     * Builds an offline event whose values are all strings and sends it through the reporter
     * center; triggerExposureReport calls it with fix scene 3.
     */
    public void reportFixExposeEvent(String packageName, String msgId, int deviceId, String expUrl, int fixSceneType) {
        Logger2.infoParts(TAG, " reportFixExposeEvent pkg= ", packageName, " msgId= ", msgId, " userId= ",
                deviceId, " requestUrl= ", expUrl, " fixScn= ", fixSceneType);

        Map<String, String> params = new HashMap<String, String>();
        params.put("ap", packageName);
        params.put("message_id", msgId);
        params.put("userid", String.valueOf(deviceId));
        params.put("request_url", expUrl);
        params.put("fix_scn", String.valueOf(fixSceneType));
        
        // The event id string is passed through unchanged to OfflineMessage.
        OfflineMessage createEvent = new OfflineMessage("00740|050", params);
        ReporterCenter.getInstance().report(createEvent);
    }

    /**
     * 包信息（App Group group）的唯一标识
     */
    public static class AppGroupIdentity {
        /**
         * Key for both maps; all three fields are fixed at construction, so a key's hash never
         * changes while it is stored.
         */
        private final String mPackageName;
        private final int mUserId;
        private final String mGroupKey;

        public AppGroupIdentity(String packageName, int userId, String groupKey) {
            this.mPackageName = packageName;
            this.mUserId = userId;
            this.mGroupKey = groupKey;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getUserId() {
            return mUserId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AppGroupIdentity that = (AppGroupIdentity) o;
            // Package name and group key compare null-safely, so two identities with null keys and
            // the same user are equal.
            return mUserId == that.mUserId
                    && (mPackageName != null ? mPackageName.equals(that.mPackageName) : that.mPackageName == null)
                    && (mGroupKey != null ? mGroupKey.equals(that.mGroupKey) : that.mGroupKey == null);
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier combination of the same three fields that equals
            // compares, with null strings counted as 0.
            int result = mPackageName != null ? mPackageName.hashCode() : 0;
            result = 31 * result + mUserId;
            result = 31 * result + (mGroupKey != null ? mGroupKey.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AppGroupIdentity{" +
                    "mPackageName='" + mPackageName + '\'' +
                    ", mUserId=" + mUserId +
                    ", mGroupKey='" + mGroupKey + '\'' +
                    '}';
        }
    }
    
    /**
     * 通知事件的唯一标识
     */
    public static class NotificationEventKey {
        /**
         * Holds only what the delayed report needs: the notification id, the post time used for
         * ordering, and the message id.
         */
        private final int notifyId;
        private final long postTime;
        private final long msgId;

        public NotificationEventKey(int notifyId, long postTime, long msgId) {
            this.notifyId = notifyId;
            this.postTime = postTime;
            this.msgId = msgId;
        }

        public long getMsgId() {
            return msgId;
        }

        public int getNotifyId() {
            return notifyId;
        }

        public long getPostTime() {
            return postTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NotificationEventKey that = (NotificationEventKey) o;
            // Two posts of the same notification are distinct keys unless their post times also
            // match, so reposts are buffered separately.
            return notifyId == that.notifyId && postTime == that.postTime && msgId == that.msgId;
        }

        @Override
        public int hashCode() {
            int result = notifyId;
            // The long fields are cast to int, keeping only their low 32 bits for the hash.
            result = 31 * result + (int) postTime;
            result = 31 * result + (int) msgId;
            return result;
        }

        @Override
        public String toString() {
            return "NotificationEventKey{" +
                    "mNotifyId=" + notifyId +
                    ", mPostTime=" + postTime +
                    ", mMsgId=" + msgId +
                    '}';
        }
    }
}
