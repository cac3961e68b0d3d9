/*
 * Tracks a click on a notification. Construction parses the map, may dispatch a scene signal for
 * the cached message, clears the message in DispatchManager, forwards the raw params to
 * FixExposeManager and records the click for behaviour features. After the base report sends the
 * client message, onReported resolves the user id, informs the notify manager and click monitor
 * when a package and click type are present, may undo the shown notification on a worker thread,
 * and passes the map, extended with device info, to AdMonitor. User ids below zero are resolved
 * from the message cache or fall back to this process's user.
 */
package app.notifytrack;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;
import app.util2.NumberParser;
import app.util2.ThreadPools;
import app.push.DependencyManager;
import app.notification3.FixExposeManager;
import app.behavior.UserBehaviorFeatureCollector;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import dispatch.DispatchManager;
import push.noticeclick.NoticeClickMonitor;
import push.scene.SceneSignalManager;
import sysnotify.NotifyCallbackManager;
import ad.memory.AdMonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationClickTrackEvent extends BaseMessageTrackEvent {
    private static final String TAG = "VpushNotificationClickTrackEvent";
    protected String appPackage2;
    protected String expandStatus;
    protected String state;
    protected String defaultExpandStatus;
    protected String notifyId;
    protected String sd;
    protected String scene;
    protected String ig;
    protected String inLoc;
    protected String clickType;
    protected String btnName;
    protected String clickSource;

    public NotificationClickTrackEvent(Map<String, Object> params) {
        // Passes ids 8 and 12 to the base; onTrackEventHappen already ran inside the base
        // constructor, so the scene signal is dispatched before these calls.
        super(8, 12, params);
        DispatchManager.getInstance().clearMessage(messageId, NumberParser.parseInt(sysUserId));
        FixExposeManager.getInstance().onNotificationClicked(params);
        UserBehaviorFeatureCollector.recordVpushClickEvent();
    }

    private void undoNotification(final long messageId, final int userId, final int notifyId, final String pkg) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                int myUserId = PushInterfaceManager.getInstance().getMyUserId();
                Logger2.log(TAG, "Action click and cancel message , message id: " + messageId,
                        " notifyId ", notifyId, " userId ", userId, " pkg= ", pkg, " myUserId= ", myUserId);

                // A user other than the current one and other than 999 gets the overload that also
                // names the notify id and package; otherwise only message and user are passed.
                // Both listeners only log a null result, a success (code 0), or the failure code
                // and description.
                if (myUserId != userId && userId != 999) {
                    PushInterfaceManager.getInstance().undoMessage(messageId, userId,
                            notifyId, pkg, new IPushInterface.HandleResultListener() {
                                @Override
                                public void onHandleResult(IPushInterface.SendFakeMessageResult result) {
                                    if (result == null) {
                                        Logger2.debug(TAG, "push engine control error, result is null");
                                        return;
                                    }
                                    if (result.getCode() == 0) {
                                        Logger2.log(TAG, "Action click and cancel message , message id: "
                                                + messageId, " notifyId ", notifyId);
                                    } else {
                                        Logger2.warn(TAG, "Action click , cancel fake message " + messageId + " failed, code = " + result.getCode() +
                                                " notifyId= " + notifyId + ", desc = " + result.getDescription());
                                    }
                                }
                            });
                } else {
                    PushInterfaceManager.getInstance().undoMessage(messageId, userId, new IPushInterface.HandleResultListener() {
                        @Override
                        public void onHandleResult(IPushInterface.SendFakeMessageResult result) {
                            if (result == null) {
                                Logger2.debug(TAG, "push engine control error, result is null");
                                return;
                            }
                            if (result.getCode() == 0) {
                                Logger2.log(TAG, "Action click and cancel message , message id: " + messageId
                                        , " notifyId ", notifyId);
                            } else {
                                Logger2.warn(TAG, "Action click , cancel fake message " + messageId
                                        + " failed, code = " + result.getCode()
                                        + " notifyId= " + notifyId + ", desc = " + result.getDescription());
                            }
                        }
                    });
                }
            }
        });
    }


    private int resolveUserId(long msgId, int userId) {
        // Only negative ids are resolved: if the cache lookup keyed by the message id text yields
        // exactly one stored message its user id is used, while zero or several matches fall back
        // to the current user. E.g. -1 with one stored message for user 10 returns 10, and 5 is
        // returned unchanged.
        if (userId < 0) {
            List<MessageStore.StoredMessage> storedMessages = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext())
                    .getMessageCache().getMessagesByPackage(String.valueOf(msgId));
            if (storedMessages.size() == 1) {
                return storedMessages.get(0).getUserId();
            } else {
                return PushInterfaceManager.getInstance().getMyUserId();
            }
        }
        return userId;
    }

    private int getUserIdFromParams(String sysUserIdValue, String messageIdValue) {
        int tmpUserId = NumberParser.parseInt(sysUserIdValue);
        long tmpMessageId = NumberParser.parseLong(messageIdValue);
        return resolveUserId(tmpMessageId, tmpUserId);
    }

    private boolean hasClickSource() {
        return !TextUtils.isEmpty(clickSource);
    }

    /**
     * 添加设备信息到map中
     */
    private void addDeviceInfo(HashMap<String, String> variantMap) {
        variantMap.put("rom_ver", NotifyCallbackManager.getInstance().getCallbackStore().getStatus().getSystemRomVersion());
        variantMap.put("pd_version", Build.VERSION.RELEASE);
        // sys_is_exposed is "true" when the callback store's exposure status is nonzero; rom_ver
        // here overwrites the common rom_ver value.
        variantMap.put("sys_is_exposed", String.valueOf(NotifyCallbackManager.getInstance().getCallbackStore().getStatus().getExposureStatus() != 0));
    }

    @Override
    protected void fillParams(Map<String, String> map) {
        // An empty package is skipped here; onReported later puts "ap" back for the ad monitor.
        putIfNotEmpty(map, "ap", appPackage2);
        putIfNotEmpty(map, "expand_status", expandStatus);
        putIfNotEmpty(map, "s", state);
        putIfNotEmpty(map, "default_expandstatus", defaultExpandStatus);
        putIfNotEmpty(map, "notify_id", notifyId);
        putIfNotEmpty(map, "sd", sd);
        putIfNotEmpty(map, "scn", scene);
        putIfNotEmpty(map, "ig", ig);
        putIfNotEmpty(map, "in_loc", inLoc);
        putIfNotEmpty(map, "ct", clickType);
        putIfNotEmpty(map, "btn_name", btnName);
        putIfNotEmpty(map, "click_source", clickSource);
    }

    @Override
    protected void onReported(Map<String, String> map) {
        super.onReported(map);

        // getUserIdFromParams already resolves once; msgId is parsed again with -1 as default, and
        // the second resolveUserId call changes the result only if the first produced a negative
        // id.
        int userId = getUserIdFromParams(sysUserId, messageId);
        long msgId = NumberParser.parseLongOr(messageId, -1);
        userId = resolveUserId(msgId, userId);

        if (!TextUtils.isEmpty(appPackage2)) {
            // When clickType is empty, the current time in milliseconds is sent in its place.
            DependencyManager.getInstance().getNotifyManager().onMsgClick(msgId, userId, TextUtils.isEmpty(clickType) ? String.valueOf(System.currentTimeMillis()) : clickType, appPackage2);
        }

        if (!TextUtils.isEmpty(clickType) && !TextUtils.isEmpty(appPackage2)) {
            NoticeClickMonitor.getInstance().onNoticeClick(msgId,userId, clickType, appPackage2);
        }

        // Undoing the notification needs both engine support for button-click reporting and a
        // non-empty click_source; an empty or unparsable notify_id becomes 0.
        if (PushInterfaceManager.getInstance().isSupportReportButtonClick() && hasClickSource()) {
            int notifyIdValue = 0;
            if (!TextUtils.isEmpty(notifyId)) {
                notifyIdValue = NumberParser.parseIntOr(notifyId, 0);
            }
            undoNotification(msgId, userId, notifyIdValue, appPackage2);
        }
        // fillParams drops an empty package, so this puts "ap" back, possibly as "", before the ad
        // monitor reads the map.
        if (!map.containsKey("ap")) {
            map.put("ap", appPackage2);
        }
        // These additions change the same map instance that was built for the report, after
        // ReporterCenter has received the message.
        HashMap<String, String> resultMap = HashMap.class.cast(map);
        addDeviceInfo(resultMap);
        AdMonitor.getInstance().reportClick(messageId, userId, resultMap);
        Logger2.debug(TAG, "mMessageId2=" + messageId);
    }

    @Override
    protected boolean hasTypeField() {
        // false keeps the common "type" entry in the report.
        return false;
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> variantMap) {
        return ReportMsgFactory.createClientMsg(variantMap);
    }


    @Override
    protected void parseParams(Map<String, Object> params) {
        appPackage2 = getStringParam(params, "ap");
        expandStatus = getStringParam(params, "expand_status");
        state = getStringParam(params, "s");
        defaultExpandStatus = getStringParam(params, "default_expandstatus");
        notifyId = getStringParam(params, "notify_id");
        sd = getStringParam(params, "sd");
        // The input key "scene" is sent under "scn" by fillParams; the other keys keep their
        // names.
        scene = getStringParam(params, "scene");
        ig = getStringParam(params, "ig");
        inLoc = getStringParam(params, "in_loc");
        clickType = getStringParam(params, "ct");
        btnName = getStringParam(params, "btn_name");
        clickSource = getStringParam(params, "click_source");
    }

    @Override
    protected void onTrackEventHappen() {
        super.onTrackEventHappen();
        // This runs inside the base constructor right after parsing, so appPackage2, messageId and
        // sysUserId are already set.
        MessageStore messageCache = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache();
        if (messageCache != null) {
            long currentMessageId = NumberParser.parseLong(messageId);
            int sysUserIdInt = NumberParser.parseInt(sysUserId);
            int resolvedUserId = resolveUserId(currentMessageId, sysUserIdInt);
            MessageStore.StoredMessage storedMessage = messageCache.getMessage(messageId, resolvedUserId);
            if (storedMessage != null) {
                // The scene argument is 2 for a transparent stored message and 1 otherwise; a
                // message missing from the cache dispatches nothing.
                SceneSignalManager.getInstance().dispatchScene103(
                        appPackage2,
                        storedMessage.isTransparent() ? 2 : 1);
            }
        }
    }
}
