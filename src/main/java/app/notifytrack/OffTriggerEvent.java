/*
 * Reports an off-trigger action. Package, off_trigger and act_id are read from the input map,
 * written out under the same keys, and sent through ReportMsgFactory.createEvent with its own
 * event key.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class OffTriggerEvent extends BaseNotificationTrackEvent {
  private String appPackage11;
  private String offTrigger;
  private String actId3;

  public OffTriggerEvent(Map<String, Object> map) {
    super(3, 100, map);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.appPackage11 = getStringParam(map, "ap");
    this.offTrigger = getStringParam(map, "off_trigger");
    this.actId3 = getStringParam(map, "act_id");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage11);
    putIfNotEmpty(params, "off_trigger", this.offTrigger);
    // act_id comes from the input map here, not from a Bundle.
    putIfNotEmpty(params, "act_id", this.actId3);
  }

  /**
   * Always 0, so no field contents can change the check.
   */
  @Override
  protected int getCheckResult() {
    return 0;
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00224|050", params, false);
  }
}
