/*
 * Operation event 10 that reports an app package, a value and a list of channel states under event
 * id 00368|050. fillBundleParams copies the bundle keys into the param map and collects the
 * ci_value bundles. parseParams reads the map back into fields and turns each collected bundle
 * into a ChannelState. fillParams then writes the package, the value and the states as a JSON
 * array.
 */
package app.notifytrack;

import android.os.Bundle;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;

import channel.state.ChannelState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 应用渠道操作轨迹事件上报
 */
public class AppPackageTrackEvent extends BaseBundleTrackEvent {

    private String appPackage;
    private String value;
    private boolean userIdNotCoreSdkAdd;
    private List<Bundle> channelBundles;
    private List<ChannelState> channelStates;

    public AppPackageTrackEvent(Bundle bundle) {
        // 10 is the code under which reportOperation builds this class.
        super(10, -1, bundle);
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        putIfNotEmpty(params, "app_package", appPackage);
        putIfNotEmpty(params, "value", value);
        JSONArray jsonArray = new JSONArray();
        // channelStates must already be built by parseParams; each state adds its toJson in list
        // order, and an empty list yields the string [].
        for (ChannelState channelState : channelStates) {
            jsonArray.put(channelState.toJson());
        }
        putIfNotEmpty(params, "ci_value", jsonArray.toString());
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> params) {
        return ReportMsgFactory.createEvent("00368|050", params, true);
    }

    /**
     * The flag is true only when reportOperation found a sysUserId already in the caller's bundle;
     * otherwise 7 is returned and the base checks never run.
     */
    @Override
    protected int getCheckResult() {
        // 用户ID不是调用方传入的事件不上报
        if (!this.userIdNotCoreSdkAdd) {
            return 7;
        } else {
            return super.getCheckResult();
        }
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void parseParams(Map<String, Object> params) {
        this.appPackage = getStringParam(params, "app_package");
        this.value = getStringParam(params, "value");
        this.userIdNotCoreSdkAdd = getBooleanParam(params, "userIdIsNotCoreSdkAdd");
        // This loop reads channelBundles, which only fillBundleParams creates, so that method has
        // to run first or the loop gets a null list.
        this.channelStates = new ArrayList();
        for (Bundle bundle : this.channelBundles) {
            this.channelStates.add(new ChannelState(bundle));
        }
    }

    @Override
    protected void fillBundleParams(Bundle bundle, Map<String, Object> params) {
        params.put("app_package", bundle.getString("app_package"));
        params.put("value", bundle.getBoolean("value"));
        params.put("sysUserId", bundle.getString("sysUserId"));
        params.put("userIdIsNotCoreSdkAdd", bundle.getBoolean("userIdIsNotCoreSdkAdd"));
        ArrayList<Bundle> bundleChannels = bundle.getParcelableArrayList("ci_value");
        // The list is created lazily and then appended to, so repeated calls accumulate bundles; a
        // missing ci_value leaves it empty but not null.
        if (this.channelBundles == null) {
            this.channelBundles = new ArrayList();
        }
        if (bundleChannels != null) {
            this.channelBundles.addAll(bundleChannels);
        }
    }
}
