/*
 * Carries a notification button action. parseParams pulls package, scene, notify id, button and
 * real style from the incoming map, and fillParams writes them out. buildEvent sends them with
 * ReportMsgFactory.createEvent under its own event key.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class NotificationButtonEvent extends BaseMessageTrackEvent {
  private String scene;
  private String notifyId;
  private String button;
  private String realStyle;

  public NotificationButtonEvent(Map<String, Object> map) {
    super(13, 204, map);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.appPackage = getStringParam(map, "ap");
    this.scene = getStringParam(map, "scene");
    this.notifyId = getStringParam(map, "notify_id");
    this.button = getStringParam(map, "button");
    this.realStyle = getStringParam(map, "real_style");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage);
    // The "scene" input is written under the shorter "scn" key; the other fields keep their input
    // names.
    putIfNotEmpty(params, "scn", this.scene);
    putIfNotEmpty(params, "notify_id", this.notifyId);
    putIfNotEmpty(params, "button", this.button);
    putIfNotEmpty(params, "real_style", this.realStyle);
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00237|050", params, false);
  }
}
