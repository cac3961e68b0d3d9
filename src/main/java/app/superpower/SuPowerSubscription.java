/*
 * Turns a list of power-save upload objects into an MQTT subscribe request on the dev_sync topic.
 * The constructor splits objects into the current user's group and the user-999 group, and every
 * other user id and every null is dropped. Each non-empty group becomes one topic entry in
 * getTopics and one SubscribeTopic in buildPayload, both in the order user then 999, which
 * SuPowerSyncListener relies on to pair acknowledgements with topics by index.
 */
package app.superpower;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.push.DependencyManager;

import ad.util.SubscribeRequest;

import app.util2.Logger2;

/**
 * 订阅类
 */
public class SuPowerSubscription implements SubscribeRequest {

    private static final String TOPIC_DEV_SYNC = "dev_sync/dev_sync";
    /**
     * Objects whose user id matches the current user's id.
     */
    private List<PowerUploadObj> userObjs = new ArrayList<>();
    // entries of user 999, uploaded as their own topic
    private List<PowerUploadObj> globalObjs = new ArrayList<>();

    public SuPowerSubscription(List<PowerUploadObj> objs) {
        if (objs != null) {
            int userId = DependencyManager.getInstance().getPushCallback().getMyUserId();
            for (PowerUploadObj uploadObj : objs) {
                if (uploadObj != null) {
                    int uId = uploadObj.getUserId();
                    if (uId == userId) {
                        userObjs.add(uploadObj);
                    } else if (uId == 999) {
                        globalObjs.add(uploadObj);
                    }
                }
            }
        }
    }

    @Override
    public String[] getTopics() {

        List<String> topics = new ArrayList<>();

        if (userObjs.size() > 0) {
            topics.add(TOPIC_DEV_SYNC);
        }

        if (globalObjs.size() > 0) {
            topics.add(TOPIC_DEV_SYNC);
        }

        String[] target = new String[topics.size()];

        String[] topicsArray = topics.toArray(target);

        return topicsArray;
    }

    @Override
    public Object getPayloadObject() {
        return null;
    }

    @Override
    public MqttPayload.SubscribePayload buildPayload() {

        MqttPayload.SubscribePayload.Builder builder = MqttPayload.SubscribePayload.newBuilder();

        if (userObjs.size() > 0) {
            builder.addTopics(buildSubscribeTopic(userObjs, DependencyManager.getInstance().getPushCallback().getMyUserId()).build());
        }

        if (globalObjs.size() > 0) {
            builder.addTopics(buildSubscribeTopic(globalObjs, 999).build());
        }

        builder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        return builder.build();
    }

    @Override
    public int[] getQosLevels() {
        if (getTopics() == null) {
            return new int[]{};
        }

        int[] qosLevels = new int[getTopics().length];

        Arrays.fill(qosLevels, 1);
        return qosLevels;
    }

    /**
     * Merges a group into a single device event: device state and upload type come from the last
     * matching object, the timestamp is the largest updateTime, and each object with a package
     * name adds one app entry. Example: update times 5 and 9 give timestamp 9. Returns null for an
     * empty group, but the callers only pass non-empty groups.
     */
    private MqttPayload.SubscribeTopic.Builder buildSubscribeTopic(List<PowerUploadObj> suPowerUploadObjs, int userId) {
        if (suPowerUploadObjs == null || suPowerUploadObjs.size() <= 0) {
            Logger2.debug("TAG", " getSuperPoBuilder suPowerUploadObjs isempty ");
            return null;
        }
        MqttPayload.SubscribeTopic.Builder builder = MqttPayload.SubscribeTopic.newBuilder();
        builder.setTopicName(TOPIC_DEV_SYNC);
        builder.setSysUserId(userId);

        MqttPayload.DevicePayload.Builder devicePayloadBuilder = MqttPayload.DevicePayload.newBuilder();
        for (PowerUploadObj suPowerUploadObj : suPowerUploadObjs) {
            // Objects are filtered by user id again, so only entries for this topic's user
            // contribute.
            if (suPowerUploadObj != null && suPowerUploadObj.getUserId() == userId) {

                devicePayloadBuilder.setDeviceState(suPowerUploadObj.getDeviceState());

                if (devicePayloadBuilder.getTimestamp() < suPowerUploadObj.getUpdateTime()) {//取时间最长的
                    devicePayloadBuilder.setTimestamp(suPowerUploadObj.getUpdateTime());
                }
                devicePayloadBuilder.setUploadType(suPowerUploadObj.getUploadType() == 1
                        ? MqttPayload.SuperSavingUploadType.ALL : MqttPayload.SuperSavingUploadType.UPDATE);
                if (!TextUtils.isEmpty(suPowerUploadObj.getPkgName())) {//全量的情况下可能没有app信息
                    MqttPayload.SuperSavingAppInfo.Builder superSavingAppInfo = MqttPayload.SuperSavingAppInfo.newBuilder();
                    superSavingAppInfo.setAppPkgname(suPowerUploadObj.getPkgName());
                    // The operation type is mapped to the handle type by its number.
                    superSavingAppInfo.setHandleType(MqttPayload.SuperSavingHandleType.valueOf(suPowerUploadObj.getOperationType()));
                    devicePayloadBuilder.addSuperSavingAppInfo(superSavingAppInfo.build());
                }
            }
        }

        builder.setDeviceEvent(devicePayloadBuilder.build());
        // The feature flag is set only when a channel manager is available.
        if (DependencyManager.getInstance().getChannelManager() != null) {
            builder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
        }
        return builder;
    }
}
