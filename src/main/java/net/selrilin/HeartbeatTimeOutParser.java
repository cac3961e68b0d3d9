/*
 * Rebuilds HeartbeatTimeOutInfo records from a JSON array string that uses the keys toJson writes,
 * one record per array element.
 */
package net.selrilin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppLogger;

public class HeartbeatTimeOutParser {

    public static List<HeartbeatTimeOutInfo> parse(String str) {
        List<HeartbeatTimeOutInfo> list = new ArrayList<>();
        // Null or empty input returns null, not an empty list, so callers have to handle both
        // results.
        if (TextUtils.isEmpty(str)) {
            AppLogger.warn("HbTimeOutInfoParser",
                    "parse HbTimeOutInfo error : str is null");
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The opt readers fill missing or unparsable keys with 0 or false instead of
                // failing.
                long rsi = jsonObject.optLong("rsi");
                long rri = jsonObject.optLong("rri");
                int scr = jsonObject.optInt("scr");
                int strategyId = jsonObject.optInt("hs");
                boolean useHanderThread = jsonObject.optBoolean("ush");
                long time = jsonObject.optLong("time");
                HeartbeatTimeOutInfo hbTimeOutInfo =
                        new HeartbeatTimeOutInfo(rsi, rri, scr, strategyId, useHanderThread, time);
                list.add(hbTimeOutInfo);
            }
        } catch (JSONException e) {
            // An element that is not a JSON object stops parsing here; records read before it are
            // still returned.
            AppLogger.error("HbTimeOutInfoParser", "parse HbTimeOutInfo error : " + e);
        }
        return list;
    }
}
