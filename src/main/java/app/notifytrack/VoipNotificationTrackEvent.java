/*
 * Reports VOIP call notification events under id 00515|050 for the track codes 16 to 22.
 * parseParams reads the call type, package, call id and VOIP call type from the message map. It
 * then tries to replace sysUserId with the user of the single cached message that matches the
 * message id, and triggers side effects for two call types. fillParams then writes those fields
 * into the outgoing map.
 */
package app.notifytrack;

import android.text.TextUtils;

import app.crypto.PemServiceManager;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;

import app.util2.Logger2;
import app.util2.NumberParser;

import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import push.showrule.VOIPMsgController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VOIP通知埋点事件
 */
public class VoipNotificationTrackEvent extends BaseMessageTrackEvent {

    private String voipCallType;
    private String appPackage;
    private String callId;
    private int callType;

    public VoipNotificationTrackEvent(int eventType, Map<String, Object> messageParams) {
        super(eventType, -1, messageParams);
        Logger2.infoJoin("VOIPNotificationTrackEvent", "eventType:", eventType);
    }

    @Override
    protected boolean isMessageIdValid() {
        // Overridden to accept every message id.
        return true;
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        // callType is sent in decimal form under cType; for example, 16 is sent as "16".
        putIfNotEmpty(params, "cType", String.valueOf(this.callType));
        putIfNotEmpty(params, "ap", this.appPackage);
        putIfNotEmpty(params, "callId", this.callId);
        putIfNotEmpty(params, "voipCallType", this.voipCallType);
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> params) {
        return ReportMsgFactory.createEvent("00515|050", params, false);
    }

    @Override
    protected void parseParams(Map<String, Object> params) {
        // type must hold a decimal integer string; anything else makes Integer.parseInt throw, and
        // parsing stops before the remaining fields are read.
        this.callType = Integer.parseInt(getStringParam(params, "type"));
        this.appPackage = getStringParam(params, "ap");
        this.callId = getStringParam(params, "callId");
        this.voipCallType = getStringParam(params, "voipCallType");
        Logger2.info("VOIPNotificationTrackEvent", "mMessageId:" + this.messageId);
        // -1 means no single owner was found, and sysUserId keeps the value it already had.
        int i = resolveUserId(this.messageId);
        if (i != -1) {
            this.sysUserId = String.valueOf(i);
        }
        // Type 16 cancels the pending timeout task for this message; type 18 with a non-empty
        // package notes that package with the PEM service. Both side effects run as part of
        // parsing.
        if (this.callType == 16) {
            VOIPMsgController.removeTimeoutTask(this.messageId);
        }
        if (this.callType == 18 && !TextUtils.isEmpty(this.appPackage)) {
            PemServiceManager.getInstance().noteNoKillDefault(this.appPackage);
        }
    }

    private int resolveUserId(String str) {
        // Returns -1 for an empty id or one that parses to 0 or -1. Otherwise it looks up cached
        // messages with the message id string and returns the user id only when exactly one
        // matches: id 123 with one cached message of user 10 gives 10, while two matches give -1.
        if (!TextUtils.isEmpty(str)) {
            long j = NumberParser.parseLong(str);
            if (!(j == -1 || j == 0)) {
                List<StoredMessage> messages = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache().getMessagesByPackage(String.valueOf(this.messageId));
                if (messages.size() == 1) {
                    return messages.get(0).getUserId();
                }
                return -1;
            }
        }
        return -1;
    }
}
