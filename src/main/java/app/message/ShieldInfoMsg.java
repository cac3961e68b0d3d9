/*
 * An online message that carries one shield event, converting between a flat string map and a
 * protobuf SubscribePayload with one topic. initFromParams reads the map and packs the listed keys
 * into an ext JSON string. When the message is valid, it then builds payload, with ext plain or
 * gzip-compressed according to server config. decompressExt rewrites payload so a compressed ext
 * becomes plain text. createMessages parses payload back into a map for an OfflineMessage whose
 * event code comes from eventType. initFromParams sets eventType from the map, and createMessages
 * overwrites it from the payload.
 */
package app.message;

import android.text.TextUtils;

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

import app.push.DependencyManager;

import app.crypto.VpushGzipUtils;

import app.stat.OnlineMsgUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

public class ShieldInfoMsg extends CommonOnlineMessage {
    private static final String TAG = "SingleReportShieldInfoOnlineMsg";
    /**
     * Keys copied into the ext JSON by initFromParams; the static block adds the base class's
     * common keys to them.
     */
    private static Set<String> extKeys = new HashSet();

    static {
        extKeys.add("imei");
        extKeys.add("phone_time");
        extKeys.add("dt");
        extKeys.add("nt");
        extKeys.add("fw");
        extKeys.add("value");
        extKeys.add("ci");
        extKeys.add("cn");
        extKeys.add("cmd");
        extKeys.add("message_id");
        extKeys.add("systemuiver");
        extKeys.add("frci");
        extKeys.add("c_status");
        extKeys.addAll(CommonOnlineMessage.commonKeys);
    }

    public ShieldInfoMsg(int topicId, HashMap<String, String> params) {
        super(topicId, params);
    }

    public int appId;
    public int cStatus;
    public String ext;
    public int eventType;
    public String packageName;
    public int status;

    /**
     * Only types 1, 2 and 3 have a code; any other value gives null, and createMessages then
     * returns no message.
     */
    private String typeCode(int eventType) {
        switch (eventType) {
            case 1:
                return "00041|050";
            case 2:
                return "00042|050";
            case 3:
                return "00191|050";
        }
        return null;
    }

    @Override
    public String getEventCode() {
        return typeCode(eventType);
    }

    @Override
    public boolean isValid() {
        // Needs a positive status plus either a non-empty package name or a positive app id. For
        // example, status 2 with an empty name and app id 0 is invalid, so initFromParams builds
        // no payload.
        return status > 0 && (!TextUtils.isEmpty(packageName) || appId > 0);
    }

    @Override
    public List<OfflineMessage> createMessages() {
        // A parse failure is logged and leaves event null, which makes the method return null.
        MqttPayload.SubscribePayload event = null;

        try {
            event = MqttPayload.SubscribePayload.parseFrom(payload);
        } catch (Exception e) {
            Logger2.exception(TAG, e);
        }

        if ((event != null) && (event.getTopicsCount() > 0)) {
            MqttPayload.SubscribeTopic topic = event.getTopics(0);
            if (topic == null) {
                return null;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("client_id", clientId);
            map.put("sysUserId", String.valueOf(userId));

            MqttPayload.ShieldPayload shieldEvent = topic.getShieldEvent();
            if (shieldEvent != null) {
                // app_id is written for any non-negative id, including 0.
                int appId = shieldEvent.getAppId();
                String ap = shieldEvent.getAp();
                int status2 = shieldEvent.getStatus();
                int mEventType = shieldEvent.getEventType();
                // Stored in the field because getEventCode, called below, reads eventType.
                eventType = mEventType;

                if (appId >= 0) {
                    map.put("app_id", String.valueOf(appId));
                }
                if (!TextUtils.isEmpty(ap)) {
                    map.put("ap", ap);
                }
                map.put("s", String.valueOf(status2));

                String extStr = shieldEvent.getExt();
                // The plain ext string wins. The gzip bytes are used only when it is empty and
                // they decompress to non-null; they are decompressed a second time to build the
                // text.
                if ((TextUtils.isEmpty(extStr)) && (shieldEvent.getExtbyte() != null) && (shieldEvent.getExtbyte().size() > 0) && (VpushGzipUtils.decompress(shieldEvent.getExtbyte().toByteArray()) != null)) {
                    extStr = new String(VpushGzipUtils.decompress(shieldEvent.getExtbyte().toByteArray()));
                }
                mergeExtJson(map, extStr);
                // c_status from the payload is only a fallback, used when the map still lacks that
                // key after mergeExtJson.
                if (!map.containsKey("c_status")) {
                    map.put("c_status", String.valueOf(shieldEvent.getCStatus()));
                }
                // Returns a one-element list only when the event type maps to a code.
                if (!TextUtils.isEmpty(getEventCode())) {
                    List<OfflineMessage> list = new ArrayList<OfflineMessage>();
                    list.add(new OfflineMessage(getEventCode(), map));
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public void decompressExt() {
        try {
            MqttPayload.SubscribePayload event = MqttPayload.SubscribePayload
                    .parseFrom(payload);
            if (event == null || event.getTopicsCount() == 0) return;
            MqttPayload.SubscribeTopic topic = event.getTopics(0);
            if (topic == null) return;
            MqttPayload.ShieldPayload shieldEvent = topic.getShieldEvent();
            if (shieldEvent == null) return;

            if (TextUtils.isEmpty(shieldEvent.getExt())
                    && shieldEvent.getExtbyte() != null
                    && shieldEvent.getExtbyte().size() > 0
                    && VpushGzipUtils.decompress(shieldEvent.getExtbyte().toByteArray()) != null) {
                String extJson = new String(VpushGzipUtils.decompress(shieldEvent.getExtbyte()
                        .toByteArray()));

                if (!TextUtils.isEmpty(extJson)) {
                    MqttPayload.ShieldPayload.Builder builder = shieldEvent.toBuilder();
                    MqttPayload.SubscribeTopic.Builder topicBuilder = topic.toBuilder();
                    MqttPayload.SubscribePayload.Builder eventBuilder = event.toBuilder();

                    builder.setExt(extJson);
                    builder.clearExtbyte();
                    topicBuilder.setShieldEvent(builder.build());
                    // Only topic 0 is replaced; the payload builder keeps any other topics as they
                    // were.
                    eventBuilder.setTopics(0, topicBuilder.build());
                    payload = eventBuilder.build().toByteArray();
                }
            }
        } catch (Exception e) {
            Logger2.errorWithCause(TAG, "decompressExt", e);
        }
    }

    @Override
    public void initFromParams(Map<String, String> params) {
        // The base class initialises first. A null map then returns without reading these fields
        // or building a payload here.
        super.initFromParams(params);
        if (params == null) {
            Logger2.error(TAG, "params is null");
            return;
        }
        eventType = OnlineMsgUtil.parseIntSafe(params.get("type"));

        // The topic type is fixed to 4 for every message built here.
        topicType = 4;
        packageName = params.get("ap");
        appId = OnlineMsgUtil.parseIntSafe(params.get("app_id"));
        status = OnlineMsgUtil.parseIntSafe(params.get("s"));
        cStatus = OnlineMsgUtil.parseIntSafe(params.get("c_status"));
        userId = OnlineMsgUtil.parseIntSafe(params.get("sysUserId"));

        JSONObject obj = new JSONObject();
        // Only keys with non-empty values go in, so ext is "{}" when none are present, and it is
        // never empty below. A put failure drops just that key.
        for (String key : extKeys) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) try {
                obj.put(key, value);
            } catch (JSONException e) {
                Logger2.exception(TAG, e);
            }

        }

        ext = obj.toString();
        if (isValid()) {
            MqttPayload.SubscribePayload.Builder payloadBuilder = MqttPayload.SubscribePayload.newBuilder();
            MqttPayload.SubscribeTopic.Builder topicBuilder = MqttPayload.SubscribeTopic.newBuilder();

            topicBuilder.setTopicName("shield/shield");
            // The feature flag is taken from the channel manager's core switch flag at build time.
            topicBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());

            MqttPayload.ShieldPayload.Builder shieldBuilder = MqttPayload.ShieldPayload.newBuilder();
            shieldBuilder.setAppId(appId);
            if (!TextUtils.isEmpty(packageName)) {
                shieldBuilder.setAp(packageName);
            } else {
                // With no package name, the literal text "null" is sent as ap, so the field is
                // always set.
                shieldBuilder.setAp("null");
            }
            shieldBuilder.setStatus(status);
            shieldBuilder.setCStatus(cStatus);
            if (!TextUtils.isEmpty(ext)) {
                // When server config asks for compressed uplink data, ext goes as gzip bytes in
                // extbyte; if compression returns null, it falls back to the plain ext string.
                if (!ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isUplinkDataCompression()) {
                    shieldBuilder.setExt(ext);
                } else {
                    byte[] exts = ext.getBytes();
                    exts = VpushGzipUtils.compress(exts);
                    if (exts != null) {
                        ByteString byteString = ByteString.copyFrom(exts);
                        shieldBuilder.setExtbyte(byteString);
                    } else {
                        shieldBuilder.setExt(ext);
                    }
                }
            }
            shieldBuilder.setEventType(eventType);
            topicBuilder.setShieldEvent(shieldBuilder.build());
            topicBuilder.setSysUserId(userId);

            payloadBuilder.addTopics(topicBuilder.build());
            // Each payload built here takes the next sequence number from the core settings.
            payloadBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
            payload = payloadBuilder.build().toByteArray();
        }
    }

    @Override
    public String toString() {
        // Leaves out ext, eventType and cStatus.
        return "SingleReportShieldInfoOnlineMsg" +
                " mTopicId:" + topicId +
                ";appId:" + appId +
                ";mEventId:" + eventId +
                ";packageName:" + packageName +
                ";mStatus:" + status +
                ";mUserId=" + userId;

    }

    public ShieldInfoMsg() {
    }
}
