/*
 * Builds and reads an operation-event report carried as a protobuf SubscribePayload.
 * initFromParams turns a string map into a payload with one "opt/opt" topic. That topic's
 * OperationPayload holds the event type, either the package name or the app id, and a JSON text of
 * selected keys, gzip-compressed into extbyte when the server config asks for uplink compression.
 * createMessages parses the stored payload back, decompresses extbyte when ext is empty, and wraps
 * the fields in one OfflineMessage under the code mapped from eventType. decompressExt rewrites
 * the stored payload so ext holds plain text. eventType is shared state: initFromParams and
 * createMessages both set it, and getEventCode reads it.
 */
package app.message;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPayload.OperationPayload;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

public class OperationOnlineMsg extends CommonOnlineMessage {
    /**
     * Keys whose values initFromParams copies from the param map into the ext JSON; the static
     * block fills it once, including the inherited common keys.
     */
    private static Set<String> reportKeys = new HashSet<>();
    public int appId;
    public int eventType;
    public String extJson;
    public String packageName;

    static {
        // memo imei,phone_time,nt,num,ap,iv,gn,ct,dur,cr,scn,fz,csv,core_ver,occa
        reportKeys.add("imei");
        reportKeys.add("phone_time");
        reportKeys.add("nt");
        reportKeys.add("num");
        reportKeys.add("ap");
        reportKeys.add("iv");
        reportKeys.add("gn");
        reportKeys.add("ct");
        reportKeys.add("dur");
        reportKeys.add("cr");
        reportKeys.add("scn");
        reportKeys.add("fz");
        reportKeys.add("csv");
        reportKeys.add("core_ver");
        reportKeys.add("occa");
        reportKeys.addAll(CommonOnlineMessage.commonKeys);
    }

    public OperationOnlineMsg(int i, HashMap<String, String> hashMap) {
        super(i, hashMap);
    }

    public OperationOnlineMsg()
    {
        super();
    }

    /**
     * Passes type 0 to the parent; ReportMsgFactory.createOperationMsg uses this form.
     */
    public OperationOnlineMsg(HashMap<String, String> hashMap) {
        super(0, hashMap);
    }

    /**
     * Maps an event type to its report code; only types 1, 2, 3, 4 and 7 have one, and any other
     * value gives null, which makes createMessages return null.
     */
    private String codeFor(int n) {
        switch (n) {
            case 1: {
                return "00038|050";
            }
            case 2: {
                return "00040|050";
            }
            case 3: {
                return "00039|050";
            }
            case 4: {
                return "00036|050";
            }
            case 7: {
                return "00086|050";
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
     * Always true, so unlike ShieldInfoOnlineMsg no field check gates building the payload.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Returns null when the payload does not parse, has no topics, or carries an event type with
     * no code; otherwise returns a one-element list.
     */
    @Override
    public List<OfflineMessage> createMessages() {
        SubscribePayload subscribePayload;
        try {
            // A parse failure is logged and treated like an empty payload instead of being thrown
            // to the caller.
            SubscribePayload parseFrom = SubscribePayload.parseFrom(this.payload);
            subscribePayload = parseFrom;
        } catch (Exception exception) {
            Logger2.logException("OperationTypeOnlineMsg", exception);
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
        OperationPayload operationEvent = topics.getOperationEvent();
        if (operationEvent != null) {
            int appId = operationEvent.getAppId();
            // Overwrites eventType with the parsed value so that getEventCode below reflects this
            // payload rather than whatever initFromParams set.
            this.eventType = operationEvent.getEventType();
            String ap = operationEvent.getAp();
            // An unset protobuf app id reads as 0 and is still added, so a payload that only
            // carried ap reports app_id "0" as well.
            if (appId >= 0) {
                hashMap.put("app_id", String.valueOf(appId));
            }
            if (!TextUtils.isEmpty(ap)) {
                hashMap.put("ap", ap);
            }
            String ext = operationEvent.getExt();
            // Plain ext takes priority; extbyte is gunzipped only when ext is empty, and a null
            // result from decompress leaves ext unchanged. The default charset here matches
            // getBytes() in initFromParams.
            if (TextUtils.isEmpty(ext) && operationEvent.getExtbyte() != null && operationEvent.getExtbyte().size() > 0) {
                byte[] decompress = VpushGzipUtils.decompress(operationEvent.getExtbyte().toByteArray());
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
     * Protobuf messages are immutable, so the payload is rebuilt from the inside out: operation
     * event, then topic 0, then the whole payload. Any early return or logged exception leaves
     * this.payload untouched.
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
            OperationPayload operationEvent = topics.getOperationEvent();
            // Nothing to do unless ext is empty and extbyte holds bytes, which is the compressed
            // form written by initFromParams.
            if (operationEvent == null || !TextUtils.isEmpty(operationEvent.getExt()) || operationEvent.getExtbyte() == null || operationEvent.getExtbyte().size() <= 0) {
                return;
            }
            byte[] decompress = VpushGzipUtils.decompress(operationEvent.getExtbyte().toByteArray());
            if (decompress == null) {
                return;
            }
            String str = new String(decompress);
            if (TextUtils.isEmpty(str)) {
                return;
            }
            OperationPayload.Builder builder = operationEvent.toBuilder();
            SubscribeTopic.Builder builder2 = topics.toBuilder();
            SubscribePayload.Builder builder3 = parseFrom.toBuilder();
            builder.setExt(str);
            builder.clearExtbyte();
            builder2.setOperationEvent(builder.build());
            builder3.setTopics(0, builder2.build());
            this.payload = builder3.build().toByteArray();
        } catch (Exception exception) {
            Logger2.logException("OperationTypeOnlineMsg", "decompressExt", exception);
        }
    }

    /**
     * The parent runs first, even with a null map. On a null map this method returns before
     * changing topicType or any field of its own.
     */
    @Override
    public void initFromParams(Map<String, String> map) {
        super.initFromParams(map);
        if (map == null) {
            return;
        }
        this.topicType = 3;
        // type, app_id and sysUserId go through parseIntSafe, so non-numeric text does not throw
        // here.
        this.eventType = OnlineMsgUtil.parseIntSafe(map.get("type"));
        this.packageName = map.get("ap");
        this.appId = OnlineMsgUtil.parseIntSafe(map.get("app_id"));
        this.userId = OnlineMsgUtil.parseIntSafe(map.get("sysUserId"));
        JSONObject jSONObject = new JSONObject();
        for (String next : reportKeys) {
            String str = map.get(next);
            // Only non-empty values are copied; a JSONException on one key is logged and the
            // remaining keys are still added.
            if (!TextUtils.isEmpty(str)) {
                try {
                    jSONObject.put(next, str);
                } catch (JSONException e) {
                    Logger2.logException("OperationTypeOnlineMsg", e);
                }
            }
        }
        // arr is stored as a nested JSON array, not as a string; malformed text is printed and
        // skipped, and the rest of the JSON is kept.
        if (!TextUtils.isEmpty(map.get("arr"))) {
            try {
                jSONObject.put("arr", new JSONArray(map.get("arr")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SubscribePayload.Builder newBuilder = SubscribePayload.newBuilder();
        SubscribeTopic.Builder newBuilder2 = SubscribeTopic.newBuilder();
        newBuilder2.setTopicName("opt/opt");
        newBuilder2.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
        OperationPayload.Builder newBuilder3 = OperationPayload.newBuilder();
        // With a package name, appId -1 sends ap, and any other appId sends app_id instead. For
        // example, ap "x" with app_id "-1" gives setAp("x"). Without a package name, neither field
        // is set.
        if (!TextUtils.isEmpty(this.packageName)) {
            int i = this.appId;
            if (i == -1) {
                newBuilder3.setAp(this.packageName);
            } else {
                newBuilder3.setAppId(i);
            }
        }
        // JSONObject renders an empty object as "{}", so extJson is not empty at this point.
        this.extJson = jSONObject.toString();
        newBuilder3.setEventType(this.eventType);
        if (!TextUtils.isEmpty(this.extJson)) {
            // The server config decides compression; if compress returns null, the plain JSON is
            // sent so that the ext data is not lost.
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
        newBuilder2.setOperationEvent(newBuilder3.build());
        newBuilder2.setSysUserId(this.userId);
        newBuilder.addTopics(newBuilder2.build());
        // Each call takes a fresh sequence number, so building the payload twice gives two
        // different seq numbers.
        newBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        this.payload = newBuilder.build().toByteArray();
    }

    @Override
    public String toString() {
        return "OperationTypeOnlineMsg mTopicId:" + this.topicId + ";mEventId:" + this.eventId + ";mEventType:" + this.eventType + ";mUserId" + this.userId;
    }
}
