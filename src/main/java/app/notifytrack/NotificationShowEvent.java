/*
 * Copies package, scene, ing state, status and datetime from the input map into a client message
 * for a notification show, with no further checks or lookups.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class NotificationShowEvent extends BaseMessageTrackEvent {
  private String scene;
  private String ingState;
  private String status;
  private String datetime;

  public NotificationShowEvent(Map<String, Object> map) {
    super(6, 4, map);
  }

  @Override
  protected boolean hasTypeField() {
    return false;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.appPackage = getStringParam(map, "ap");
    this.scene = getStringParam(map, "scene");
    this.ingState = getStringParam(map, "ing");
    this.status = getStringParam(map, "s");
    this.datetime = getStringParam(map, "dtm");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage);
    // The input key "scene" becomes "scn" in the report; every other key keeps its name.
    putIfNotEmpty(params, "scn", this.scene);
    putIfNotEmpty(params, "ing", this.ingState);
    putIfNotEmpty(params, "s", this.status);
    // "dtm" is passed through as the string read from the map, with no reformatting here.
    putIfNotEmpty(params, "dtm", this.datetime);
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createClientMsg(params);
  }
}
