/*
 * Forwards the package, trigger and messages_id entries of an incoming map into a report built by
 * ReportMsgFactory.createEvent under its own event key, with the type field enabled.
 */
package app.notifytrack;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class MessagesEvent extends BaseNotificationTrackEvent {
  private String appPackage13;
  private String trigger;
  private String messagesId;

  public MessagesEvent(Map<String, Object> map) {
    super(4, 4, map);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.appPackage13 = getStringParam(map, "ap");
    this.trigger = getStringParam(map, "trigger");
    this.messagesId = getStringParam(map, "messages_id");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "ap", this.appPackage13);
    putIfNotEmpty(params, "trigger", this.trigger);
    putIfNotEmpty(params, "messages_id", this.messagesId);
  }

  /**
   * Always 0, so the check result never depends on the parsed fields.
   */
  @Override
  protected int getCheckResult() {
    return 0;
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00476|050", params, false);
  }
}
