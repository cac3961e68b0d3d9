/*
 * Parses a response string into an AdMessageExt, storing the inherited parseCode result as its
 * count and errorCodeMsg.errorCode as its level.
 */
package app.util;

import android.text.TextUtils;

import org.json.JSONObject;

import ad.model.AdMessageExt;
import app.util2.JsonUtil;
import app.util2.Logger2;
import net.BaseDataParser;

public class AdResponseParser extends BaseDataParser<AdMessageExt> {

    @Override
    public AdMessageExt parse(String dataStr) {
        // Empty input returns null. Bad JSON or a missing errorCodeMsg is only logged, so the
        // object comes back with its count set and its level left unset.
        if (TextUtils.isEmpty(dataStr)) {
            return null;
        }
        AdMessageExt adMsgExt = new AdMessageExt();
        adMsgExt.setCount(parseCode(dataStr));
        try {
            JSONObject dataJson = new JSONObject(dataStr).getJSONObject("errorCodeMsg");
            adMsgExt.setLevel(JsonUtil.getInt(dataJson, "errorCode"));
        } catch (Exception e) {
            Logger2.error("AdResponseParser", "parser exception:" + e);
        }

        return adMsgExt;
    }
}
