/*
 * Reports a notification-bar pull-down from a Bundle and sets the cached bar count to 1 on
 * construction. When the event happens, onTrackEventHappen refreshes a scene tracker with "106"
 * for a down direction of "0", or with "105" when device flags are enabled. fillBundleParams maps
 * the bundle into the keys parseParams reads.
 */
package app.notifytrack;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.behavior.NotificationBarStats;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import push.scene.SceneSignalManager;
import app.util2.DeviceFlags;

public class PullDownEvent extends BaseBundleTrackEvent {
  private String screenDirection;
  private String scene;
  private String downDirection;
  private String notificationCenter;

  public PullDownEvent(Bundle bundle) {
    super(8, 201, bundle);
    NotificationBarStats.setCachedCount(1);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void onTrackEventHappen() {
    super.onTrackEventHappen();
    // Returning here means a "0" direction never reaches the DeviceFlags branch, so the two
    // refreshes never both run.
    if ("0".equals(downDirection)) {
      SceneSignalManager.getInstance().refreshTracker("106");
      return;
    }
    if (DeviceFlags.isEnabled()) {
      SceneSignalManager.getInstance().refreshTracker("105");
    }
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.screenDirection = getStringParam(map, "screen_direction");
    this.scene = getStringParam(map, "scn");
    this.downDirection = getStringParam(map, "down_direction");
    this.notificationCenter = getStringParam(map, "notification_center");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "screen_direction", this.screenDirection);
    putIfNotEmpty(params, "scn", this.scene);
    if (isValid(this.downDirection)) {
      putIfNotEmpty(params, "down_direction", this.downDirection);
    }
    if (isValid(this.notificationCenter)) {
      putIfNotEmpty(params, "notification_center", this.notificationCenter);
    }
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00330|050", params, true);
  }

  @Override
  protected void fillBundleParams(Bundle bundle, Map<String, Object> map) {
    map.put("act_id", bundle.getInt("act_id"));
    // The bundle's "scene" value is stored as "scn", the key parseParams and fillParams use.
    map.put("scn", bundle.getInt("scene"));
    map.put("screen_direction", bundle.getInt("screen_direction"));
    // Absent keys default to -1 here, and isValid in fillParams decides whether they are reported.
    map.put("down_direction", bundle.getInt("down_direction", -1));
    map.put("notification_center", bundle.getInt("notification_center", -1));
  }
}
