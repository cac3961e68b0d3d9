/*
 * Reports the device's current network: its type (wifi, mobile, other or none), a short network
 * id, and SIM operator details. init must run first because it stores the application context here
 * and initializes ContextHolder and SimUtil. While appContext is null, getSimInfo and getWifiInfo
 * return null and getNetType returns kNoNet. getNetworkId prefers the wifi entry, then the SIM
 * code, then the literal "other". The wifi entry sits in a short-lived static cache shared by all
 * callers.
 */
package app.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.core.util.NetType;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.util2.NetUtils;
import app.util2.Logger2;

public class NetworkUtil {
    public volatile static Context appContext = null;
    /**
     * Last wifi entry built by getWifiInfo, reused while fresh.
     */
    private volatile static WifiInfo2 wifiInfoCache = null;

    public static class SimOperatorInfo {
        public String mccMnc;
        public String operatorName;
    }

    public static class WifiInfo2 {
        public String ssid;
        /**
         * elapsedRealtime, in milliseconds, when the entry was built.
         */
        public long timestamp = 0;
    }

    /**
     * 采集运营商信息
     */
    public static SimOperatorInfo getSimInfo() {
        try {
            if (appContext == null) {
                return null;
            }

            // Relies on SimUtil.init having run; if it has not, the exception is caught below and
            // null is returned. A code of 0 means there is no usable operator string.
            int mccMnc = SimUtil.getMccMnc();
            if (mccMnc == 0) {
                return null;
            }
            SimOperatorInfo simInfo = new SimOperatorInfo();
            simInfo.mccMnc = String.valueOf(mccMnc);
            simInfo.operatorName = SimUtil.getSimOperatorName();
            return simInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null unless the active network is wifi and connection info is available; the cache
     * is consulted only after those checks.
     */
    public static WifiInfo2 getWifiInfo() {
        try {
            if (appContext == null) {
                return null;
            }
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            NetworkInfo ni = NetUtils.getActiveNetworkInfo(appContext);
            if (ni == null || ConnectivityManager.TYPE_WIFI != ni.getType()) {
                return null;
            }
            final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return null;
            }
            long now = SystemClock.elapsedRealtime();
            // Math.abs also accepts timestamps ahead of now. The limit is 600 ms of
            // elapsedRealtime: an entry built at 10000 is reused when asked at 10500 and rebuilt
            // at 10600.
            if (wifiInfoCache != null && (Math.abs(now - wifiInfoCache.timestamp) < 10 * 60)) {
                Logger2.d("PlatformComm", "getCurWifiInfo use cache");
                return wifiInfoCache;
            } else {
                wifiInfoCache = new WifiInfo2();
                int ip = wifiInfo.getIpAddress();
                // The ssid field here holds the wifi IP address integer as a decimal string, or an
                // empty string when the address is 0.
                wifiInfoCache.ssid = (ip == 0) ? "" : String.valueOf(ip);
                wifiInfoCache.timestamp = now;
            }
            return wifiInfoCache;
        } catch (Exception ex) {
            Logger2.errorWithCause("PlatformComm", "getCurWifiInfo", ex);
        }
        return null;
    }

    /**
     * On wifi with IP 0 this yields "no_ssid_wifi". With no wifi and SIM code 12345 it yields
     * "12345".
     */
    public static String getNetworkId() {
        WifiInfo2 wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            return TextUtils.isEmpty(wifiInfo.ssid) ? "no_ssid_wifi" : wifiInfo.ssid;
        }
        SimOperatorInfo simInfo = getSimInfo();
        if (simInfo != null) {
            return TextUtils.isEmpty(simInfo.mccMnc) ? "no_ispCode_mobile" : simInfo.mccMnc;
        }
        return "other";
    }

    public static NetType getNetType() {
        if (appContext == null) {
            return NetType.kNoNet;
        }
        NetworkInfo info = NetUtils.getActiveNetworkInfo(appContext);
        if (info == null) {
            return NetType.kNoNet;
        }
        try {
            int nType = info.getType();
            // All mobile subtypes collapse to kMobile; any other non-wifi type, such as ethernet,
            // is kOtherNet.
            switch (nType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return NetType.kMobile;
                case ConnectivityManager.TYPE_WIFI:
                    return NetType.kWifi;
                default:
                    return NetType.kOtherNet;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return NetType.kOtherNet;
        }
    }

    /**
     * 网络类型编码：1 wifi，2 移动网络，3 其他
     */
    public static int getNetTypeCode() {
        NetType type = getNetType();
        switch (type) {
            case kWifi:
                return 1;
            case kMobile:
                return 2;
            default:
                return 3;    //NONET,OTHER
        }
    }

    /**
     * ContextDelegate's result is stored for this class, while ContextHolder receives the raw
     * context and keeps only the first one it sees.
     */
    public static void init(Context context) {
        NetworkUtil.appContext = ContextDelegate.getContext(context);
        ContextHolder.init(context);
        SimUtil.init(context);
    }
}
