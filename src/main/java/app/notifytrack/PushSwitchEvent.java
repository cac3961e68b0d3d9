/*
 * Reports a push switch state from a Bundle. The put helpers copy named entries into the map, and
 * parseParams then reads back switch status, SDK version and client id for a named event.
 */
package app.notifytrack;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class PushSwitchEvent extends BaseBundleTrackEvent {
  private String switchStatus;
  private String anVersion;
  private String clientId;

  public PushSwitchEvent(Bundle bundle) {
    super(6, 14, bundle);
  }

  @Override
  protected boolean hasTypeField() {
    return true;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.switchStatus = getStringParam(map, "sw_st");
    this.anVersion = getStringParam(map, "an_version");
    this.clientId = getStringParam(map, "client_id");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "sw_st", this.switchStatus);
    putIfNotEmpty(params, "an_version", this.anVersion);
    putIfNotEmpty(params, "client_id", this.clientId);
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createEvent("00087|050", params, false);
  }

  @Override
  protected void fillBundleParams(Bundle bundle, Map<String, Object> map) {
    // act_id is copied as an int, the rest as strings.
    putIntParam(bundle, map, "act_id");
    putStringParam(bundle, map, "sw_st");
    // "nt" and "os_version" are copied into the map, but parseParams does not read them, so this
    // class never passes them into the report params.
    putStringParam(bundle, map, "nt");
    putStringParam(bundle, map, "an_version");
    putStringParam(bundle, map, "os_version");
    putStringParam(bundle, map, "client_id");
  }
}
