/*
 * Holds one channel's id, name, open flag, prefix and three boolean options. The constructor reads
 * them from an Android Bundle, and toJson writes them back out under the same keys, so the Bundle
 * key names and the JSON key names stay identical.
 */
package channel.state;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelState {
    private String channelId;
    private String channelName;
    private boolean isOpen;
    private long channelPrefix;
    private boolean voiceValue;
    private boolean shockValue;
    private boolean floatValue;

    /**
     * A missing key falls back to the Bundle defaults: null for the id and name, false for the
     * flags and 0 for the prefix.
     */
    public ChannelState(Bundle channelBundleState) {
        channelId = channelBundleState.getString("ci");
        channelName = channelBundleState.getString("cn");
        isOpen = channelBundleState.getBoolean("isOpen");
        channelPrefix = channelBundleState.getLong("cn_pre");
        floatValue = channelBundleState.getBoolean("float_value");
        voiceValue = channelBundleState.getBoolean("voice_value");
        shockValue = channelBundleState.getBoolean("shock_value");
    }

    /**
     * JSONObject.put with a null value removes the key, so a null id or name is simply absent from
     * the result.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ci", channelId);
            jsonObject.put("cn", channelName);
            jsonObject.put("isOpen", isOpen);
            jsonObject.put("cn_pre", channelPrefix);
            jsonObject.put("float_value", floatValue);
            jsonObject.put("voice_value", voiceValue);
            jsonObject.put("shock_value", shockValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
