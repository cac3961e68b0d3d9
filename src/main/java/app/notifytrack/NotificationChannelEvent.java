/*
 * Builds a notification-channel report from an input map. When the message id is not valid, it
 * enriches the report from the device: it adds whether the package integrates push and, on API 26
 * and later, the channel's live name and importance found through findChannel. After reporting,
 * onReported runs a background task that records shield data for the message and saves the
 * package's current notification-enabled state. buildEvent uses the same message-id check to
 * choose between a named event and a client message.
 */
package app.notifytrack;

import android.app.NotificationChannel;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.behavior.ModelFeatureCollector;
import app.push.DependencyManager;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import ad.util.MessageIdentity;
import app.util2.CollectionUtils;
import app.util2.NumberParser;
import app.util2.PackageSelector;
import app.util2.ThreadPools;

public class NotificationChannelEvent extends BaseMessageTrackEvent {
  private String ingState;
  private String scene;
  private String sdFlag;
  private String notifyId;
  private String value;
  private String channelId;
  private String channelName;
  private String defaultExpandStatus;
  private String expandStatus;
  private String isChannel;
  private String notificationClose;

  public NotificationChannelEvent(Map<String, Object> map) {
    super(3, 5, map);
  }

  @Override
  protected boolean hasTypeField() {
    return false;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.appPackage = getStringParam(map, "ap");
    this.ingState = getStringParam(map, "ing");
    this.scene = getStringParam(map, "scene");
    this.sdFlag = getStringParam(map, "sd");
    this.notifyId = getStringParam(map, "notify_id");
    this.value = getStringParam(map, "value");
    this.channelId = getStringParam(map, "ci");
    this.channelName = getStringParam(map, "cn");
    this.defaultExpandStatus = getStringParam(map, "default_expandstatus");
    this.expandStatus = getStringParam(map, "expand_status");
    this.isChannel = getStringParam(map, "is_channel");
    this.notificationClose = getStringParam(map, "isNotificationClose");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage);
    putIfNotEmpty(params, "ing", this.ingState);
    putIfNotEmpty(params, "scn", this.scene);
    putIfNotEmpty(params, "sd", this.sdFlag);
    putIfNotEmpty(params, "notify_id", this.notifyId);
    putIfNotEmpty(params, "value", this.value);
    putIfNotEmpty(params, "ci", this.channelId);
    putIfNotEmpty(params, "cn", this.channelName);
    putIfNotEmpty(params, "default_expandstatus", this.defaultExpandStatus);
    putIfNotEmpty(params, "expand_status", this.expandStatus);
    putIfNotEmpty(params, "is_channel", this.isChannel);
    // Enrichment runs only for events without a valid message id and with a package name, the same
    // case in which buildEvent sends a named event.
    if (!isMessageIdValid() && !TextUtils.isEmpty(this.appPackage)) {
      putIfNotEmpty(
          params,
          "is_integrate_push",
          String.valueOf(
              PackageSelector.isIntegratePush(
                  PushCoreController.getInstance().getContext(), this.appPackage)));
      if (!TextUtils.isEmpty(this.channelId) && hasValidUserId()) {
        // The user id string is parsed to an int for the lookup; hasValidUserId gates this call.
        NotificationChannel targetChannel =
            findChannel(this.appPackage, NumberParser.parseInt(this.sysUserId), this.channelId);
        if (targetChannel != null) {
          if (Build.VERSION.SDK_INT >= 26) {
            if (!TextUtils.isEmpty(targetChannel.getName())) {
              // Written after the input's "cn" entry, so the device's channel name takes its place
              // when it is non-empty.
              putIfNotEmpty(params, "cn", targetChannel.getName().toString());
            }
            putIfNotEmpty(params, "impt", String.valueOf(targetChannel.getImportance()));
          }
        }
      }
    }
    if (!TextUtils.isEmpty(this.notificationClose)) {
      putIfNotEmpty(params, "isNotificationClose", this.notificationClose);
    }
  }

  @Override
  protected int getCheckResult() {
    return 0;
  }

  @Override
  protected void onReported(Map<String, String> params) {
    // Base handling runs first, then the extra work moves off the calling thread through
    // ThreadPools.
    super.onReported(params);
    ThreadPools.executeAsync(
        new Runnable() {
          @Override
          public void run() {
            ModelFeatureCollector.getInstance()
                .reportShield(new MessageIdentity(messageId, sysUserId));
            // sysUserId, or this process's own user id as the fallback, selects which user's app
            // info is looked up.
            int uid =
                NumberParser.parseIntOr(
                    sysUserId,
                    PushInterfaceManager.getInstance().getMyUserId());
            AppInfo targetAppInfo =
                DependencyManager.getInstance().getAppInfoManager().getAppInfo(appPackage, uid);
            if (targetAppInfo != null) {
              boolean enabled =
                  DependencyManager.getInstance()
                      .getChannelManager()
                      .isNotificationsEnabled(appPackage, targetAppInfo.getUid());
              // The enabled check uses the app's uid from AppInfo, while the saved status is keyed
              // by the user id; enabled maps to 2 and disabled to 1.
              DependencyManager.getInstance()
                  .getReportManager()
                  .saveShieldStatus(appPackage, uid, enabled ? 2 : 1, 31);
            }
          }
        });
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    if (!isMessageIdValid()) {
      return ReportMsgFactory.createEvent("00370|050", params, true);
    }
    return ReportMsgFactory.createClientMsg(params);
  }

  /**
   * Returns the channel of pkgName for the given user whose id equals channelId. It returns null
   * when the id is empty, the app is unknown for that user, or the package has no channels.
   */
  protected NotificationChannel findChannel(String pkgName, int sysUserId, String channelId) {
    if (TextUtils.isEmpty(channelId)) {
      return null;
    }
    AppInfo appInfo =
        DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkgName, sysUserId);
    if (appInfo == null) {
      return null;
    }
    List<NotificationChannel> channelList =
        PushInterfaceManager.getInstance()
            .getNotificationChannelsForPackage(pkgName, appInfo.getUid(), false);
    if (CollectionUtils.isEmpty(channelList)) {
      return null;
    }
    for (NotificationChannel nc : channelList) {
      // NotificationChannel exists only from API 26, so on older releases every entry is skipped
      // and the method returns null; null entries are skipped too.
      if ((Build.VERSION.SDK_INT < 26) || nc == null) {
        continue;
      }
      if (TextUtils.equals(nc.getId(), channelId)) {
        return nc;
      }
    }
    return null;
  }
}
