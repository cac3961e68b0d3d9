/*
 * Reports a trigger action: package, trigger and act_id move unchanged from the input map to the
 * report params and are sent through ReportMsgFactory.createEvent with its own event key.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class TriggerEvent extends BaseNotificationTrackEvent {
  private String appPackage12;
  private String trigger;
  private String actId4;

  public TriggerEvent(Map<String, Object> map) {
    // Shares 100 as the second constructor argument with SilentButtonEvent and OffTriggerEvent,
    // differing only in the first.
    super(1, 100, map);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.appPackage12 = getStringParam(map, "ap");
    this.trigger = getStringParam(map, "trigger");
    this.actId4 = getStringParam(map, "act_id");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage12);
    putIfNotEmpty(params, "trigger", this.trigger);
    putIfNotEmpty(params, "act_id", this.actId4);
  }

  /**
   * Always 0; the check result is the same whatever the parsed values are.
   */
  @Override
  protected int getCheckResult() {
    return 0;
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00222|050", params, false);
  }
}
