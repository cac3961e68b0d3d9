/*
 * Wraps one scene report as an MQTT subscribe request on the tracker/scene topic. buildPayload
 * copies the scene id, synced timestamp, extra JSON and retry count into a device-scene item. It
 * then adds the next core sequence number and the current synced time to the payload.
 */
package app.scene;

import com.vivo.push.core.proto.MqttPayload;

import java.util.Arrays;

import ad.util.SubscribeRequest;
import app.platform.TimeSyncUtil;
import app.push.DependencyManager;
import scene.SceneReportInfo;

public class SceneSubscribeRequest implements SubscribeRequest {
    private SceneReportInfo sceneData;

    public SceneSubscribeRequest(SceneReportInfo data) {
        sceneData = data;
    }

    @Override
    public String[] getTopics() {
        return new String[]{"tracker/scene"};
    }

    @Override
    public Object getPayloadObject() {
        return null;
    }

    @Override
    public MqttPayload.SubscribePayload buildPayload() {
        MqttPayload.SubscribePayload.Builder builderPayload =
                MqttPayload.SubscribePayload.newBuilder();

        MqttPayload.SubscribeTopic.Builder builderTopic =
                MqttPayload.SubscribeTopic.newBuilder();
        builderTopic.setTopicName("tracker/scene");

        MqttPayload.DeviceScenePayload.Builder reportInfoItem = MqttPayload.DeviceScenePayload.newBuilder();

        reportInfoItem.setSceneId(sceneData.getSceneId());
        reportInfoItem.setTimestamp(sceneData.getTimestamp());
        reportInfoItem.setExt(sceneData.getExtJson());
        reportInfoItem.setRetryCount(sceneData.getRetryCount());
        builderTopic.setDeviceScene(reportInfoItem.build());

        builderPayload.addTopics(builderTopic.build());

        // set seqNum
        int seqNum = DependencyManager.getInstance().getCoreSettings().nextSequence();
        builderPayload.setSeqNumber(seqNum);

        // timeStamp
        long time = TimeSyncUtil.getInstance().getSyncTime(android.os.SystemClock.elapsedRealtime());
        // This payload timestamp is the build time, separate from the scene's own timestamp set
        // above.
        builderPayload.setTimestamp(time);
        return builderPayload.build();
    }

    @Override
    public int[] getQosLevels() {
        int[] qosLevel;

        // getTopics here always returns one topic, so the result is a single QoS level of 1, one
        // level per topic.
        if (getTopics() == null) {
            qosLevel = new int[0];
        } else {
            qosLevel = new int[getTopics().length];
            Arrays.fill(qosLevel, 1);
        }
        return qosLevel;
    }
}
