/*
 * Tracks each open and close of the notification bar under a shared trace id. open starts a new id
 * and reports a pull-down; close reports a pull-up and schedules the id to be cleared after a
 * configured delay. getPath exposes the id, and contains and remove tell callers whether an event
 * id or numeric event type is in the configured lists. onRefresh, reached through the refresh
 * registry the constructor joins, reloads both lists from the config.
 */
package app.notifytrack;

import android.text.TextUtils;

import app.callback.RefreshListener;
import app.ids.TraceIdGenerator;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.notify3.NotificationCenterChangeObserver;
import app.push.ListenerRegistry;
import app.push.config.PushConfig2;
import app.report.ReporterCenter;
import app.timer.TimerManager;
import app.util.DeviceUtil;
import app.util2.Logger2;
import app.util2.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationBarTracker implements EventStore, RefreshListener {
  private PushConfig2 config;
  /**
   * Null until the first open and set to "" by the close timer; volatile so the timer's write is
   * visible to threads calling getPath.
   */
  private volatile String traceId;
  private volatile long pullDownTime;
  private Set<String> eventIds = new HashSet<>();
  private List<Integer> eventTypes = new ArrayList<>();
  /**
   * Id of the pending clear-trace-id task, or -1 when none is scheduled; open uses it to cancel a
   * reset that would otherwise wipe the new id.
   */
  private volatile int delayTaskId = -1;

  public NotificationBarTracker(PushConfig2 config) {
    this.config = config;
    eventIds = config.getAddTraceIdEventIdList();
    eventTypes = config.getAddTraceIdEventTypeList();
    ListenerRegistry.getInstance().getRefreshCache().register(this);
  }

  private void reportPullDown() {
    if (!config.isReportStatusBarStateChanged()) {
      Logger2.e(
          "NotificationBarChangedImpl",
          "reportNotifyPullDown:",
          " isclose:");
      return;
    }
    Map<String, String> map = new HashMap<>();
    map.put("act_id", String.valueOf(201));
    // Only an orientation value of 1 maps to 1; every other value is sent as 0.
    map.put("screen_direction", String.valueOf(DeviceUtil.getOrientation() == 1 ? 1 : 0));
    int mergerState = NotificationCenterChangeObserver.getInstance().getMergedState();
    if (mergerState > 0) {
      map.put("notification_center", String.valueOf(mergerState));
    }
    map.put("traceId", this.getPath());
    OfflineMessage msg = ReportMsgFactory.createEvent("00679|050", map, true);
    ReporterCenter.getInstance().report(msg);
    Logger2.e("NotificationBarChangedImpl", "reportNotifyPullDown:  params:", map);
  }

  private void reportPullUp() {
    if (!config.isReportStatusBarStateChanged()) {
      Logger2.e(
          "NotificationBarChangedImpl",
          "reportNotifyPullUp:",
          " isclose:");
      return;
    }
    // traceId is null before the first open and "" after the delayed reset, so a pull-up with no
    // live trace is not reported.
    if (TextUtils.isEmpty(this.getPath())) {
      Logger2.e("NotificationBarChangedImpl", "reportNotifyPullUp:getTraceId() ", this.getPath());
      return;
    }
    Map<String, String> map = new HashMap<>();
    map.put("act_id", String.valueOf(202));
    map.put("screen_direction", String.valueOf(DeviceUtil.getOrientation() == 1 ? 1 : 0));
    map.put("down_time", String.valueOf(Math.abs(System.currentTimeMillis() - pullDownTime)));

    int mergerState = NotificationCenterChangeObserver.getInstance().getMergedState();
    if (mergerState > 0) {
      map.put("notification_center", String.valueOf(mergerState));
    }
    map.put("traceId", this.getPath());
    OfflineMessage msg = ReportMsgFactory.createEvent("00680|050", map, true);
    ReporterCenter.getInstance().report(msg);
    Logger2.e("NotificationBarChangedImpl", "reportNotifyPullUp:", " params:", map);
  }

  @Override
  public boolean contains(final String eventId) {
    Logger2.e("NotificationBarChangedImpl", "isNeedAddTracIdEventID: ", eventId);
    // Null or empty ids are rejected up front, so they never match the set.
    if (TextUtils.isEmpty(eventId)) {
      return false;
    }
    {
      if (this.eventIds.contains(eventId)) {
        return true;
      }
      return false;
    }
  }

  @Override
  public void open() {
    // A pull-down during the delay after a previous pull-up cancels that pending reset, so it
    // cannot clear the trace id created below.
    if (delayTaskId != -1) {
      Logger2.e(
          "NotificationBarChangedImpl",
          "onNotificationBarPullDown stopTimer  :",
          TimerManager.getHandlerTimer().cancel(delayTaskId),
          "  mDelayTaskId= ",
          delayTaskId);
    }
    pullDownTime = System.currentTimeMillis();
    // A fresh id per pull-down, so the pull-down report and later callers of getPath share it
    // until the reset runs.
    traceId = TraceIdGenerator.next();
    reportPullDown();
  }

  @Override
  public void close() {
    reportPullUp();
    // Example: down at 10000 ms and up at 10300 ms give 300; with a minimum gap of 500 the delay
    // becomes 0, and with a gap of 200 the configured reset delay is kept.
    long dentaTime = Math.abs(System.currentTimeMillis() - pullDownTime);
    int delayTime = config.getResetTraceIdDelayTime();
    // A pull-up right after the pull-down clears the trace id without delay.
    if (dentaTime < config.getNotificationBarPullDownPullUpMinGapTime()) {
      delayTime = 0;
    }
    delayTaskId =
        TimerManager.getHandlerTimer()
            .schedule(
                new Runnable() {
                  @Override
                  public void run() {
                    traceId = "";
                    delayTaskId = -1;
                  }
                },
                delayTime);
    Logger2.e(
        "NotificationBarChangedImpl",
        "onNotificationBarPullUp startTimer mDelayTaskId :",
        delayTaskId,
        " delayTime= ",
        delayTime);
    // Zeroing the start time means a later close without an open measures its gap from 0, which
    // exceeds any small minimum gap.
    pullDownTime = 0L;
  }

  @Override
  public String getPath() {
    return traceId;
  }

  @Override
  public boolean remove(final String eventType) {
    Logger2.e("NotificationBarChangedImpl", "isNeedAddTracIdEventType: ", eventType);
    if (TextUtils.isEmpty(eventType)) {
      return false;
    }
    {
      // The type string is parsed to an int and boxed, so it matches only when the parsed value
      // equals an Integer in the list.
      if (this.eventTypes.contains(NumberParser.parseInt(eventType))) {
        return true;
      }
      return false;
    }
  }

  @Override
  public void onRefresh() {
    // contains and remove read these fields directly, so they see the new lists from their next
    // call on.
    Logger2.info("NotificationBarChangedImpl", "onServerConfigChanged");
    eventIds = config.getAddTraceIdEventIdList();
    eventTypes = config.getAddTraceIdEventTypeList();
  }
}
