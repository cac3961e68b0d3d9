/*
 * Holds the local notification control settings decoded from a server response: a list of
 * per-package AppConfig entries, plus one OtherAppConfig together with the JSON text it came from.
 * The nested types are plain mutable holders filled through setters, so an unset int field stays 0
 * and an unset object stays null. OtherAppConfig can also decode itself from JSON text, so a
 * stored copy of rawOtherConfig can be turned back into an object later.
 */
package app.notification2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

public class LocalControlConfig {
    /**
     * Starts as an empty list, so a response without an app list yields no entries rather than
     * null; the setter replaces the list object itself.
     */
    private List<AppConfig> appConfigs = new ArrayList<>();
    private OtherAppConfig otherConfig;
    /**
     * JSON text of the same object that otherConfig was built from; passing it to
     * OtherAppConfig.parse rebuilds an equal object.
     */
    private String rawOtherConfig;

    public List<AppConfig> getAppConfigs() {
        return appConfigs;
    }

    public OtherAppConfig getOtherConfig() {
        return otherConfig;
    }

    public String getRawOtherConfig() {
        return rawOtherConfig;
    }

    public void setAppConfigs(List<AppConfig> list) {
        appConfigs = list;
    }

    public void setOtherConfig(OtherAppConfig config) {
        otherConfig = config;
    }

    public void setRawOtherConfig(String str) {
        rawOtherConfig = str;
    }

    /**
     * Control entry for one package, filled from one element of the response's app list.
     */
    public static class AppConfig {
        // ap  string
        private String packageName;

        //code Integer
        private int code;

        // ver (Integer
        private int version;

        // ch_list (JSONArray)
        private String channelList;

        // ctr_map (ControlLimitConfig)
        private ControlLimitConfig controlMap;

        // status (Integer)
        private int status;

        public String getPackageName() {
            return packageName;
        }

        /**
         * Returns the ch_list array kept as JSON text, not split into items; null when the
         * response had no such array.
         */
        public String getChannelList() {
            return channelList;
        }

        /**
         * Null when the entry had no ctr_map, or when it was JSON null.
         */
        public ControlLimitConfig getControlMap() {
            return controlMap;
        }

        public int getStatus() {
            return status;
        }

        public int getVersion() {
            return version;
        }

        /**
         * True only when code is exactly 1; 0, which a missing code leaves, and every other value
         * count as disabled.
         */
        public boolean isEnabled() {
            return code == 1;
        }

        public void setPackageName(String str) {
            packageName = str;
        }

        public void setChannelList(String str) {
            channelList = str;
        }

        public void setCode(int c) {
            code = c;
        }

        public void setControlMap(ControlLimitConfig config) {
            controlMap = config;
        }

        public void setStatus(int s) {
            status = s;
        }

        public void setVersion(int v) {
            version = v;
        }
    }

    /**
     * Four limit values with no defaults of their own: a key absent from the JSON leaves its field
     * at 0.
     */
    public static class ControlLimitConfig {
        // ope_dura (Integer)
        private int opeDuration;

        // sys_dura (Integer)
        private int sysDuration;

        // ope_num (Integer)
        private int opeNum;

        // sys_num (Integer)
        private int sysNum;

        public int getOpeDuration() {
            return opeDuration;
        }

        public int getOpeNum() {
            return opeNum;
        }

        public int getSysDuration() {
            return sysDuration;
        }

        public int getSysNum() {
            return sysNum;
        }

        public void setOpeDuration(int d) {
            opeDuration = d;
        }

        public void setOpeNum(int n) {
            opeNum = n;
        }

        public void setSysDuration(int d) {
            sysDuration = d;
        }

        public void setSysNum(int n) {
            sysNum = n;
        }
    }

    public static class OtherAppConfig {
        // status (Integer)
        private int status;

        // ope_dura (Integer)
        private int opeDuration;

        // sys_dura (Integer)
        private int sysDuration;

        // ope_num (Integer)
        private int opeNum;

        // sys_num (Integer)
        private int sysNum;

        /**
         * Returns null for null or empty text and, after logging, for text that is not a JSON
         * object; otherwise returns whatever fromJson gives.
         */
        public static OtherAppConfig parse(String rawOtherConfig) {
            if (!TextUtils.isEmpty(rawOtherConfig)) {
                try {
                    JSONObject json = new JSONObject(rawOtherConfig);
                    return fromJson(json);
                } catch (Exception e) {
                    Logger2.error("OtherConfig", "parse exception error", e);
                }
            }
            return null;
        }

        /**
         * Reads each of the five keys only if present, so absent keys leave 0. A present key whose
         * value cannot be read as an int makes getInt throw, and the result is then null rather
         * than a partly filled object.
         */
        public static OtherAppConfig fromJson(JSONObject json) {
            OtherAppConfig config = new OtherAppConfig();
            try {
                // status
                if (json.has("status")) {
                    config.setStatus(json.getInt("status"));
                }
                // ope_dura
                if (json.has("ope_dura")) {
                    config.setOpeDuration(json.getInt("ope_dura"));
                }
                // sys_dura
                if (json.has("sys_dura")) {
                    config.setSysDuration(json.getInt("sys_dura"));
                }
                // ope_num
                if (json.has("ope_num")) {
                    config.setOpeNum(json.getInt("ope_num"));
                }
                // sys_num
                if (json.has("sys_num")) {
                    config.setSysNum(json.getInt("sys_num"));
                }
                return config;
            } catch (JSONException e) {
                Logger2.error("OtherConfig", "parseOtherAppConfig error", e);
                return null;
            }
        }

        public int getOpeDuration() {
            return opeDuration;
        }

        /**
         * Status 0 is also what a missing status key leaves, so a config without status counts as
         * closed.
         */
        public boolean isClosed() {
            return status == 0;
        }

        /**
         * Only 1 counts as open; a status of 2, for example, makes both isOpen and isClosed false.
         */
        public boolean isOpen() {
            return status == 1;
        }

        /**
         * Compares all five fields, the same ones hashCode uses, so two configs decoded from the
         * same values are equal and hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OtherAppConfig that = (OtherAppConfig) o;
            return status == that.status &&
                    opeDuration == that.opeDuration &&
                    sysDuration == that.sysDuration &&
                    opeNum == that.opeNum &&
                    sysNum == that.sysNum;
        }

        public void setOpeDuration(int d) {
            opeDuration = d;
        }

        public void setOpeNum(int n) {
            opeNum = n;
        }

        public void setStatus(int s) {
            status = s;
        }

        @Override
        public int hashCode() {
            return Objects.hash(status, opeDuration, sysDuration, opeNum, sysNum);
        }

        public void setSysDuration(int d) {
            sysDuration = d;
        }

        public void setSysNum(int n) {
            sysNum = n;
        }
    }
}
