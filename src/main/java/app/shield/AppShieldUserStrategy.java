/*
 * Builds a subscribe request for one user that carries no shield entries. The single topic holds
 * the user id, the core switch flag, the user's CRC number from the report manager and report type
 * 3, and the payload gets a sequence number from core settings. getTopics always returns that one
 * topic, so getQosLevels returns [1].
 */
package app.shield;

import com.vivo.push.core.proto.MqttPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.util.SubscribeRequest;

import app.push.DependencyManager;

public class AppShieldUserStrategy implements SubscribeRequest {
    private int userId;

    @Override
    public Object getPayloadObject() {
        return null;
    }

    public AppShieldUserStrategy(int userId) {
        this.userId = userId;
    }

    @Override
    public String[] getTopics() {
        List<String> topics = new ArrayList<>();
        topics.add("app_shield/app_shield");
        String[] topicArray = new String[topics.size()];
        topics.toArray(topicArray);
        return topicArray;
    }

    @Override
    public MqttPayload.SubscribePayload buildPayload() {
        MqttPayload.SubscribePayload.Builder payloadBuilder = MqttPayload.SubscribePayload.newBuilder();
        MqttPayload.SubscribeTopic.Builder subscribeTopicBuilder = MqttPayload.SubscribeTopic.newBuilder();
        subscribeTopicBuilder.setTopicName("app_shield/app_shield");
        subscribeTopicBuilder.setSysUserId(this.userId);
        subscribeTopicBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
        subscribeTopicBuilder.setCrcNumber(DependencyManager.getInstance().getReportManager().getCrcNumber(this.userId));
        // Fixed at 3 here, whereas AppShieldBuildStrategy takes the report type from its caller.
        subscribeTopicBuilder.setShieldReportType(3);
        payloadBuilder.addTopics(subscribeTopicBuilder.build());
        payloadBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        return payloadBuilder.build();
    }

    @Override
    public int[] getQosLevels() {
        // getTopics never returns null here, so this branch is not taken.
        if (getTopics() == null) {
            return new int[0];
        }
        int[] qos = new int[getTopics().length];
        Arrays.fill(qos, 1);
        return qos;
    }
}
