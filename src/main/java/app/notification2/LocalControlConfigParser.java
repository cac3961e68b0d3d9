/*
 * Turns the server's local control response body into a LocalControlConfig, after writing the raw
 * text to the log, the trace and the client report log. Each app_cfg_list element goes through
 * parseAppConfig, which uses parseControlLimit for its ctr_map; other_app_cfg is kept both as JSON
 * text and as a decoded OtherAppConfig.
 */
package app.notification2;

import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.List;

import net.ParserBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.ClientLogReportManager;
import app.util2.Logger2;

public class LocalControlConfigParser extends ParserBase {

    /**
     * Absent keys leave 0; a present value that is not an int throws, which fails the whole
     * response.
     */
    private static LocalControlConfig.ControlLimitConfig parseControlLimit(JSONObject j) throws JSONException {
        LocalControlConfig.ControlLimitConfig config = new LocalControlConfig.ControlLimitConfig();
        if (j.has("ope_dura")) {
            config.setOpeDuration(j.getInt("ope_dura"));
        }
        if (j.has("sys_dura")) {
            config.setSysDuration(j.getInt("sys_dura"));
        }
        if (j.has("ope_num")) {
            config.setOpeNum(j.getInt("ope_num"));
        }
        if (j.has("sys_num")) {
            config.setSysNum(j.getInt("sys_num"));
        }
        return config;
    }

    /**
     * Each key is optional, and ctr_map and ch_list are also skipped when JSON null, leaving those
     * fields null. A ch_list that is not an array throws out to parse.
     */
    private static LocalControlConfig.AppConfig parseAppConfig(JSONObject j) throws JSONException {
        LocalControlConfig.AppConfig config = new LocalControlConfig.AppConfig();
        if (j.has("ap")) {
            config.setPackageName(j.getString("ap"));
        }
        if (j.has("code")) {
            config.setCode(j.getInt("code"));
        }
        if (j.has("ver")) {
            config.setVersion(j.getInt("ver"));
        }
        if (j.has("status")) {
            config.setStatus(j.getInt("status"));
        }
        if (j.has("ctr_map") && !j.isNull("ctr_map")) {
            config.setControlMap(parseControlLimit(j.getJSONObject("ctr_map")));
        }
        if (j.has("ch_list") && !j.isNull("ch_list")) {
            JSONArray array = j.getJSONArray("ch_list");
            String json = array.toString();
            if (!TextUtils.isEmpty(json)) {
                config.setChannelList(json);
            }
        }
        return config;
    }

    /**
     * Returns null when the body is not a JSON object or any app element fails, so one bad element
     * discards every entry.
     */
    @Override
    public Object parse(String str) {
        try {
            Logger2.info("LocalControlConfigJsonParser", "localParser=" + str);
            Logger2.trace(PushCoreController.getInstance().getContext(), "localParser=" + str);
            ClientLogReportManager.getInstance().recordLocalNotificationLog("appResult:" + str);
            JSONObject json = new JSONObject(str);
            LocalControlConfig config = new LocalControlConfig();
            if (json.has("app_cfg_list")) {
                JSONArray array = json.getJSONArray("app_cfg_list");
                List<LocalControlConfig.AppConfig> apps = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    apps.add(parseAppConfig(array.getJSONObject(i)));
                }
                config.setAppConfigs(apps);
            }
            // If fromJson fails on a bad value, the raw text is still kept while otherConfig stays
            // null.
            if (json.has("other_app_cfg") && !json.isNull("other_app_cfg")) {
                JSONObject other = json.getJSONObject("other_app_cfg");
                config.setRawOtherConfig(other.toString());
                config.setOtherConfig(LocalControlConfig.OtherAppConfig.fromJson(other));
            }
            return config;
        } catch (Exception e) {
            Logger2.error("LocalControlConfigJsonParser", "Failed to parse JSON data", e);
            return null;
        }
    }
}
