/*
 * Builds the raw parameter map for events that arrive as an Android Bundle: the base constructor
 * calls createParams, which copies the common "type" and "sysUserId" entries and then lets the
 * subclass copy its own keys through fillBundleParams. Entries absent from the Bundle are left
 * out, so readParams later supplies its fallbacks.
 */
package app.notifytrack;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseBundleTrackEvent extends BaseNotificationTrackEvent {
    public BaseBundleTrackEvent(int sdkEventId, int notificationEventId, Bundle bundle) {
        super(sdkEventId, notificationEventId, bundle);
    }

    private void putBaseParams(Bundle bundle, Map<String, Object> parsedParams) {
        putIntParam(bundle, parsedParams, "type");
        putStringParam(bundle, parsedParams, "sysUserId");
    }

    protected abstract void fillBundleParams(Bundle bundle, Map<String, Object> parsedParams);

    @Override
    protected int getCheckResult() {
        // No validity check applies, so report always goes on to send.
        return 0;
    }

    @Override
    protected Map<String, Object> createParams(Bundle bundle) {
        Map<String, Object> params = new HashMap<>();
        putBaseParams(bundle, params);
        fillBundleParams(bundle, params);
        return params;
    }

    protected void putIntParam(Bundle input, Map<String, Object> output, String key) {
        putIntParamAs(input, output, key, key);
    }

    protected void putIntParamAs(Bundle input, Map<String, Object> output, String originKey, String putKey) {
        // -1 doubles as "missing", so a Bundle holding -1 and one without the key both leave the
        // map untouched; e.g. type=3 is stored as Integer 3 and later read as "3" through
        // toString.
        int value = input.getInt(originKey, -1);
        if (!(value == -1)) {
            output.put(putKey, value);
        }
    }

    protected void putStringParam(Bundle input, Map<String, Object> output, String key) {
        putStringParamAs(input, output, key, key);
    }

    protected void putStringParamAs(Bundle input, Map<String, Object> output, String originKey, String putKey) {
        String value = input.getString(originKey, "");
        // Both a missing key and an empty value leave the map untouched.
        if (!TextUtils.isEmpty(value)) {
            output.put(putKey, value);
        }
    }
}
