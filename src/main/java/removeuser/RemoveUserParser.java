/*
 * Turns a JSON string into a RemoveUserResult holding its code and data strings. The input is
 * logged first, and empty input or invalid JSON yields null.
 */
package removeuser;

import android.text.TextUtils;

import net.ParserBase;

import org.json.JSONObject;

import app.util2.JsonUtil;
import app.util2.Logger2;

public class RemoveUserParser extends ParserBase {

    @Override
    public Object parse(String config) {

        Logger2.logParts("RemoveUserJsonParser", "config = " ,config);

        RemoveUserResult result = null;

        try {
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonObject = new JSONObject(config);

                result = new RemoveUserResult();
                // If JsonUtil throws here or on the next line, the result created above is still
                // returned, holding only the fields set before the throw.
                result.setCode(JsonUtil.getString("code", jsonObject));
                result.setData(JsonUtil.getString("data", jsonObject));
            }

        } catch (Exception e) {
            Logger2.error("RemoveUserJsonParser", "parser error , " + e.getMessage());
        }
        return result;
    }
}
