/*
 * Holds the static endpoint URLs the client calls, built from two hosts: one for registration,
 * config, trace and related endpoints, one for arrive, click and push reports. The static
 * initializer, initOnce and onDomainChange derive both hosts from device properties with built-in
 * fallbacks. In debug builds initConfig2 instead takes the hosts from preferences. Every path ends
 * in applyDomains, the single place that turns hosts into URLs. Small helpers cover UTF-8 URL
 * encoding and decoding, calls into Wave, and trimming parameters.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.sdk.util.Wave;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import app.crypto.DeviceStateUtils;

import app.util2.PreferenceUtils;
import app.util2.Logger2;

public class RequestParams {
    private static final String TAG = "RequestParams";
    /**
     * Initial values are overwritten by applyDomains when the class loads.
     */
    public static String regUrl = "https://p.push.example/reg";
    public static String ipUrl = "https://p.push.example/ip";
    public static String configUrl = "https://p.push.example/cfg";
    public static String traceLogUrl = "https://p.push.example/traceLog";
    public static String clearUserUrl = "https://p.push.example/clearUser";
    public static String syncDeviceIdUrl = "https://p.push.example/syncDeviceId";
    public static String arriveUrl = "https://stp.push.example/push/arrive";
    public static String clickUrl = "https://stp.push.example/push/click";
    public static String pushUrl = "https://stp.push.example/push";
    public static String localCtrlCfgUrl = "https://p.push.example/localCtrlCfg";
    public static String utUrl = "https://p.push.example/getUT";
    public static String upTiUrl = "https://p.push.example/upTI";
    /**
     * Only ever set to null in the code shown.
     */
    public static String[] ipList = null;
    private static String pDomain = "p.push.example";
    private static String stpDomain = "stp.push.example";
    /**
     * Set after the first initOnce so later calls return at once.
     */
    private static volatile boolean initialized = false;

    static {
        loadDomains();
    }

    public static final void initConfig2() {
        // In debug builds stored preferences override the hosts, defaulting to the current ones; a
        // read error falls back to them too, and an empty result reloads from device properties.
        if (Logger2.isDebug()) {
            String curDomain;
            String curLogDomain;
            try {
                curDomain = PreferenceUtils.getInstance().getString("domain_key", pDomain);
                curLogDomain = PreferenceUtils.getInstance().getString("log_domain_key", stpDomain);
                Logger2.debugConcat("RequestParams", " initConfig() sCurDomain = ", curDomain, " sCurLogDomain = ", curLogDomain);
            } catch (Exception e) {
                curDomain = pDomain;
                curLogDomain = stpDomain;
                Logger2.debugConcat("RequestParams", " initConfig() error sCurDomain = ", curDomain, " sCurLogDomain = ", curLogDomain);
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(curDomain) && !TextUtils.isEmpty(curLogDomain)) {
                applyDomains(curDomain, curLogDomain);
            } else {
                loadDomains();
            }
        } else {
            loadDomains();
            // Outside debug builds the host list is cleared after reloading.
            ipList = null;
        }
    }

    // Bare IPv4 hosts are given plain http, every other host gets https.
    private static void applyDomains(String domain, String logDomain) {
        if (!domain.startsWith("http")) {
            if (domain.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
                domain = "http://" + domain;
            } else {
                domain = "https://" + domain;
            }
        }
        if (!logDomain.startsWith("http")) {
            if (logDomain.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
                logDomain = "http://" + logDomain;
            } else {
                logDomain = "https://" + logDomain;
            }
        }
        // The first host feeds ten endpoints and the log host the three report endpoints; the
        // fields are reassigned one by one, not as a unit.
        regUrl = domain + "/reg";
        ipUrl = domain + "/ip";
        configUrl = domain + "/cfg";
        Logger2.debugConcat(TAG, " initPropConfig() sUrlIp = ", ipUrl);
        traceLogUrl = domain + "/traceLog";
        clearUserUrl = domain + "/clearUser";
        syncDeviceIdUrl = domain + "/syncDeviceId";
        localCtrlCfgUrl = domain + "/localCtrlCfg";
        utUrl = domain + "/getUT";
        upTiUrl = domain + "/upTI";
        arriveUrl = logDomain + "/push/arrive";
        clickUrl = logDomain + "/push/click";
        pushUrl = logDomain + "/push";
    }

    private static void loadDomains() {
        pDomain = DeviceStateUtils.getInstance().getProperty("com.vivo.push_p_key", "p.push.example");
        stpDomain = DeviceStateUtils.getInstance().getProperty("com.vivo.push_stp_key", "stp.push.example");
        // An empty property value falls back to the default host, so applyDomains never receives
        // an empty host from this path.
        if (TextUtils.isEmpty(pDomain)) {
            pDomain = "p.push.example";
        }
        if (TextUtils.isEmpty(stpDomain)) {
            stpDomain = "stp.push.example";
        }
        applyDomains(pDomain, stpDomain);
    }

    public static void onDomainChange() {
        Logger2.debug(TAG, " onDomainChange ");
        loadDomains();
    }

    // Always returns the same tag; the argument is ignored.
    public static String getConstantTag(String param) {
        return "s";
    }

    /**
     * Any failure, such as a malformed escape like "%zz", yields an empty string instead of an
     * exception.
     */
    public static String decodeUtf(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception ex) {
            Logger2.error(TAG, "decodeUTF error:" + ex);
            return "";
        }
    }

    public static String encodeUtf(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception ex) {
            Logger2.errorTrace(TAG, "encodeUTF error ", ex);
            return "";
        }
    }

    public static String encodeWithWave(Context context, String value) {
        return Wave.getSignForUrl(context, value);
    }

    public static String encodeWithWaveParams(Context context, String key, Map<String, String> params) {
        return Wave.getSignForPostUrl(context, key, params);
    }

    /**
     * Caps a parameter at 96 characters: a 100-character input keeps its first 96, while null or
     * empty input is returned unchanged.
     */
    public static String truncateParam(String input) {
        if (!TextUtils.isEmpty(input) && input.length() > 96) {
            return input.substring(0, 96);
        }
        return input;
    }

    /**
     * The context argument is not used; the method only reloads hosts and clears the host list on
     * its first call.
     */
    public static final void initOnce(Context context) {
        if (initialized) {
            return;
        }
        loadDomains();
        ipList = null;
        initialized = true;
    }
}
