/*
 * Reports a notification-bar pull-up from a Bundle and sets the cached bar count back to 0 on
 * construction, the counterpart of PullDownEvent setting it to 1. The bundle's duration becomes
 * down_time. Collapse direction and notification center are reported only when isValid accepts
 * them.
 */
package app.notifytrack;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.behavior.NotificationBarStats;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class PullUpEvent extends BaseBundleTrackEvent {
  private String downTime;
  private String collapseDirection;
  private String notificationCenter;

  public PullUpEvent(Bundle bundle) {
    super(9, 202, bundle);
    NotificationBarStats.setCachedCount(0);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.downTime = getStringParam(map, "down_time");
    this.collapseDirection = getStringParam(map, "collapse_direction");
    this.notificationCenter = getStringParam(map, "notification_center");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "down_time", this.downTime);
    if (isValid(this.collapseDirection)) {
      putIfNotEmpty(params, "collapse_direction", this.collapseDirection);
    }
    if (isValid(this.notificationCenter)) {
      putIfNotEmpty(params, "notification_center", this.notificationCenter);
    }
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00331|050", params, true);
  }

  @Override
  protected void fillBundleParams(Bundle bundle, Map<String, Object> map) {
    map.put("act_id", bundle.getInt("act_id"));
    // The duration is read as a long, and getLong gives 0 when the key is missing.
    map.put("down_time", bundle.getLong("duration"));
    // A missing collapse direction or notification center defaults to -1 before isValid sees it.
    map.put("collapse_direction", bundle.getInt("collapse_direction", -1));
    map.put("notification_center", bundle.getInt("notification_center", -1));
  }
}
