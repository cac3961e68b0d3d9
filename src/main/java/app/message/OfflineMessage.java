/*
 * Represents a single report keyed by an event code, which either comes from the eventCodes table
 * by integer type or is passed in directly. Every constructor runs fillParams on the map it is
 * given. fillParams adds innerDye from the stored push message that message_id names and, when the
 * scheduler holds this code, a traceId, writing both into the caller's map. isOverReportLimit
 * compares the upload count for this code with a threshold that depends on the code. silent is
 * true only when the three-argument constructor sets it.
 */
package app.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.push.DependencyManager;
import app.stat.MsgReportFrequencyHelper;
import app.stat.OnlineMsgUtil;
import app.util2.Logger2;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineMessage extends ReportMsg {
    private String msgKey;
    private boolean silent;
    private static Set<String> noRetryKeys = new HashSet<>();

    /**
     * Maps a type to its report code. A type missing from the table gives a null code, which makes
     * both isEventSupported and isValid false.
     */
    private static final SparseArray<String> eventCodes = new SparseArray<String>();

    static {
        eventCodes.append(4, "00024|050");
        eventCodes.append(1000, "00021|050");
        eventCodes.append(1050, "00022|050");
        eventCodes.append(1060, "00023|050");
        eventCodes.append(1001, "00025|050");
        eventCodes.append(1002, "00026|050");
        eventCodes.append(1003, "00027|050");
        eventCodes.append(1004, "00028|050");
        eventCodes.append(1005, "00029|050");
        eventCodes.append(1006, "00030|050");
        eventCodes.append(1061, "00034|050");
        eventCodes.append(1062, "00047|050");

        // Codes in this set are over the report limit at 20 uploads. All other codes at 10.
        noRetryKeys.add("00022|050");
        noRetryKeys.add("00023|050");
        noRetryKeys.add("00025|050");
        noRetryKeys.add("00027|050");
        noRetryKeys.add("00034|050");
    }

    /**
     * Example: 00022|050 is in the set and gives 20, while 00024|050 is not and gives 10.
     */
    private int getThreshold() {
        if (noRetryKeys.contains(getEventCode())) {
            return 20;
        } else {
            return 10;
        }
    }

    public OfflineMessage(int type, Map<String, String> paramsMap) {
        super(type, paramsMap);
        silent = false;
        // A type absent from eventCodes leaves msgKey null, and that message then fails isValid.
        msgKey = eventCodes.get(type);
        fillParams(paramsMap);
    }

    /**
     * Unlike the type constructor, this one runs the parent's no-argument constructor and assigns
     * the map itself.
     */
    public OfflineMessage(String msgKey, Map<String, String> params) {
        this.msgKey = msgKey;
        this.params = params;
        silent = false;
        fillParams(params);
    }

    public OfflineMessage(String msgKey, Map<String, String> params, boolean silent) {
        this.msgKey = msgKey;
        this.silent = silent;
        this.params = params;
        fillParams(params);
    }

    public static boolean isEventSupported(int type) {
        return !TextUtils.isEmpty(eventCodes.get(type));
    }

    @Override
    public String getEventCode() {
        return msgKey;
    }

    /**
     * True once the upload count reaches the threshold. Example: an ordinary code with 9
     * uploads gives false, and with 10 gives true.
     */
    @Override
    public boolean isOverReportLimit(Context context) {
        return MsgReportFrequencyHelper.getInstance().getUploadCount(getEventCode(), context) >= getThreshold();
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getEventCode());
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * Unlike the online version, this ignores the type param and checks whether the scheduler
     * contains this message's code.
     */
    public boolean shouldAddTraceId(Map<String, String> params) {
        Logger2.e("OffLineMsg", "isShouldAddTraceId, mMsgKey = ", msgKey);
        return DependencyManager.getInstance().getTaskScheduler().contains(msgKey);
    }

    public void fillParams(Map<String, String> params) {
        if (params == null) {
            Logger2.warn("OffLineMsg", "params is null");
            return;
        }

        String msgId = params.get("message_id");
        Context context = PushCoreController.getInstance().getContext();
        int userId = OnlineMsgUtil.parseIntSafe(params.get("sysUserId"));
        Logger2.d("OffLineMsg", "userId=" + userId);
        // Uses the same lookup rule as the online messages: by id and user when the user id is
        // zero or above, otherwise only when exactly one message matches the id.
        if (!TextUtils.isEmpty(msgId) && context != null) {
            MessageStore store = MqttPushConnection.getInstance(context).getMessageCache();
            if(store == null) {
                return;
            }
            StoredMessage message;

            if (userId >= 0) {
                message = store.getMessage(msgId, userId);
            } else {
                Logger2.d("OffLineMsg", "not find userId, current msgId = " + msgId);
                List<StoredMessage> messages = store.getMessagesByPackage(msgId);
                if (messages.size() == 1) {
                    message = messages.get(0);
                } else {
                    message = null;
                }
            }

            if (message != null && !TextUtils.isEmpty(message.getInnerDye())) {
                params.put("innerDye", message.getInnerDye());
            }
        }

        // Runs even when no stored message was found. A missing context, store or message_id skips
        // only innerDye, except that a null store returns early before this step.
        if (TextUtils.isEmpty(params.get("traceId"))
                && shouldAddTraceId(params)) {
            String traceId = DependencyManager.getInstance().getTaskScheduler().getPath();
            if (!TextUtils.isEmpty(traceId)) {
                params.put("traceId", traceId);
            }
        }
    }
}
