/*
 * Turns a JSON reply into a CloudTag, copying "code" into the inherited count and "data" into the
 * tags.
 */
package app.behavior;

import android.text.TextUtils;

import org.json.JSONObject;

import net.BaseDataParser;
import app.util2.JsonUtil;
import app.util2.Logger2;

public class CloudTagParser extends BaseDataParser<CloudTag> {
    public CloudTag parse(String dataStr) {
        if (TextUtils.isEmpty(dataStr)) {
            return null;
        }
        CloudTag result = new CloudTag();
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            result.setCount(JsonUtil.getInt(jsonObject, "code"));
            result.setTags(JsonUtil.getString("data", jsonObject));
        } catch (Exception e) {
            // A parse failure is only logged; the object is still returned with whatever fields
            // were set before the failure, so callers get null only for empty input.
            Logger2.exception("CloudTagParser", "parseData exception:", e);
        }
        return result;
    }
}
