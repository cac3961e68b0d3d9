/*
 * Builds the MQTT subscribe message that reports per-app subscription status: a single
 * "substatus/substatus" topic carrying one status event for each usable item, plus a system user
 * id, a feature flag from the channel manager and a sequence number from the core settings.
 * getQosLevels gives QoS 1 to every topic name.
 */
package app.backup;

import android.text.TextUtils;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import com.vivo.push.core.proto.MqttPayload;
import ad.util.SubscribeBuilder;

import java.util.Arrays;

public class AppStatusPayloadFactory implements SubscribeBuilder<SubscribeItem> {

    @Override
    public int[] getQosLevels(String[] topics) {
        // A null topic array yields an empty array instead of throwing.
        if (topics == null) {
            return new int[0];
        }

        int[] qoslevels = new int[topics.length];
        Arrays.fill(qoslevels, 1);
        return qoslevels;
    }

    @Override
    public MqttPayload.SubscribePayload buildSubscribePayload(
            String[] topics, SubscribeItem[] items) {

        MqttPayload.SubscribePayload.Builder subBuilder =
                MqttPayload.SubscribePayload.newBuilder();
        MqttPayload.SubscribeTopic.Builder stpBuilder =
                MqttPayload.SubscribeTopic.newBuilder();
        stpBuilder.setTopicName("substatus/substatus");
        // -1 means no user id has been taken yet. The first item that passes the filter sets it,
        // so later items' types are ignored.
        int userId = -1;

        if (items != null && items.length > 0) {
            for (SubscribeItem item : items) {
                // Items without a tag are skipped because the tag is parsed as the app id.
                if (item == null || TextUtils.isEmpty(item.getTag())) {
                    continue;
                }

                MqttPayload.SubStatusPayload.Builder pkgBuilder =
                        MqttPayload.SubStatusPayload.newBuilder();
                // The tag and the sub status must be decimal integer strings. Otherwise parseInt
                // throws NumberFormatException and no payload is returned.
                pkgBuilder.setAppId(Integer.parseInt(item.getTag()));
                pkgBuilder.setStatus(Integer.parseInt(item.getSubStatus()));

                if (!TextUtils.isEmpty(item.getRegId())) {
                    pkgBuilder.setRegId(item.getRegId());
                }

                stpBuilder.addSubstatusEvent(pkgBuilder.build());
                if (userId == -1) {
                    userId = item.getType();
                }
            }
        }

        // The user id stays unset when no item supplied a non-negative type.
        if (userId >= 0) {
            stpBuilder.setSysUserId(userId);
        }
        stpBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());

        subBuilder.addTopics(stpBuilder.build());
        // A sequence number is drawn from the core settings on every build.
        subBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());

        return subBuilder.build();
    }
}
