/*
 * Tracks a notification exposure. The base constructor parses the common fields and the exposure
 * keys. Once the message id passes its check, report sends a client message with the fields
 * fillParams adds, and fillParams also registers the message identity with the push connection.
 * onReported then informs AdMonitor and, on the common thread pool, each registered notify-event
 * listener, resolving negative user ids from the message cache.
 */
package app.notifytrack;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import app.util2.NumberParser;
import app.util2.ThreadPools;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.callback.NotifyEventListener;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import ad.memory.AdMonitor;
import ad.util.MessageIdentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationExposeTrackEvent extends BaseMessageTrackEvent {
    protected String scene;
    protected String inLoc;
    protected String defaultExpandStatus;
    protected String ig;
    protected String expandStatus;
    protected String totalNum;
    protected String sd;
    protected String notifyId;
    protected String generateEndTime;
    protected String isSmart;
    protected String ap;
    protected String trigger;
    protected String fixScn;
    protected String isObmeRix;

    public NotificationExposeTrackEvent(Map<String, Object> params) {
        // Ids 9 and 13 reach the base, which only logs them.
        super(9, 13, params);
    }

    private int resolveUserId(long msgId, int userId) {
        // Negative ids take the single stored message's user id when the cache lookup finds
        // exactly one, otherwise the current user; non-negative ids pass through, e.g. 0 stays 0.
        if(userId < 0) {
            List<MessageStore.StoredMessage> storedMessages = MqttPushConnection.getInstance(
                    PushCoreController.getInstance().getContext())
                    .getMessageCache().getMessagesByPackage(String.valueOf(msgId));
            if(storedMessages.size() == 1) {
                return storedMessages.get(0).getUserId();
            }else {
                return PushInterfaceManager.getInstance().getMyUserId();
            }
        }
        return userId;
    }

    @Override
    protected void fillParams(Map<String, String> result) {
        // The input key "scene" is reported under "scn".
        putIfNotEmpty(result, "scn", scene);
        putIfNotEmpty(result, "in_loc", inLoc);
        putIfNotEmpty(result, "default_expandstatus", defaultExpandStatus);
        putIfNotEmpty(result, "ig", ig);
        putIfNotEmpty(result, "expand_status", expandStatus);
        putIfNotEmpty(result, "total_num", totalNum);
        putIfNotEmpty(result, "sd", sd);
        putIfNotEmpty(result, "notify_id", notifyId);
        putIfNotEmpty(result, "generate_end_time", generateEndTime);
        // is_smart is sent only when it is neither empty nor "-1".
        if (isValid(isSmart)) {
            putIfNotEmpty(result, "is_smart", isSmart);
        }
        putIfNotEmpty(result, "ap", ap);
        putIfNotEmpty(result, "trigger", trigger);
        putIfNotEmpty(result, "is_silent_inquiry", isObmeRix);
        putIfNotEmpty(result, "fix_scn", fixScn);
        // fillParams runs only after getCheckResult passed, so the stored message is marked exposed
        // only for events that are reported. An unparsable sysUserId falls back to this process's user
        // id.
        int userId = NumberParser.parseIntOr(sysUserId, PushInterfaceManager.getInstance().getMyUserId());
        DependencyManager.getInstance().getChannelManager().getPushConnection().putMessage(new MessageIdentity(String.valueOf(messageId), userId));
    }

    @Override
    protected void onReported(Map<String, String> variantMap) {
        super.onReported(variantMap);

        int userId = NumberParser.parseIntOr(sysUserId, PushInterfaceManager.getInstance().getMyUserId());
        // The cast holds because the map came from buildParams as a HashMap; an unparsable
        // sysUserId falls back to the current user.
        AdMonitor.getInstance().reportExpose(messageId, userId, ap, (HashMap<String, String>) variantMap);

        // Listeners are notified off the calling thread, after the ad report, with the same map
        // instance.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                List<NotifyEventListener> listeners = ListenerRegistry.getInstance().getNotifyEventCache().getItems();
                // A null or empty listener list means nothing to notify; null entries are skipped.
                if(listeners != null && listeners.size() > 0) {
                    for(NotifyEventListener listener : listeners) {
                        if(listener != null) {
                            // messageId already parsed as a long in getCheckResult, so
                            // Long.parseLong succeeds; sysUserId is parsed here without a
                            // fallback, and the id is resolved again for every listener.
                            int userId = Integer.parseInt(sysUserId);
                            long msgId = Long.parseLong(messageId);
                            userId = resolveUserId(msgId, userId);
                            listener.onNotifyExposedEvent(new MessageIdentity(String.valueOf(msgId), userId), variantMap);
                        }
                    }
                }
            }
        });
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
        scene = getStringParam(params, "scene");
        inLoc = getStringParam(params, "in_loc");
        defaultExpandStatus = getStringParam(params, "default_expandstatus");
        ig = getStringParam(params, "ig");
        expandStatus = getStringParam(params, "expand_status");
        totalNum = getStringParam(params, "total_num");
        sd = getStringParam(params, "sd");
        notifyId = getStringParam(params, "notify_id");
        generateEndTime = getStringParam(params, "generate_end_time");
        isSmart = getStringParam(params, "is_smart");
        ap = getStringParam(params, "ap");
        trigger = getStringParam(params, "trigger");
        isObmeRix = getStringParam(params, "is_silent_inquiry");
        fixScn = getStringParam(params, "fix_scn");
    }
}
