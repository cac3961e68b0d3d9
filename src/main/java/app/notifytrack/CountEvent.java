/*
 * Reports a count taken from a Bundle: fillBundleParams puts the bundle's "num" under the key
 * parseParams reads, fillParams forwards it, and buildEvent sends it as an operation message.
 */
package app.notifytrack;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class CountEvent extends BaseBundleTrackEvent {
  private String num;

  public CountEvent(Bundle bundle) {
    super(1, 10, bundle);
  }

  @Override
  protected boolean hasTypeField() {
    return false;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.num = getStringParam(map, "num");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "num", this.num);
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createOperationMsg(params);
  }

  @Override
  protected void fillBundleParams(Bundle bundle, Map<String, Object> map) {
    map.put("act_id", bundle.getInt("act_id"));
    // Bundle.getInt yields 0 when "num" is absent, so a missing count reaches the map as 0, not
    // null.
    map.put("num", bundle.getInt("num"));
  }
}
