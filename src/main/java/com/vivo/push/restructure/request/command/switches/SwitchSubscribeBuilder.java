/*
 * Turns one package's switch set into a subscribe payload with exactly one topic. Each non-null
 * switch becomes an inner-switch entry carrying its ID and status. The topic also gets the package
 * name, the topic name passed in, and the channel manager's core switch flag.
 */
package com.vivo.push.restructure.request.command.switches;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPayload;

import java.util.List;

import app.push.DependencyManager;

import ad.util.TopicPayloadFactory;

public class SwitchSubscribeBuilder implements TopicPayloadFactory<AppSwitchSet> {

    @Override
    public MqttPayload.SubscribePayload buildPayload(String pkgName, AppSwitchSet appInfo) {
        MqttPayload.SubscribePayload.Builder payloadBuilder = MqttPayload.SubscribePayload.newBuilder();
        MqttPayload.SubscribeTopic.Builder topicBuilder = MqttPayload.SubscribeTopic.newBuilder();
        // With a null set, the topic still carries the topic name and feature flag, but no switch
        // entries or package name.
        if (appInfo != null) {
            List<UserSwitchDS> switches = appInfo.getSwitches();
            for (UserSwitchDS userSwitch : switches) {
                if (userSwitch != null) {
                    MqttPayload.AppInnerSwitchPayload.Builder builder = MqttPayload.AppInnerSwitchPayload.newBuilder();
                    builder.setSwitchId(userSwitch.getID());
                    builder.setStatus(userSwitch.getStatus());
                    topicBuilder.addAppInnerSwitchEvent(builder.build());
                }
            }
            if (!TextUtils.isEmpty(appInfo.getPackageName())) {
                topicBuilder.setAppPkgname(appInfo.getPackageName());
            }
        }

        // Empty strings are not set, so those protobuf fields keep their defaults.
        if (!TextUtils.isEmpty(pkgName)) {
            topicBuilder.setTopicName(pkgName);
        }

        // 特征值判断
        int mFeature = DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag();
        topicBuilder.setFeatureFlag(mFeature);
        payloadBuilder.addTopics(topicBuilder.build());
        return payloadBuilder.build();
    }
}
