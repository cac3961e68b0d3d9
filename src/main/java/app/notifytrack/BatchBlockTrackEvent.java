/*
 * Reports a batch of notification entries carried in a Bundle's "arr" list, then removes shield
 * info for the apps involved. fillBundleParams adds the entries to bundles, and getCheckResult
 * refuses to report when none arrived. report() turns the entries into JSON arrays five at a time
 * and sends one operation message per page. Entries with a non-empty "not_choosen" value are left
 * out of both the JSON and the identity set. The package and user id of each kept entry are
 * gathered across all pages and passed to removeShieldInfos once, after the last page.
 */
package app.notifytrack;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.push.DependencyManager;
import app.report.ReporterCenter;
import app.util2.CollectionUtils;
import app.util2.Logger2;

public class BatchBlockTrackEvent extends BaseBundleTrackEvent {
    /**
     * Holds the entries appended by fillBundleParams. It stays null until that method runs, and
     * report() relies on getCheckResult to stop before the list is used.
     */
    private List<Bundle> bundles;

    public BatchBlockTrackEvent(Bundle bundle) {
        super(2, 6, bundle);
    }

    /**
     * Builds the JSON array for one page and, along the way, adds each kept entry's valid
     * package/user pair to set, which the caller shares across pages. It returns null for an empty
     * page, for a page whose entries were all skipped, or on any exception. Identities added
     * before an exception stay in set.
     */
    private String toJsonStringCollectingIdentities(List<Bundle> list2, Set<IPushInterface.AppIdentity> set) {
        if (list2 == null || list2.size() == 0) {
            return null;
        }
        try {
            JSONArray array = new JSONArray();
            for (Bundle next : list2) {
                JSONObject obj = new JSONObject();
                obj.put("message_id", next.getLong("pushId"));
                obj.put("sd", next.getLong("show_duration"));
                obj.put("ing", next.getBoolean("in_group"));
                int userId = next.getInt("sysUserId");
                obj.put("sysUserId", userId);
                obj.put("in_loc", next.getString("in_loc"));
                obj.put("is_smart", next.getInt("is_smart", -1));
                obj.put("clear_type", next.getInt("clear_type", -1));
                obj.put("default_expandstatus", next.getInt("default_expandstatus", -1));
                obj.put("expand_status", next.getInt("expand_status", -1));
                // Only entries without a "not_choosen" value get "ap" and "iv" and are appended.
                // The others are built and then dropped.
                if (TextUtils.isEmpty(next.getString("not_choosen"))) {
                    String packageName = next.getString("package");
                    obj.put("ap", packageName);
                    obj.put("iv", next.get("isVPush"));
                    array.put(obj);
                    IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(packageName, userId);
                    if (appIdentity.isValid()) {
                        set.add(appIdentity);
                    }
                }
            }
            Logger2.d("BatchBlockTrackEvent", "convertJsonArrayString: " + array.toString());
            if (array.length() == 0) {
                return null;
            }
            return array.toString();
        } catch (Exception e) {
            Logger2.e("BatchBlockTrackEvent", " convertJsonArrayString error ", e);
            return null;
        }
    }

    @Override
    public void report() {
        int result = getCheckResult();
        if (result != 0) {
            Logger2.d("BatchBlockTrackEvent", "result:" + result);
            return;
        }
        Map<String, String> params = buildParams();
        fillParams(params);
        logBeforeReport(params);
        Set<IPushInterface.AppIdentity> appIdentitySet = new HashSet<>();
        // reported in pages of five entries
        for (int i = 0; i < this.bundles.size(); i += 5) {
            // Example with 12 bundles: i=0 sends 0..5 and i=5 sends 5..10. At i=10, pageSize 15 is
            // not below 12, so the last page is 10..12 with two entries.
            int pageSize = i + 5;
            String jsonString = pageSize < this.bundles.size() ? toJsonStringCollectingIdentities(this.bundles.subList(i, pageSize), appIdentitySet) : toJsonStringCollectingIdentities(this.bundles.subList(i, this.bundles.size()), appIdentitySet);
            if (!TextUtils.isEmpty(jsonString)) {
                // The same params map is reused, so each page overwrites the "arr" value of the
                // previous one. The cast requires buildParams to return a HashMap.
                params.put("arr", jsonString);
                ReporterCenter.getInstance().report(buildEvent((HashMap<String, String>) ((HashMap) params)));
                onReported(params);
            }
        }
        // Runs once after all pages whenever at least one identity was collected, even if some
        // pages produced no JSON.
        if (!CollectionUtils.isEmpty(appIdentitySet)) {
            Logger2.d("BatchBlockTrackEvent", "report  appIdentitySet:" + appIdentitySet);
            DependencyManager.getInstance().getReportManager().removeShieldInfos(appIdentitySet);
        }
    }

    @Override
    protected void fillParams(Map<String, String> params) {
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> hashMap) {
        return ReportMsgFactory.createOperationMsg(hashMap);
    }

    @Override
    protected int getCheckResult() {
        int result = super.getCheckResult();
        if (result != 0) {
            return result;
        }
        List<Bundle> list = this.bundles;
        // Code 5 means no entries were collected. It also keeps report() from iterating a null
        // list.
        if (list == null || list.isEmpty()) {
            return 5;
        }
        return 0;
    }

    @Override
    protected boolean hasTypeField() {
        return false;
    }

    @Override
    protected void parseParams(Map<String, Object> traceParams) {
    }

    @Override
    protected void fillBundleParams(Bundle bundle, Map<String, Object> traceParams) {
        putIntParam(bundle, traceParams, "act_id");
        // A missing "arr" leaves the list empty rather than null, so getCheckResult returns 5.
        ArrayList<Bundle> list = bundle.getParcelableArrayList("arr");
        if (this.bundles == null) {
            this.bundles = new ArrayList();
        }
        if (list != null) {
            this.bundles.addAll(list);
        }
    }
}
