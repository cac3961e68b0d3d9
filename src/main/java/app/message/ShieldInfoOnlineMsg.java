/*
 * Builds and reads a shield-status report carried as a protobuf SubscribePayload with one
 * "shield/shield" topic. initFromParams parses status, c_status, app id, package name and event
 * type from a string map, and builds the payload only when isValid holds. The JSON of selected
 * keys travels as plain ext or gzip-compressed extbyte, depending on the server config.
 * createMessages parses the payload back into one OfflineMessage keyed by the code for eventType.
 * decompressExt rewrites the stored payload so ext holds plain text. eventType is set by both
 * initFromParams and createMessages, and getEventCode reads it.
 */
package app.message;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPayload.ShieldPayload;
import com.vivo.push.core.proto.MqttPayload.SubscribePayload;
import com.vivo.push.core.proto.MqttPayload.SubscribeTopic;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.push.DependencyManager;

import app.crypto.VpushGzipUtils;

import app.stat.OnlineMsgUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

public class ShieldInfoOnlineMsg extends CommonOnlineMessage {
    /**
     * Keys whose values initFromParams copies from the param map into the ext JSON; the static
     * block fills it once, including the inherited common keys.
     */
    private static Set<String> keys = new HashSet<>();
    public int appId;
    public int cStatus;
    public int eventType;
    public String extJson;
    public String packageName;
    public int status;

    static {
        keys.add("imei");
        keys.add("phone_time");
        keys.add("dt");
        keys.add("nt");
        keys.add("fw");
        keys.add("value");
        keys.add("ci");
        keys.add("cn");
        keys.add("cmd");
        keys.add("message_id");
        keys.add("systemuiver");
        keys.add("frci");
        keys.add("c_status");
        keys.addAll(CommonOnlineMessage.commonKeys);
    }

    public ShieldInfoOnlineMsg(int i, HashMap<String, String> hashMap) {
        super(i, hashMap);
    }

    public ShieldInfoOnlineMsg()
    {
        super();
    }

    /**
     * Only event types 1, 2 and 3 have codes; any other type gives null, and createMessages then
     * returns null.
     */
    private String codeFor(int n) {
        switch (n) {

            case 3: {
                return "00191|050";
            }
            case 2: {
                return "00042|050";
            }
            case 1: {
                return "00041|050";
            }
            default: {
                return null;
            }
        }

    }

    @Override
    public String getEventCode() {
        return codeFor(this.eventType);
    }

    /**
     * Requires a positive status and either a package name or a positive app id. For example, s
     * "1" with app_id "5" and no ap is valid, while s "0" is invalid whatever the other fields
     * hold.
     */
    @Override
    public boolean isValid() {
        return this.status > 0 && (!TextUtils.isEmpty(this.packageName) || this.appId > 0);
    }

    @Override
    public List<OfflineMessage> createMessages() {
        SubscribePayload subscribePayload;
        try {
            // A parse failure is logged and handled like an empty payload, giving null.
            SubscribePayload parseFrom = SubscribePayload.parseFrom(this.payload);
            subscribePayload = parseFrom;
        } catch (Exception exception) {
            Logger2.logException("ShieldInfoOnlineMsg", exception);
            subscribePayload = null;
        }
        if (subscribePayload == null || subscribePayload.getTopicsCount() <= 0) {
            return null;
        }
        SubscribeTopic topics = subscribePayload.getTopics(0);
        if (topics == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        // client_id and sysUserId come from inherited fields, not from the parsed payload.
        hashMap.put("client_id", this.clientId);
        hashMap.put("sysUserId", String.valueOf(this.userId));
        ShieldPayload shieldEvent = topics.getShieldEvent();
        if (shieldEvent != null) {
            int appId = shieldEvent.getAppId();
            String ap = shieldEvent.getAp();
            int status = shieldEvent.getStatus();
            int cstatus = shieldEvent.getCStatus();
            // Overwrites eventType so that getEventCode below uses the parsed event's type.
            this.eventType = shieldEvent.getEventType();
            // An unset protobuf app id reads as 0 and is still reported as "0".
            if (appId >= 0) {
                hashMap.put("app_id", String.valueOf(appId));
            }
            if (!TextUtils.isEmpty(ap)) {
                hashMap.put("ap", ap);
            }
            // s and c_status are written even when zero, unlike ap, which is added only when
            // non-empty.
            hashMap.put("s", String.valueOf(status));
            hashMap.put("c_status", String.valueOf(cstatus));
            String ext = shieldEvent.getExt();
            // ext takes priority; extbyte is gunzipped only when ext is empty, and a null result
            // leaves ext unchanged.
            if (TextUtils.isEmpty(ext) && shieldEvent.getExtbyte() != null && shieldEvent.getExtbyte().size() > 0) {
                byte[] decompress = VpushGzipUtils.decompress(shieldEvent.getExtbyte().toByteArray());
                if (decompress != null) {
                    ext = new String(decompress);
                }
            }
            mergeExtJson(hashMap, ext);
            if (!TextUtils.isEmpty(getEventCode())) {
                List<OfflineMessage> arrayList = new ArrayList<>();
                arrayList.add(new OfflineMessage(getEventCode(), hashMap));
                return arrayList;
            }
        }
        return null;
    }

    /**
     * Replaces extbyte in topic 0's shield event with the decompressed text in ext. Each early
     * return, and any logged exception, leaves this.payload as it was.
     */
    @Override
    public void decompressExt() {
        try {
            SubscribePayload parseFrom = SubscribePayload.parseFrom(this.payload);
            if (parseFrom == null || parseFrom.getTopicsCount() == 0) {
                return;
            }
            SubscribeTopic topics = parseFrom.getTopics(0);
            if (topics == null) {
                return;
            }
            ShieldPayload shieldEvent = topics.getShieldEvent();
            if (shieldEvent != null && TextUtils.isEmpty(shieldEvent.getExt()) && shieldEvent.getExtbyte() != null && shieldEvent.getExtbyte().size() > 0) {
                byte[] decompress = VpushGzipUtils.decompress(shieldEvent.getExtbyte().toByteArray());
                if (decompress != null) {
                    String str = new String(decompress);
                    if (!TextUtils.isEmpty(str)) {
                        // Protobuf messages are immutable, so the payload is rebuilt from the
                        // inside out: shield event, then topic 0, then the whole payload.
                        ShieldPayload.Builder builder = shieldEvent.toBuilder();
                        SubscribeTopic.Builder builder2 = topics.toBuilder();
                        SubscribePayload.Builder builder3 = parseFrom.toBuilder();
                        builder.setExt(str);
                        builder.clearExtbyte();
                        builder2.setShieldEvent(builder.build());
                        builder3.setTopics(0, builder2.build());
                        this.payload = builder3.build().toByteArray();
                        return;
                    }
                    return;
                }
                return;
            }
        } catch (Exception exception) {
            Logger2.logException("ShieldInfoOnlineMsg", "decompressExt", exception);
        }
    }

    @Override
    public void initFromParams(Map<String, String> map) {
        // The parent runs before the null check, so it sees a null map too; on a null map this
        // method only logs and leaves its own fields unchanged.
        super.initFromParams(map);
        if (map == null) {
            Logger2.logInfo("ShieldInfoOnlineMsg", "params is null");
            return;
        }
        this.eventType = OnlineMsgUtil.parseIntSafe(map.get("type"));
        // topicType 2 marks this as a shield topic; OperationOnlineMsg uses 3.
        this.topicType = 2;
        this.packageName = map.get("ap");
        this.appId = OnlineMsgUtil.parseIntSafe(map.get("app_id"));
        // Non-numeric text in type, app_id, s, c_status or sysUserId goes through parseIntSafe
        // instead of throwing.
        this.status = OnlineMsgUtil.parseIntSafe(map.get("s"));
        this.cStatus = OnlineMsgUtil.parseIntSafe(map.get("c_status"));
        this.userId = OnlineMsgUtil.parseIntSafe(map.get("sysUserId"));
        JSONObject jSONObject = new JSONObject();
        for (String next : keys) {
            String str = map.get(next);
            // Only non-empty values are copied; a JSONException on one key is logged and the rest
            // are still added.
            if (!TextUtils.isEmpty(str)) {
                try {
                    jSONObject.put(next, str);
                } catch (JSONException e) {
                    Logger2.logException("ShieldInfoOnlineMsg", e);
                }
            }
        }
        // JSONObject renders an empty object as "{}", so extJson is never empty here.
        this.extJson = jSONObject.toString();
        // The payload is assigned only for valid input; for invalid input this method never sets
        // it.
        if (isValid()) {
            SubscribePayload.Builder newBuilder = SubscribePayload.newBuilder();
            SubscribeTopic.Builder newBuilder2 = SubscribeTopic.newBuilder();
            newBuilder2.setTopicName("shield/shield");
            newBuilder2.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
            ShieldPayload.Builder newBuilder3 = ShieldPayload.newBuilder();
            // The app id is always sent. ap falls back to the literal text "null" when there is no
            // package name, unlike OperationOnlineMsg, which sends only one of the two.
            newBuilder3.setAppId(this.appId);
            if (!TextUtils.isEmpty(this.packageName)) {
                newBuilder3.setAp(this.packageName);
            } else {
                newBuilder3.setAp("null");
            }
            newBuilder3.setStatus(this.status);
            if (!TextUtils.isEmpty(this.extJson)) {
                // The server config decides compression; if compress returns null, the plain JSON
                // is sent instead.
                if (!ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isUplinkDataCompression()) {
                    newBuilder3.setExt(this.extJson);
                } else {
                    byte[] compress = VpushGzipUtils.compress(this.extJson.getBytes());
                    if (compress != null) {
                        newBuilder3.setExtbyte(ByteString.copyFrom(compress));
                    } else {
                        newBuilder3.setExt(this.extJson);
                    }
                }
            }
            // c_status and the event type are set after ext, but builder field order does not
            // affect the encoded message.
            newBuilder3.setCStatus(this.cStatus);
            newBuilder3.setEventType(this.eventType);
            newBuilder2.setShieldEvent(newBuilder3.build());
            newBuilder2.setSysUserId(this.userId);
            newBuilder.addTopics(newBuilder2.build());
            // Each successful build takes a fresh sequence number from core settings.
            newBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
            this.payload = newBuilder.build().toByteArray();
        }
    }

    @Override
    public String toString() {
        return "ShieldInfoOnlineMsg mTopicId:" + this.topicId + ";appId:" + this.appId + ";mEventId:" + this.eventId + ";packageName:" + this.packageName + ";mStatus:" + this.status + ";mUserId=" + this.userId;
    }
}
