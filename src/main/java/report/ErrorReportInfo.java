/*
 * Collects the fields of a region error report, checks that the required ones are present and
 * flattens everything into a string map.
 */
package report;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ErrorReportInfo {
    private String osVersion;
    private String coreVersion;
    private String errorCode;
    private String clientId;
    private String errorRegion;
    private String correctRegion;
    private String dyn;

    /**
     * Requires errorRegion, dyn, correctRegion, osVersion and coreVersion to be non-null and
     * non-empty. errorCode and clientId are not checked, so a report without them still passes.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(errorRegion)) {
            return false;
        }

        if (TextUtils.isEmpty(dyn)) {
            return false;
        }

        if (TextUtils.isEmpty(correctRegion)) {
            return false;
        }

        if (TextUtils.isEmpty(osVersion)) {
            return false;
        }

        if (TextUtils.isEmpty(coreVersion)) {
            return false;
        }

        return true;
    }

    /**
     * Builds a new map on each call with all seven keys always present. Unset fields go in as null
     * values, which HashMap allows, so callers that serialize the map must handle nulls.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("os_version", osVersion);
        map.put("core_ver", coreVersion);
        map.put("error_code", errorCode);
        map.put("client_id", clientId);
        map.put("error_region", errorRegion);
        map.put("correct_region", correctRegion);
        map.put("dyn", dyn);
        return map;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    public void setCorrectRegion(String correctRegion) {
        this.correctRegion = correctRegion;
    }

    public void setDyn(String dyn) {
        this.dyn = dyn;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorRegion(String errorRegion) {
        this.errorRegion = errorRegion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
