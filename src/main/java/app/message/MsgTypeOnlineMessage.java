/*
 * Builds and unpacks message-event reports. When the object is created from a parameter map,
 * initFromParams copies the keys listed in jsonKeys into a JSON string. It then packs that string,
 * together with the event id, type, app id, context and user, into a subscribe payload with a
 * single topic named after the message id. The JSON is compressed when the server config asks for
 * uplink compression and compression succeeds. createMessages reverses the process: it parses the
 * payload, takes the first topic's event, expands the ext JSON back into a map and wraps it in one
 * OfflineMessage under the code from codeForType. decompressExt rewrites the payload so that the
 * ext travels as plain text.
 */
package app.message;

import android.text.TextUtils;

import app.crypto.VpushGzipUtils;
import app.push.DependencyManager;
import app.stat.OnlineMsgUtil;
import app.util2.Logger2;

import com.google.protobuf.ByteString;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgTypeOnlineMessage extends CommonOnlineMessage {
    /**
     * Set from the type param during the build, and set again from the parsed payload in
     * createMessages. getEventCode maps it through codeForType.
     */
    public int eventType;
    public String originalMessageId;
    public String extJson;
    private boolean isOriginalMessage;
    /**
     * Keys copied from params into the ext JSON. Every commonKeys entry is added at the end of the
     * static block, so enrichment keys from the parent are included.
     */
    private static Set<String> jsonKeys = new HashSet<>();
    /**
     * Codes in this set produce OfflineMessages created with silent set to true.
     */
    private static Set<String> specialMsgKeys = new HashSet<>();

    static {
        jsonKeys.add("dt");
        jsonKeys.add("imei");
        jsonKeys.add("phone_time");
        jsonKeys.add("app_id");
        jsonKeys.add("source");
        jsonKeys.add("stype");
        jsonKeys.add("iv");
        jsonKeys.add("ap");
        jsonKeys.add("dtp");
        jsonKeys.add("s");
        jsonKeys.add("dtm");
        jsonKeys.add("nt");
        jsonKeys.add("sd");
        jsonKeys.add("ing");
        jsonKeys.add("ig");
        jsonKeys.add("scn");
        jsonKeys.add("gn");
        jsonKeys.add("ct");
        jsonKeys.add("cr");
        jsonKeys.add("dur");
        jsonKeys.add("srt");
        jsonKeys.add("se");
        jsonKeys.add("is_expose");
        jsonKeys.add("sys_is_exposed");
        jsonKeys.add("fmstnsi");
        jsonKeys.add("in_loc");
        jsonKeys.add("is_smart");
        jsonKeys.add("total_num");
        jsonKeys.add("clear_type");
        jsonKeys.add("is_second_inquiry");
        jsonKeys.add("click_source");
        jsonKeys.add("btn_name");
        jsonKeys.add("cover_msg_id");
        jsonKeys.add("ci");
        jsonKeys.add("cn");
        jsonKeys.add("is_channel");
        jsonKeys.add("notify_id");
        jsonKeys.add("value");
        jsonKeys.add("generate_end_time");
        jsonKeys.add("innerDye");
        jsonKeys.add("is_originalmessage");
        jsonKeys.add("originalmessage_template");
        jsonKeys.add("originalmessage_type");
        jsonKeys.add("is_archive");
        jsonKeys.add("archive_duration");
        jsonKeys.add("originalmessage_operation");
        jsonKeys.add("app");
        jsonKeys.add("isNotificationClose");
        jsonKeys.add("isSubReverseSuccess");
        jsonKeys.add("aUT");
        jsonKeys.add("iconReplace");
        jsonKeys.add("extension_ret");
        jsonKeys.add("replace_ret");
        jsonKeys.add("msg_code");
        jsonKeys.add("privateMsgStatus");
        jsonKeys.add("styleChangeType");
        jsonKeys.add("turnNormalReason");
        jsonKeys.add("notifyRight");
        jsonKeys.add("noClearTime");
        jsonKeys.add("isInNoClearTime");
        jsonKeys.add("shp");
        jsonKeys.add("smv");
        jsonKeys.add("strategy");
        jsonKeys.add("cost");
        jsonKeys.add("fix_scn");
        jsonKeys.add("recycle_result");
        jsonKeys.add("recycle_reason");
        jsonKeys.add("recycle_notify_id");
        jsonKeys.add("recycle_effective_time");
        jsonKeys.add("recycle_frequency");
        jsonKeys.add("recycle_filter_type");
        jsonKeys.add("recycle_msg_id");
        jsonKeys.add("recycle_appid");
        jsonKeys.add("recycle_pkg");
        jsonKeys.addAll(commonKeys);

        specialMsgKeys.add("00017|050");
    }

    /**
     * Returns null for types with no case, such as 0, 12, 13 or 14. Type 1 has two codes and picks
     * one depending on isOriginalMessage.
     */
    private String codeForType(int eventType) {
        String msgKey = null;
        switch (eventType) {
            case 1:
                if (isOriginalMessage) {
                    msgKey = "00279|050";
                } else {
                    msgKey = "00015|050";
                }
                break;
            case 2:
                msgKey = "00016|050";
                break;
            case 3:
            	msgKey = "00017|050";
            	break;
            case 4:
                msgKey = "00018|050";
                break;
            case 5:
                msgKey = "00019|050";
                break;
            case 6:
                msgKey = "00020|050";
                break;
            case 7:
                msgKey = "00035|050";
                break;
            case 9:
                msgKey = "00037|050";
                break;
            case 8:
                msgKey = "00043|050";
                break;
            case 10:
                msgKey = "00045|050";
                break;
            case 11:
                msgKey = "00048|050";
                break;
            case 15:
                msgKey = "00528|050";
            default:
                break;
        }
        return msgKey;
    }

    public MsgTypeOnlineMessage(HashMap<String, String> defaultParams) {
        super(0, defaultParams);
    }

    /**
     * The first argument is passed to the parent as its type.
     */
    public MsgTypeOnlineMessage(int battery, HashMap<String, String> defaultParams) {
        super(battery, defaultParams);
    }

    public MsgTypeOnlineMessage() {
        super();
    }

    @Override
    public String getEventCode() {
        return codeForType(eventType);
    }

    @Override
    public boolean isValid() {
        // Needs both a message id and a built payload. A map without message_id leaves topicId
        // null, so the message fails this check.
        return !TextUtils.isEmpty(topicId) && payload != null;
    }

    /**
     * Returns null when the payload has no topics, when the event type maps to no code, or when
     * parsing throws. Otherwise it returns a list with exactly one message.
     */
    @Override
    public List<OfflineMessage> createMessages() {
        try {
            MqttPayload.SubscribePayload subPayload = MqttPayload.SubscribePayload.parseFrom(payload);
            if (subPayload == null || subPayload.getTopicsCount() <= 0) {
                return null;
            }
            MqttPayload.SubscribeTopic topic = subPayload.getTopics(0);
            if (topic == null) {
                return null;
            }
            HashMap<String, String> params = new HashMap<>();
            // These base entries are written first, so ext keys with the same name overwrite them.
            // For example, a client_id inside the ext JSON replaces the field value.
            params.put("message_id", topicId);
            params.put("sysUserId", String.valueOf(userId));
            params.put("client_id", clientId);
            params.put("event_id", String.valueOf(eventId));
            MqttPayload.MsgEventPayload msgEventPayload = topic.getMsgEvent();
            if (msgEventPayload != null) {
                // Overwrites the eventType set at build time, so getEventCode below reflects the
                // payload rather than the object's earlier state.
                eventType = msgEventPayload.getEventType();
                String ext = msgEventPayload.getExt();
                // fall back to the compressed ext bytes when the plain ext is missing
                if (TextUtils.isEmpty(ext) && msgEventPayload.getExtbyte() != null
                            && msgEventPayload.getExtbyte().size() > 0 &&
                            VpushGzipUtils.decompress(msgEventPayload.getExtbyte().toByteArray()) != null) {
                    ext = new String(VpushGzipUtils.decompress(msgEventPayload.getExtbyte().toByteArray()));
                }
                mergeExtJson(params, ext);
            }
            // A null code from codeForType skips the list and falls through to return null.
            if (!TextUtils.isEmpty(getEventCode())) {
                List<OfflineMessage> msgs = new ArrayList<>();
                if (specialMsgKeys.contains(getEventCode())) {
                    OfflineMessage onlineMessage = new OfflineMessage(getEventCode(), params, true);
                    msgs.add(onlineMessage);
                } else {
                    OfflineMessage onlineMessage = new OfflineMessage(getEventCode(), params);
                    msgs.add(onlineMessage);
                }
                return msgs;
            }
        } catch (Exception e) {
            Logger2.printException("MsgTypeOnlineMsg", e);
        }
        return null;
    }

    /**
     * Acts only when ext is empty and extbyte decompresses to non-empty text. In that case it
     * moves the text into ext, clears extbyte and re-serializes the whole payload with topic 0
     * replaced. The builders carry every other field over unchanged.
     */
    @Override
    public void decompressExt() {
        try {
            MqttPayload.SubscribePayload subPayload = MqttPayload.SubscribePayload.parseFrom(payload);
            if (subPayload == null || subPayload.getTopicsCount() == 0) {
                return;
            }
            MqttPayload.SubscribeTopic topic = subPayload.getTopics(0);
            if (topic == null) {
                return;
            }
            MqttPayload.MsgEventPayload msgEventPayload = topic.getMsgEvent();
            if (msgEventPayload != null && TextUtils.isEmpty(msgEventPayload.getExt())) {
                if (msgEventPayload.getExtbyte() != null
                        && msgEventPayload.getExtbyte().size() > 0
                        && VpushGzipUtils.decompress(msgEventPayload.getExtbyte().toByteArray()) != null) {
                    String ext = new String(VpushGzipUtils.decompress(msgEventPayload.getExtbyte().toByteArray()));
                    if (!TextUtils.isEmpty(ext)) {
                        MqttPayload.MsgEventPayload.Builder mMsgBuilder = msgEventPayload.toBuilder();
                        MqttPayload.SubscribeTopic.Builder mSubBuilder = topic.toBuilder();
                        MqttPayload.SubscribePayload.Builder mPayBuilder = subPayload.toBuilder();
                        mMsgBuilder.setExt(ext);
                        mMsgBuilder.clearExtbyte();
                        mSubBuilder.setMsgEvent(mMsgBuilder.build());
                        mPayBuilder.setTopics(0, mSubBuilder.build());
                        payload = mPayBuilder.build().toByteArray();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("MsgTypeOnlineMsg", "decompressExt", e);
        }
    }

    /**
     * The parent enrichment runs first, so keys it adds, such as dye, regid or app_shield, are
     * already in params when the jsonKeys are copied below.
     */
    @Override
    public void initFromParams(Map<String, String> params) {
        super.initFromParams(params);
        if (params == null) {
            return;
        }
        topicType = 1;
        // The message id serves as both topicId and originalMessageId. Both stay null when the map
        // has no message_id.
        topicId = originalMessageId = params.get("message_id");
        eventType = OnlineMsgUtil.parseIntSafe(params.get("type"));
        // Parsed again here after the parent has run, so it picks up the sysUserId the parent may
        // have rewritten from the stored message.
        userId = OnlineMsgUtil.parseIntSafe(params.get("sysUserId"));
        isOriginalMessage = OnlineMsgUtil.parseBooleanSafe(params.get("is_originalmessage"));
        int appId = OnlineMsgUtil.parseIntSafe(params.get("app_id"));

        JSONObject json = new JSONObject();
        // Only non-empty values are copied. Missing keys and keys with empty strings are left out,
        // so a map with none of these keys gives the text {}.
        for (String key : jsonKeys) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    Logger2.printException("MsgTypeOnlineMsg", e);
                }
            }
        }
        extJson = json.toString();

        MqttPayload.SubscribePayload.Builder subPayload = MqttPayload.SubscribePayload.newBuilder();
        MqttPayload.SubscribeTopic.Builder subTopic = MqttPayload.SubscribeTopic.newBuilder();
        subTopic.setTopicName("msg_evt/" + topicId);
        subTopic.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());

        MqttPayload.MsgEventPayload.Builder msgEventPayload = MqttPayload.MsgEventPayload.newBuilder();
        // The base step normally sets eventId already. This only replaces a value of zero or less.
        if (eventId <= 0) {
            eventId = OnlineMsgUtil.nextEventId();
        }
        msgEventPayload.setAppId(appId);
        msgEventPayload.setEventId(eventId);
        msgEventPayload.setEventType(eventType);
        if (!TextUtils.isEmpty(extJson)) {
            // When compression is on but compress returns null, the plain JSON goes into ext
            // instead.
            if (ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isUplinkDataCompression()) {
                byte[] exbyte = VpushGzipUtils.compress(extJson.getBytes());
                if (exbyte != null) {
                    msgEventPayload.setExtbyte(ByteString.copyFrom(exbyte));
                } else {
                    msgEventPayload.setExt(extJson);
                }
            } else {
                msgEventPayload.setExt(extJson);
            }
        }
        if (!TextUtils.isEmpty(this.context)) {
            msgEventPayload.setContext(this.context);
        }
        msgEventPayload.setInnerContextSwitch(this.innerContextSwitch);
        subTopic.setMsgEvent(msgEventPayload.build());
        subTopic.setSysUserId(userId);
        subPayload.addTopics(subTopic.build());
        // Each build takes the next sequence number from core settings, so two builds of the same
        // message carry different numbers.
        subPayload.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        payload = subPayload.build().toByteArray();
    }

    @Override
    public String toString() {
        return "MsgTypeOnlineMsg mTopicId:" + topicId + ";mEventId:" + eventId + ";mUserId:" + userId + ";mEventType:" + eventType;
    }
}
