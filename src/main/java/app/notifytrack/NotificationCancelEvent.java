/*
 * Reports a notification cancel with only the package and notify id, copied from the input map
 * into params and sent through ReportMsgFactory.createEvent.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class NotificationCancelEvent extends BaseMessageTrackEvent {
  private String notifyId;

  public NotificationCancelEvent(Map<String, Object> map) {
    super(14, 203, map);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    // appPackage is an inherited field, so this class fills it without declaring it.
    this.appPackage = getStringParam(map, "ap");
    this.notifyId = getStringParam(map, "notify_id");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage);
    putIfNotEmpty(params, "notify_id", this.notifyId);
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00238|050", params, false);
  }
}
