/*
 * Copies package, scene, ignore flag and status from the input map into a client message, with no
 * device lookups or extra checks.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class NotificationIgnoreEvent extends BaseMessageTrackEvent {
  private String scene;
  private String ignoreFlag;
  private String status;

  public NotificationIgnoreEvent(Map<String, Object> map) {
    super(7, 9, map);
  }

  @Override
  protected boolean hasTypeField() {
    return false;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    // appPackage is inherited from BaseMessageTrackEvent, which this class fills but does not
    // declare.
    this.appPackage = getStringParam(map, "ap");
    this.scene = getStringParam(map, "scene");
    this.ignoreFlag = getStringParam(map, "ig");
    this.status = getStringParam(map, "s");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage);
    // Read from "scene" but written as "scn".
    putIfNotEmpty(params, "scn", this.scene);
    putIfNotEmpty(params, "ig", this.ignoreFlag);
    putIfNotEmpty(params, "s", this.status);
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createClientMsg(params);
  }
}
