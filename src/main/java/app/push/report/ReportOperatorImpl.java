/*
 * Reports installed-app status to the server in batches over the subscribe channel.
 * reportAppStatus first applies two gates: a 24-hour throttle in game mode and an upload-count
 * limit from the subscription app config. It then records the report time and splits the items
 * into the current user's apps and userId 999 apps, dropping all others. Each group is sent
 * through MqttAction, with AppStatusBuildStrategy building the payload and AppStatusListener
 * receiving the items.
 */
package app.push.report;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ad.util.MqttAction;
import app.packagechange.ReportConfigManager;
import app.push.DependencyManager;
import app.settings.GameModeManager;
import app.status.AppStatusListener;
import app.util2.AppLogger;
import push.subscription.PushSubscriptionManager;
import report.ReportItem;

public class ReportOperatorImpl implements ReportOperator {

  @Override
  public boolean reportAppStatus(Collection<ReportItem> lists) {
    AppLogger.d("ReportOperatorImpl", "reportAppStatus.");
    if (lists != null && lists.size() > 0) {
      // 游戏模式下，24小时内不重复上报
      if (GameModeManager.getInstance().isGameMode()) {

        AppLogger.d("ReportOperatorImpl", "in game mode");
        long lastGameModeTime = DependencyManager.getInstance().getPrefs().getLastReportCompleteTime();
        // With no time recorded, the first game-mode call only stamps the time and skips
        // reporting, so a report can follow only after the 24-hour window.
        if (lastGameModeTime == 0) {
          DependencyManager.getInstance().getPrefs().updateLastReportCompleteTime();
          AppLogger.d("ReportOperatorImpl", "in game mode, not report");
          return false;
        } else {
          // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int; abs makes a clock set
          // backwards still count as elapsed time.
          if (Math.abs(System.currentTimeMillis() - lastGameModeTime) < 24 * 60 * 60 * 1000) {
            AppLogger.d(
                "ReportOperatorImpl", "in game mode, not report, because has reported in recent 24 hours");
            return false;
          }
        }
      }

      PushSubscriptionManager.getInstance().updateAppStatus(0);

      if (PushSubscriptionManager.getInstance().getAppConfig() != null) {
        AppLogger.logWithContext(
            PushCoreController.getInstance().getContext(),
            "[reportAppStatus]count: "
                + PushSubscriptionManager.getInstance().getAppConfig().getCount());
      }
      // Returns false with no app config or once its count reaches the upload limit, after
      // updateAppStatus(0) has already run.
      if (PushSubscriptionManager.getInstance().getAppConfig() == null
          || PushSubscriptionManager.getInstance().getAppConfig().getCount()
              >= ReportConfigManager.getInstance().getAppUploadCount2()) {
        return false;
      }
      // 重置本地应用缓存上传时间
      DependencyManager.getInstance().getPrefs().updateLastReportCompleteTime();
      List<ReportItem> currentUserApps = new ArrayList<>();
      List<ReportItem> systemApps = new ArrayList<>();
      Iterator<ReportItem> itor = lists.iterator();
      int count = 0;
      AppLogger.d("ReportOperatorImpl", "reportAppStatus num of apps:" + lists.size());
      int myUserId = PushInterfaceManager.getInstance().getMyUserId();
      // Every 100 items, both lists are sent and cleared, and counting restarts at 1 with the item
      // just read. With 250 items, flushes happen on reading items 101 and 201, and items 201 to
      // 250 are sent after the loop.
      while (itor.hasNext()) {
        count++;
        if (count > 100) {
          reportBatch(currentUserApps);
          reportBatch(systemApps);
          currentUserApps.clear();
          systemApps.clear();
          classifyApp(currentUserApps, systemApps, myUserId, itor.next());
          count = 1;
          continue;
        }
        classifyApp(currentUserApps, systemApps, myUserId, itor.next());
      }
      if (currentUserApps.size() > 0) {
        reportBatch(currentUserApps);
      }
      if (systemApps.size() > 0) {
        reportBatch(systemApps);
      }
      // True once the gates pass, even if every item belonged to another user and nothing was
      // sent.
      return true;
    }
    return false;
  }

  private void classifyApp(
      List<ReportItem> currentUserApps,
      List<ReportItem> systemApps,
      int myUserId,
      ReportItem item) {
    if (item.userId == myUserId) {
      currentUserApps.add(item);
    } else if (item.userId == 999) {
      systemApps.add(item);
    } // 舍弃其他用户的 APP 状态消息上报
  }

  private void reportBatch(Collection<ReportItem> list) {
    if (list == null || list.size() <= 0) {
      AppLogger.w("ReportOperatorImpl", "report no apps");
      return;
    }

    AppLogger.d("ReportOperatorImpl", "report size of apps:" + list.size());
    String[] pushType = new String[] {"appinfo/appinfo"};
    // The array has the exact size, so both toArray calls fill and return this same array, and the
    // strategy and listener share one instance.
    ReportItem[] subscribeContent = new ReportItem[list.size()];
    MqttAction.getInstance(PushCoreController.getInstance().getContext())
        .subscribeEncoded(
            null, pushType, list.toArray(subscribeContent), new AppStatusBuildStrategy(), new AppStatusListener(list.toArray(subscribeContent)));
  }
}
