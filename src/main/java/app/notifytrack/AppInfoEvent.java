/*
 * Turns an app-info Bundle into an operation report. fillBundleParams copies bundle values into a
 * map under the keys that parseParams reads back into four fields. fillParams writes those fields
 * into the outgoing params, and buildEvent wraps them with ReportMsgFactory.createOperationMsg.
 */
package app.notifytrack;

import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class AppInfoEvent extends BaseBundleTrackEvent {
  private String occa;
  private String appPackage9;
  private String anVersion;
  private String appId;

  public AppInfoEvent(Bundle bundle) {
    super(7, 15, bundle);
  }

  @Override
  protected boolean hasTypeField() {
    return false;
  }

  @Override
  protected void parseParams(Map<String, Object> map) {
    this.occa = getStringParam(map, "occa");
    this.appPackage9 = getStringParam(map, "ap");
    this.anVersion = getStringParam(map, "an_version");
    this.appId = getStringParam(map, "app_id");
  }

  @Override
  protected void fillParams(Map<String, String> params) {
    putIfNotEmpty(params, "occa", this.occa);
    putIfNotEmpty(params, "ap", this.appPackage9);
    putIfNotEmpty(params, "an_version", this.anVersion);
    putIfNotEmpty(params, "app_id", this.appId);
  }

  @Override
  protected ReportMsg buildEvent(HashMap<String, String> params) {
    return ReportMsgFactory.createOperationMsg(params);
  }

  @Override
  protected void fillBundleParams(Bundle bundle, Map<String, Object> map) {
    map.put("act_id", bundle.getInt("act_id"));
    map.put("occa", bundle.getString("occa"));
    // The "an_version" value is the running device's SDK level, not a bundle entry, so every event
    // built on one device carries the same value.
    map.put("an_version", String.valueOf(Build.VERSION.SDK_INT));
    // The bundle's "pkgName" entry is stored under "ap", the key parseParams reads.
    map.put("ap", bundle.getString("pkgName"));
    map.put("app_id", bundle.getString("app_id"));
  }
}
