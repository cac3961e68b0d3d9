/*
 * Turns a list of shield entries into an MQTT subscribe request for one user. The constructor
 * copies the list. getTopics and buildSubscribeTopic apply the same filter (non-null and matching
 * userId), so the topic array, the QoS array sized from it and the entries placed in the payload
 * all have the same count. buildPayload wraps the single topic from buildSubscribeTopic, which
 * also carries the core switch flag, the user's CRC number and the report type, and then sets a
 * sequence number from core settings.
 */
package app.shield;

import android.os.Build;

import com.vivo.push.core.proto.MqttPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.util.SubscribeRequest;

import app.push.DependencyManager;

import app.util2.CollectionUtils;
import app.util2.Logger2;

/**
 * Builds one subscribe payload that carries every shield entry of the given user under a single
 * topic. The topic is repeated once per such entry, so there is one acknowledgement slot per entry.
 */
public class AppShieldBuildStrategy implements SubscribeRequest {
    /**
     * This is the class's own list, filled by addAll, so later adds or removes on the caller's
     * list don't change it; the entries themselves are shared.
     */
    private List<AppShieldInfo> shieldInfos = new ArrayList();
    private int userId;
    private int reportType;

    @Override
    public Object getPayloadObject() {
        return null;
    }

    /**
     * A null or empty list leaves shieldInfos empty, which gives zero topics and a payload with no
     * topic.
     */
    public AppShieldBuildStrategy(List<AppShieldInfo> shieldInfos, int userId, int reportType) {
        if (!CollectionUtils.isEmpty(shieldInfos)) {
            this.shieldInfos.addAll(shieldInfos);
        }
        this.userId = userId;
        this.reportType = reportType;
    }

    /**
     * The null return is only reached when the list is empty, and buildPayload checks the size
     * first, so from there it always gets a builder.
     */
    private MqttPayload.SubscribeTopic.Builder buildSubscribeTopic(List<AppShieldInfo> shieldInfos, int userId) {
        if (CollectionUtils.isEmpty(shieldInfos)) {
            Logger2.info("AppShieldBuildStrategy", " getAppShieldBuilder shieldInfos isempty ");
            return null;
        }
        MqttPayload.SubscribeTopic.Builder topicBuilder = MqttPayload.SubscribeTopic.newBuilder();
        topicBuilder.setTopicName("app_shield/app_shield");
        topicBuilder.setSysUserId(userId);
        for (AppShieldInfo appShieldInfo : shieldInfos) {
            // Null entries and entries of other users are skipped, so the payload can hold fewer
            // entries than shieldInfos, one for each topic of getTopics().
            if (appShieldInfo != null) {
                MqttPayload.AppShieldPayload.Builder shieldPayloadBuilder = MqttPayload.AppShieldPayload.newBuilder();
                if (appShieldInfo.getUserId() == userId) {
                    shieldPayloadBuilder.setStatus(appShieldInfo.getNotifySwitchStatus());
                    shieldPayloadBuilder.setAppPkgname(appShieldInfo.getPackageName());
                    // The device's SDK level is written into every entry, not taken from the
                    // entry.
                    shieldPayloadBuilder.setArdVer(Build.VERSION.SDK_INT);
                    shieldPayloadBuilder.setEventType(appShieldInfo.getShieldSource());
                    topicBuilder.addAppshield(shieldPayloadBuilder.build());
                }
            }
        }
        topicBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
        // The CRC number is read for this user at build time, so it reflects the report manager's
        // state when the payload is built.
        long crcNumber = DependencyManager.getInstance().getReportManager().getCrcNumber(userId);
        Logger2.debug("AppShieldBuildStrategy", " getAppShieldBuilder crcNumber= ", crcNumber);
        topicBuilder.setCrcNumber(crcNumber);
        topicBuilder.setShieldReportType(this.reportType);
        return topicBuilder;
    }

    @Override
    public String[] getTopics() {
        List<String> topics = new ArrayList<>();
        if (this.shieldInfos.size() > 0) {
            for (AppShieldInfo appShieldInfo : this.shieldInfos) {
                // Example: entries [A for user 0, null, B for user 10] with userId 0 give one
                // topic, matching the single entry buildSubscribeTopic adds.
                if (appShieldInfo != null && appShieldInfo.getUserId() == this.userId) {
                    topics.add("app_shield/app_shield");
                }
            }
        }
        String[] topicArray = new String[topics.size()];
        topics.toArray(topicArray);
        return topicArray;
    }

    @Override
    public MqttPayload.SubscribePayload buildPayload() {
        MqttPayload.SubscribePayload.Builder payloadBuilder = MqttPayload.SubscribePayload.newBuilder();
        if (this.shieldInfos.size() > 0) {
            payloadBuilder.addTopics(buildSubscribeTopic(this.shieldInfos, this.userId).build());
        }
        // The sequence number is set even when no topic was added.
        payloadBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        return payloadBuilder.build();
    }

    @Override
    public int[] getQosLevels() {
        if (getTopics() == null) {
            return new int[0];
        }
        // getTopics never returns null here and is rebuilt on each call; every slot gets QoS 1, so
        // two matching entries give [1, 1].
        int[] qos = new int[getTopics().length];
        Arrays.fill(qos, 1);
        return qos;
    }
}
