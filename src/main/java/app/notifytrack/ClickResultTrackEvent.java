/*
 * Reports the result of a click on a notification as an event carrying the app package, scene and
 * action. fillBundleParams copies the Bundle's "act_id", "scene", "click_result" and "app" values
 * into trace keys. parseParams reads the last three back as strings, and fillParams emits each of
 * them only when it is non-empty.
 */
package app.notifytrack;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

public class ClickResultTrackEvent extends BaseBundleTrackEvent {
    private String action;
    private String appPackage4;
    private String scene;

    public ClickResultTrackEvent(Bundle bundle) {
        super(4, 11, bundle);
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        putIfNotEmpty(params, "ap", this.appPackage4);
        putIfNotEmpty(params, "scn", this.scene);
        putIfNotEmpty(params, "action", this.action);
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> hashMap) {
        return ReportMsgFactory.createEvent("00036|050", hashMap, false);
    }

    @Override
    protected int getCheckResult() {
        int result = super.getCheckResult();
        if (result != 0) {
            return result;
        }
        // Code 4 means a missing or empty package. It is checked only after the base check has
        // passed.
        if (TextUtils.isEmpty(this.appPackage4)) {
            return 4;
        }
        return 0;
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void parseParams(Map<String, Object> traceParams) {
        this.appPackage4 = getStringParam(traceParams, "ap");
        this.scene = getStringParam(traceParams, "scn");
        this.action = getStringParam(traceParams, "action");
    }

    @Override
    protected void fillBundleParams(Bundle bundle, Map<String, Object> traceParams) {
        // The int values are boxed with Integer.valueOf. A missing Bundle key gives 0 for each of
        // the three int fields.
        traceParams.put("act_id", Integer.valueOf(bundle.getInt("act_id")));
        traceParams.put("scn", Integer.valueOf(bundle.getInt("scene")));
        traceParams.put("action", Integer.valueOf(bundle.getInt("click_result")));
        traceParams.put("ap", bundle.getString("app"));
    }
}
