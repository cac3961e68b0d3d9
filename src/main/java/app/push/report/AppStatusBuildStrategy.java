/*
 * Builds the subscribe payload for reporting app status on the fixed "appinfo/appinfo" topic. One
 * topic carries one AppInfoPayload per ReportItem, and optional fields are set only when they hold
 * a positive or non-empty value. Every push type gets QoS 1. The topic's feature flag comes from
 * the channel manager, and the payload's sequence number comes from the core settings once per
 * build.
 */
package app.push.report;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.core.proto.MqttPayload.AppInfoPayload;
import com.vivo.push.core.proto.MqttPayload.SubscribePayload;
import com.vivo.push.core.proto.MqttPayload.SubscribeTopic;

import java.util.Arrays;

import ad.util.SubscribeBuilder;
import app.push.DependencyManager;
import app.util2.AppLogger;
import report.ReportItem;

public class AppStatusBuildStrategy implements SubscribeBuilder<ReportItem> {

  @Override
  public int[] getQosLevels(String[] pushTypes) {
    int[] qos;
    if (pushTypes == null) {
      qos = new int[0];
    } else {
      qos = new int[pushTypes.length];
      // One entry per push type, all 1; three types give [1, 1, 1], and null gives an empty array
      // rather than null.
      Arrays.fill(qos, 1);
    }

    return qos;
  }

  @Override
  public MqttPayload.SubscribePayload buildSubscribePayload(
      String[] pushTypes, ReportItem[] subscribeContent) {
    SubscribePayload.Builder subscribePayload = SubscribePayload.newBuilder();
    SubscribeTopic.Builder subscribeTopicBuilder = SubscribeTopic.newBuilder();
    subscribeTopicBuilder.setTopicName("appinfo/appinfo");
    subscribeTopicBuilder.setFeatureFlag(
        DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());

    if (subscribeContent != null) {
      int i = 0;
      for (ReportItem item : subscribeContent) {
        AppInfoPayload.Builder appInfoPayloadBuilder = AppInfoPayload.newBuilder();
        appInfoPayloadBuilder.setAppPkgname(item.pkgName);
        appInfoPayloadBuilder.setVersionCode(item.versionCode);
        // Zero or negative values leave the field unset, so the receiver sees the protobuf default
        // instead of an explicit value.
        if (item.clientSdkVersion > 0) {
          appInfoPayloadBuilder.setClientSdkVersion(item.clientSdkVersion);
        }
        if (item.install > 0) {
          appInfoPayloadBuilder.setInstall(item.install);
        }

        if (item.open > 0) {
          appInfoPayloadBuilder.setIsopen(item.open);
        }

        if (item.appSwitch > 0) {
          appInfoPayloadBuilder.setAuthSwitch(item.appSwitch);
        }

        if (!TextUtils.isEmpty(item.appOrigin)) {
          appInfoPayloadBuilder.setAppOrigin(item.appOrigin);
        }

        if (!TextUtils.isEmpty(item.appTag)) {
          appInfoPayloadBuilder.setMd5(item.appTag);
        }
        AppLogger.d(
            "AppStatusBuildStrategy",
            "pkg: "
                + item.pkgName
                + " isInstall:"
                + item.install
                + " isSilence："
                + item.silenceInstall);
        // The silence flag is sent only when install is exactly 1; for any other install value it
        // is omitted even if set.
        if (item.install == 1) {
          appInfoPayloadBuilder.setIsSilence(item.silenceInstall);
        }
        AppInfoPayload appInfoPayload = appInfoPayloadBuilder.build();
        // 仅取第一个应用的 userId 作为 sysUserId
        if (i == 0) {
          subscribeTopicBuilder.setSysUserId(item.userId);
          i = 1;
        }
        subscribeTopicBuilder.addAppEvent(appInfoPayload);
      }
    }

    subscribePayload.addTopics(subscribeTopicBuilder.build());
    // Each build consumes a new sequence number, even when the topic carries no app events.
    subscribePayload.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
    return subscribePayload.build();
  }
}
