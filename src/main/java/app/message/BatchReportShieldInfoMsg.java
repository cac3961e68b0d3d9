/*
 * Builds and unpacks a batch report of per-app shield status changes, carried as a protobuf
 * SubscribePayload in the inherited payload bytes. initFromParams reads the event type from "type"
 * and a JSON array from "s_array", and adds one topic for each qualifying app. It attaches a JSON
 * ext of selected map keys to the first such topic only, gzip-compressed when server config asks
 * for uplink compression. decompressExt rewrites the payload so that first compressed ext becomes
 * plain text, and createMessages expands the payload into one OfflineMessage per topic, all
 * sharing that ext. eventType is shared state: initFromParams sets it, createMessages overwrites
 * it per topic, and getEventCode reads it.
 */
package app.message;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.vivo.push.IPushInterface;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.crypto.VpushGzipUtils;
import app.push.DependencyManager;
import app.push.ShieldAppBean;
import app.stat.OnlineMsgUtil;
import app.util2.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchReportShieldInfoMsg extends CommonOnlineMessage {
    public int eventType;
    public List<ShieldAppBean> shieldItems;
    /**
     * Whitelist of param keys that fillShieldInfo copies into the ext JSON; static, so it is
     * filled once for all instances by the block below. As a HashSet it keeps no insertion order,
     * so the key order in the ext JSON is not fixed.
     */
    private static Set<String> shieldKeys = new HashSet<>();
    public String packageName;
    public int status;
    public int cStatus;
    public int appId;
    public String ext;

    static {
        shieldKeys.add("imei");
        shieldKeys.add("phone_time");
        shieldKeys.add("dt");
        shieldKeys.add("nt");
        shieldKeys.add("fw");
        shieldKeys.add("value");
        shieldKeys.add("ci");
        shieldKeys.add("cn");
        shieldKeys.add("cmd");
        shieldKeys.add("message_id");
        shieldKeys.add("systemuiver");
        shieldKeys.add("frci");
        shieldKeys.add("c_status");
        // The inherited commonKeys are merged in, so those keys travel in the ext along with the
        // shield-specific ones above.
        shieldKeys.addAll(commonKeys);
    }

    public BatchReportShieldInfoMsg(int i, HashMap<String, String> hashMap) {
        super(i, hashMap);
    }

    /**
     * Returns the decompressed extbyte only when there is no plain ext and extbyte is non-empty;
     * otherwise it returns null, so a plain ext always takes precedence over the compressed form.
     */
    private byte[] extractExtBytes(MqttPayload.ShieldPayload shieldPayload) {
        if (shieldPayload == null || !TextUtils.isEmpty(shieldPayload.getExt()) || shieldPayload.getExtbyte() == null || shieldPayload.getExtbyte().size() <= 0) {
            return null;
        }
        return VpushGzipUtils.decompress(shieldPayload.getExtbyte().toByteArray());
    }

    /**
     * Maps event types 1, 2 and 3 to three fixed event codes. Any other value gives null, and
     * createMessages then adds no message for that topic because getEventCode is empty.
     */
    private String topicForEventType(int i) {
        if (i != 1) {
            if (i != 2) {
                return i != 3 ? null : "00191|050";
            }
            return "00042|050";
        }
        return "00041|050";
    }

    /**
     * Besides filling the builder, this sets packageName, userId, status, cStatus, appId and ext
     * on this instance. After initFromParams, those fields describe the first qualifying app, and
     * toString prints them. If any argument is null, the builder and fields are left untouched.
     */
    private void fillShieldInfo(MqttPayload.ShieldPayload.Builder builder, ShieldAppBean shieldAppBean, Map<String, String> map) {
        if (builder == null || shieldAppBean == null || map == null) {
            Logger2.debug("BatchReportShieldInfoOnlineMsg", "msgBuilder or shieIdAppBean isempty");
            return;
        }
        IPushInterface.AppIdentity identity = shieldAppBean.getIdentity();
        if (identity != null) {
            this.packageName = identity.getPackageName();
            this.userId = identity.getUserId();
        }
        this.status = OnlineMsgUtil.parseIntSafe(shieldAppBean.getShieldStatus());
        this.cStatus = OnlineMsgUtil.parseIntSafe(shieldAppBean.getChannelStatus());
        this.appId = OnlineMsgUtil.parseIntSafe(shieldAppBean.getAppId());
        JSONObject jSONObject = new JSONObject();
        // Only whitelisted keys with non-empty values are copied; e.g. the map
        // {"imei":"x","foo":"y","cmd":""} yields {"imei":"x"}.
        for (String str : shieldKeys) {
            String str2 = map.get(str);
            if (!TextUtils.isEmpty(str2)) {
                try {
                    jSONObject.put(str, str2);
                } catch (JSONException e) {
                    Logger2.exception("BatchReportShieldInfoOnlineMsg", e);
                }
            }
        }
        this.ext = jSONObject.toString();
        if (!TextUtils.isEmpty(this.ext)) {
            // With uplink compression off, the ext goes out as plain text. With it on, the gzip
            // bytes go into extbyte, and the code falls back to plain text if compress returns
            // null, so only one of the two fields is set.
            if (!ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isUplinkDataCompression()) {
                builder.setExt(this.ext);
                return;
            }
            byte[] compress = VpushGzipUtils.compress(this.ext.getBytes());
            if (compress != null) {
                builder.setExtbyte(ByteString.copyFrom(compress));
            } else {
                builder.setExt(this.ext);
            }
        }
    }

    @Override
    public String getEventCode() {
        return topicForEventType(this.eventType);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Works in two passes. The first finds a single ext string; the second builds one message per
     * topic. Returns null when parsing throws or there are no topics; otherwise returns a list
     * that may be empty.
     */
    @Override
    public List<OfflineMessage> createMessages() {
        try {
            MqttPayload.SubscribePayload parseFrom = MqttPayload.SubscribePayload.parseFrom(this.payload);
            ArrayList<OfflineMessage> arrayList = new ArrayList<>();
            if (parseFrom == null || parseFrom.getTopicsCount() <= 0) {
                return null;
            }
            String str = "";
            int i = 0;
            // Stops at the first topic that yields an ext, plain or decompressed. E.g. topics [no
            // ext, "{a}", "{b}"] give str "{a}", which is then merged into the messages of all
            // three topics.
            while (true) {
                if (i >= parseFrom.getTopicsCount()) {
                    break;
                }
                MqttPayload.SubscribeTopic topics = parseFrom.getTopics(i);
                if (topics != null) {
                    MqttPayload.ShieldPayload shieldEvent = topics.getShieldEvent();
                    if (shieldEvent != null) {
                        String ext = shieldEvent.getExt();
                        if (!TextUtils.isEmpty(ext)) {
                            Logger2.debug("BatchReportShieldInfoOnlineMsg", "convertToOfflineMsg 获取到的ext size=" + ext.length());
                            str = ext;
                            break;
                        }
                        byte[] extractExtBytes = extractExtBytes(shieldEvent);
                        if (extractExtBytes != null) {
                            str = new String(extractExtBytes);
                            Logger2.debug("BatchReportShieldInfoOnlineMsg", "convertToOfflineMsg 解压缩后的ext size=" + str.length());
                            break;
                        }
                    }
                }
                i++;
            }
            int i2 = 0;
            while (i2 < parseFrom.getTopicsCount()) {
                MqttPayload.SubscribeTopic topics2 = parseFrom.getTopics(i2);
                if (topics2 != null) {
                    // client_id and sysUserId come from this message, not from the topic, so they
                    // are the same for every message in the batch.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("client_id", this.clientId);
                    hashMap.put("sysUserId", String.valueOf(this.userId));
                    MqttPayload.ShieldPayload shieldEvent2 = topics2.getShieldEvent();
                    if (shieldEvent2 != null) {
                        int appId = shieldEvent2.getAppId();
                        String ap = shieldEvent2.getAp();
                        int status = shieldEvent2.getStatus();
                        int cStatus = shieldEvent2.getCStatus();
                        // Overwritten per topic so the getEventCode call below reflects this
                        // topic's type; after the loop it holds the last topic's type.
                        this.eventType = shieldEvent2.getEventType();
                        if (!TextUtils.isEmpty(str)) {
                            mergeExtJson(hashMap, str);
                        }
                        // Only a negative appId is left out; 0 is still written as "0".
                        if (appId >= 0) {
                            hashMap.put("app_id", String.valueOf(appId));
                        }
                        if (!TextUtils.isEmpty(ap)) {
                            hashMap.put("ap", ap);
                        }
                        // These puts come after the ext merge, so if the merge wrote "c_status" or
                        // the other keys, this topic's own values replace them.
                        hashMap.put("s", String.valueOf(status));
                        hashMap.put("c_status", String.valueOf(cStatus));
                        if (!TextUtils.isEmpty(getEventCode())) {
                            arrayList.add(new OfflineMessage(getEventCode(), hashMap));
                        }
                    }
                }
                i2++;
            }
            return arrayList;
        } catch (Exception e) {
            Logger2.exception("BatchReportShieldInfoOnlineMsg", e);
            return null;
        }
    }

    /**
     * Only the first topic whose extbyte decompresses to non-empty text is rewritten. The method
     * then returns, so later topics keep their compressed bytes. If parsing fails, the payload is
     * left unchanged.
     */
    @Override
    public void decompressExt() {
        MqttPayload.SubscribePayload subscribePayload = null;
        try {
            subscribePayload = MqttPayload.SubscribePayload.parseFrom(this.payload);
        } catch (Exception e) {
            Logger2.exception("BatchReportShieldInfoOnlineMsg", e);
        }
        if (subscribePayload == null || subscribePayload.getTopicsCount() == 0) {
            Logger2.debug("BatchReportShieldInfoOnlineMsg", "subscribePayload || subscribePayload.getTopicsCount() == 0");
            return;
        }
        for (int i = 0; i < subscribePayload.getTopicsCount(); i++) {
            MqttPayload.SubscribeTopic topics = subscribePayload.getTopics(i);
            if (topics != null) {
                MqttPayload.ShieldPayload shieldEvent = topics.getShieldEvent();
                if (shieldEvent != null) {
                    byte[] extractExtBytes = extractExtBytes(shieldEvent);
                    if (extractExtBytes != null) {
                        String str = new String(extractExtBytes);
                        if (!TextUtils.isEmpty(str)) {
                            // Protobuf messages are immutable, so the chain is rebuilt from shield
                            // event to topic to payload, with the new topic replacing the old one
                            // at the same index i.
                            MqttPayload.ShieldPayload.Builder builder = shieldEvent.toBuilder();
                            MqttPayload.SubscribeTopic.Builder builder2 = topics.toBuilder();
                            MqttPayload.SubscribePayload.Builder builder3 = subscribePayload.toBuilder();
                            builder.setExt(str);
                            // Clearing extbyte leaves the text as the only form, and
                            // extractExtBytes returns null for this topic afterwards because ext
                            // is now set.
                            builder.clearExtbyte();
                            builder2.setShieldEvent(builder.build());
                            builder3.setTopics(i, builder2.build());
                            this.payload = builder3.build().toByteArray();
                            return;
                        }
                        continue;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
    }

    /**
     * Order matters: the base params are read first, then eventType, then the item array, and only
     * then is the payload built. A null map, an empty "s_array" or an empty array leaves the
     * payload as it was.
     */
    @Override
    public void initFromParams(Map<String, String> map) {
        super.initFromParams(map);
        if (map == null) {
            Logger2.warn("BatchReportShieldInfoOnlineMsg", "params is null");
            return;
        }
        this.eventType = OnlineMsgUtil.parseIntSafe(map.get("type"));
        String str = map.get("s_array");
        if (TextUtils.isEmpty(str)) {
            Logger2.info("BatchReportShieldInfoOnlineMsg", "array is null");
            return;
        }
        try {
            JSONArray jSONArray = new JSONArray(str);
            if (jSONArray.length() <= 0) {
                return;
            }
            this.shieldItems = new ArrayList<>();
            boolean infoFilled = false;
            // An element that is not a JSON object makes getJSONObject throw, which abandons the
            // whole build in the catch below. A null fromJson result just skips that item.
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                if (jSONObject != null) {
                    ShieldAppBean fromJson = ShieldAppBean.fromJson(jSONObject);
                    if (fromJson != null) {
                        this.shieldItems.add(fromJson);
                    } else {
                        continue;
                    }
                }
            }
            // Set once the array is non-empty, even if none of its items parsed.
            this.topicType = 4;
            List<ShieldAppBean> list = this.shieldItems;
            if (list == null || list.size() <= 0) {
                return;
            }
            MqttPayload.SubscribePayload.Builder newBuilder = MqttPayload.SubscribePayload.newBuilder();
            for (ShieldAppBean shieldAppBean : this.shieldItems) {
                if (shieldAppBean != null && shieldAppBean.getIdentity() != null) {
                    int parseIntSafe = OnlineMsgUtil.parseIntSafe(shieldAppBean.getShieldStatus());
                    String packageName2 = shieldAppBean.getIdentity().getPackageName();
                    int parseIntSafe2 = OnlineMsgUtil.parseIntSafe(shieldAppBean.getAppId());
                    // An app qualifies when its shield status is above 0 and it has a package name
                    // or an appId above 0. E.g. status "1", package "", appId "7" qualifies with
                    // ap "null", while status "0" never qualifies.
                    if (parseIntSafe > 0 && (!TextUtils.isEmpty(packageName2) || parseIntSafe2 > 0)) {
                        MqttPayload.SubscribeTopic.Builder newBuilder2 = MqttPayload.SubscribeTopic.newBuilder();
                        newBuilder2.setTopicName("shield/shield");
                        newBuilder2.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
                        MqttPayload.ShieldPayload.Builder newBuilder3 = MqttPayload.ShieldPayload.newBuilder();
                        // Only the first valid topic carries the shared ext info
                        if (!infoFilled) {
                            fillShieldInfo(newBuilder3, shieldAppBean, map);
                            infoFilled = true;
                        }
                        newBuilder3.setAppId(parseIntSafe2);
                        if (!TextUtils.isEmpty(packageName2)) {
                            newBuilder3.setAp(packageName2);
                        } else {
                            newBuilder3.setAp("null");
                        }
                        newBuilder3.setStatus(parseIntSafe);
                        newBuilder3.setCStatus(OnlineMsgUtil.parseIntSafe(shieldAppBean.getChannelStatus()));
                        newBuilder3.setEventType(this.eventType);
                        newBuilder2.setShieldEvent(newBuilder3.build());
                        newBuilder2.setSysUserId(this.userId);
                        newBuilder.addTopics(newBuilder2.build());
                    }
                }
            }
            // A sequence number is taken even when no item qualified, so the payload can hold zero
            // topics.
            newBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
            // Reached only when nothing above threw; on an exception, the payload keeps its
            // previous value.
            this.payload = newBuilder.build().toByteArray();
        } catch (Exception e) {
            Logger2.error("BatchReportShieldInfoOnlineMsg", " parseFromMap error ", e);
        }
    }

    @Override
    public String toString() {
        // appId, packageName and status here are the values fillShieldInfo stored for the first
        // qualifying app.
        return "BatchReportShieldInfoOnlineMsg mTopicId:" + this.topicId + ";appId:" + this.appId + ";mEventId:" + this.eventId + ";packageName:" + this.packageName + ";mStatus:" + this.status + ";mUserId=" + this.userId;
    }

    /**
     * Leaves all fields at their defaults; shieldItems stays null until initFromParams parses a
     * non-empty array.
     */
    public BatchReportShieldInfoMsg() {
    }
}
