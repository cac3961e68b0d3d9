/*
 * Reports that all notifications were cleared, sent as operation messages in pages of five
 * entries. The constructor tells FixExposeManager about the clear once the base constructor
 * returns. fillBundleParams copies the Bundle's top-level values into trace keys and keeps only
 * the "arr" entries with a usable push id. report() records the clear-all behavior, checks the
 * result, then turns each page into JSON. While each entry is written, its message is also cleared
 * through DispatchManager.
 */
package app.notifytrack;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.behavior.UserBehaviorFeatureCollector;
import dispatch.DispatchManager;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.notification3.FixExposeManager;
import app.report.ReporterCenter;
import push.scene.SceneSignalManager;
import app.util2.Logger2;

public class RemoveAllTrackEvent extends BaseBundleTrackEvent {
    protected String appPackage3;
    protected String clearType;
    protected String scene;
    /**
     * Holds the entries whose push id is neither 0 nor missing. fillBundleParams fills it and
     * report() pages through it.
     */
    private List<Bundle> pendingBundles;

    public RemoveAllTrackEvent(Bundle bundle) {
        super(3, 2, bundle);
        FixExposeManager.getInstance().onNotificationClearAll(bundle);
    }

    /**
     * Every entry of the page is written out, unlike BatchBlockTrackEvent, which skips some. Each
     * entry's message is cleared as it is written. If a JSONException occurs midway, the earlier
     * entries are already cleared even though the page returns null.
     */
    private String toJsonString(List<Bundle> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        try {
            JSONArray array = new JSONArray();
            for (Bundle next : list) {
                JSONObject obj = new JSONObject();
                long pushId = next.getLong("pushId");
                int userId = next.getInt("sysUserId");
                obj.put("message_id", pushId);
                obj.put("sd", next.getLong("show_duration"));
                obj.put("ing", next.getBoolean("in_group"));
                obj.put("sysUserId", userId);
                obj.put("in_loc", next.getString("in_loc"));
                obj.put("is_smart", next.getInt("is_smart", -1));
                obj.put("clear_type", next.getInt("clear_type", -1));
                obj.put("default_expandstatus", next.getInt("default_expandstatus", -1));
                obj.put("expand_status", next.getInt("expand_status", -1));
                // Any int field the entry lacks is written as -1. "scn" comes from the entry's
                // "scene" key.
                obj.put("scn", next.getInt("scene", -1));
                obj.put("ap", next.getString("package"));
                obj.put("clear_type", next.getInt("clear_type", -1));
                array.put(obj);
                DispatchManager.getInstance().clearMessage(String.valueOf(pushId), userId);
            }
            Logger2.d("VpushNotificationRemoveAllTrackEvent", "convertJsonArrayString: " + array.toString());
            if (array.length() == 0) {
                return null;
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops entries whose push id is 0 or absent, which reads as the -1 default. Example: ids 12,
     * 0 and none leave one entry.
     */
    private List<Bundle> filterValidBundles(List<Bundle> list) {
        Logger2.d("VpushNotificationRemoveAllTrackEvent", "srcBundle.size=" + list.size());
        ArrayList resultBundle = new ArrayList();
        for (Bundle srcBundle : list) {
            long pushId = srcBundle.getLong("pushId", -1);
            if (!(pushId == 0 || pushId == -1)) {
                resultBundle.add(srcBundle);
            }
        }
        Logger2.d("VpushNotificationRemoveAllTrackEvent", "resultBundle.size=" + resultBundle.size());
        return resultBundle;
    }

    @Override
    public void report() {
        // This is recorded before the check, so a clear-all counts in the behavior features even
        // when it is not reported.
        UserBehaviorFeatureCollector.recordClearAllEvent();
        // No getCheckResult override exists here, so the base check decides. The loop after it
        // needs fillBundleParams to have created pendingBundles.
        int result = getCheckResult();
        if (result != 0) {
            Logger2.d("VpushNotificationRemoveAllTrackEvent", "result:" + result);
            return;
        }
        Map<String, String> params = buildParams();
        fillParams(params);
        logBeforeReport(params);
        // reported in pages of five entries
        for (int i = 0; i < this.pendingBundles.size(); i += 5) {
            // Example with 7 entries: i=0 sends 0..5. pageSize 10 is not below 7, so i=5 sends
            // 5..7.
            int pageSize = i + 5;
            String jsonString = pageSize < this.pendingBundles.size() ? toJsonString(this.pendingBundles.subList(i, pageSize)) : toJsonString(this.pendingBundles.subList(i, this.pendingBundles.size()));
            if (!TextUtils.isEmpty(jsonString)) {
                // params is shared across pages, so "arr" is replaced each time. The cast requires
                // buildParams to return a HashMap.
                params.put("arr", jsonString);
                ReporterCenter.getInstance().report(buildEvent((HashMap<String, String>) ((HashMap) params)));
                onReported(params);
            }
        }
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        putIfNotEmpty(params, "ap", this.appPackage3);
        putIfNotEmpty(params, "scn", this.scene);
        putIfNotEmpty(params, "clear_type", this.clearType);
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> hashMap) {
        return ReportMsgFactory.createOperationMsg(hashMap);
    }

    @Override
    protected boolean hasTypeField() {
        return false;
    }

    @Override
    protected void onTrackEventHappen() {
        super.onTrackEventHappen();
        SceneSignalManager.getInstance().refreshTracker("104");
    }

    @Override
    protected void parseParams(Map<String, Object> traceParams) {
        this.appPackage3 = getStringParam(traceParams, "ap");
        this.scene = getStringParam(traceParams, "scn");
        this.clearType = getStringParam(traceParams, "clear_type");
    }

    @Override
    protected void fillBundleParams(Bundle bundle, Map<String, Object> traceParams) {
        putIntParam(bundle, traceParams, "act_id");
        // The Bundle's "scene" and "package" values are stored under "scn" and "ap", the keys
        // parseParams reads.
        putIntParamAs(bundle, traceParams, "scene", "scn");
        putStringParamAs(bundle, traceParams, "package", "ap");
        putIntParam(bundle, traceParams, "clear_type");
        ArrayList<Bundle> list = bundle.getParcelableArrayList("arr");
        if (this.pendingBundles == null) {
            this.pendingBundles = new ArrayList();
        }
        if (list != null) {
            // Only filtered entries are kept. A missing "arr" leaves an empty list.
            this.pendingBundles.addAll(filterValidBundles(list));
        }
    }
}
