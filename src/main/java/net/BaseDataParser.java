package net;

import android.text.TextUtils;

import org.json.JSONObject;

import app.util2.JsonUtil;
import app.util2.Logger2;

public abstract class BaseDataParser<T> {

    /**
     * Turns the response text into the result model; ConnectTask hands its parsed value on to the
     * request's listener.
     */
    public abstract T parse(String result);

    /**
     * Returns the integer "code" field of the JSON result, or -1 when the input is empty or cannot
     * be parsed.
     */
    public int parseCode(String result) {
        if (TextUtils.isEmpty(result))
            return -1;
        try {
            JSONObject resultJson = new JSONObject(result);
            int code = JsonUtil.getInt(resultJson, "code");
            return code;
        } catch (Exception e) {
            Logger2.logError("BaseDataParser", "getCodeResult:" + e);
        }
        return -1;
    }


}
