/*
 * Describes a single-topic MQTT subscribe request that carries the device state to the server.
 * buildPayload puts the state into a DevicePayload attached to the "dev_sync/dev_sync" topic. It
 * adds the channel manager's feature flag when a channel manager exists, and stamps a sequence
 * number from the core settings. SleepSyncListener matches the ack by the same topic prefix.
 */
package app.sleepmode;

import com.vivo.push.core.proto.MqttPayload.DevicePayload;
import com.vivo.push.core.proto.MqttPayload.SubscribePayload;
import com.vivo.push.core.proto.MqttPayload.SubscribeTopic;

import java.util.Arrays;

import app.push.DependencyManager;
import ad.util.SubscribeRequest;

public class SleepSyncSubscription implements SubscribeRequest {

    private int state;

    public SleepSyncSubscription(int state) {
        this.state = state;
    }

    @Override
    public String[] getTopics() {
        // This topic string must keep the "dev_sync/dev_sync" prefix that SleepSyncListener
        // checks; otherwise no callback fires.
        return new String[]{"dev_sync/dev_sync"};
    }

    @Override
    public Object getPayloadObject() {
        return null;
    }

    @Override
    public SubscribePayload buildPayload() {
        SubscribePayload.Builder subBuilder = SubscribePayload.newBuilder();

        SubscribeTopic.Builder topicBuilder = SubscribeTopic.newBuilder();
        topicBuilder.setTopicName("dev_sync/dev_sync");
        if(DependencyManager.getInstance().getChannelManager() != null) {
            // Without a channel manager, the topic is sent with no feature flag set.
            topicBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
        }

        DevicePayload.Builder devBuilder = DevicePayload.newBuilder();
        devBuilder.setDeviceState(state);

        topicBuilder.setDeviceEvent(devBuilder.build());

        subBuilder.addTopics(topicBuilder.build());

        //序列号
        int seqNum = DependencyManager.getInstance().getCoreSettings().nextSequence();
        subBuilder.setSeqNumber(seqNum);
        return subBuilder.build();
    }

    @Override
    public int[] getQosLevels() {
        String[] topics = getTopics();
        if (topics == null) {
            return new int[0];
        }
        // One QoS entry per topic, so the single topic here yields [1].
        int[] qoss = new int[topics.length];
        // 默认QOS为1.
        Arrays.fill(qoss, 1);
        return qoss;
    }
}
