/*
 * Reports a silent-button action. Package, trigger, act_id, scene and silent_button are read from
 * the input map, written out under the same keys, and sent through ReportMsgFactory.createEvent
 * with its own event key.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class SilentButtonEvent extends BaseNotificationTrackEvent {
  private String appPackage10;
  private String trigger;
  private String actId2;
  private String scene;
  private String silentButton;

  public SilentButtonEvent(Map<String, Object> map) {
    super(2, 100, map);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.appPackage10 = getStringParam(map, "ap");
    this.trigger = getStringParam(map, "trigger");
    this.actId2 = getStringParam(map, "act_id");
    // The scene is read from "scn" directly, so no key rename happens between input and report.
    this.scene = getStringParam(map, "scn");
    this.silentButton = getStringParam(map, "silent_button");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage10);
    putIfNotEmpty(params, "trigger", this.trigger);
    putIfNotEmpty(params, "act_id", this.actId2);
    putIfNotEmpty(params, "scn", this.scene);
    putIfNotEmpty(params, "silent_button", this.silentButton);
  }

  /**
   * Always 0, so the check never depends on the parsed fields.
   */
  @Override
  protected int getCheckResult() {
    return 0;
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00223|050", params, false);
  }
}
