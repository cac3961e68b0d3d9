/*
 * Reads the active network from ConnectivityManager and reduces it to codes or labels for callers.
 * getActiveNetworkInfo is the common entry point: it swallows lookup errors and yields null, which
 * every classifier treats as no network. getNetworkTypeCode feeds the label and boolean helpers.
 * getConnectionKind uses its own scale and, for mobile without a proxy, asks TelephonyManager for
 * a generation number.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetUtils {

    /**
     * These codes belong to this class and differ from the ConnectivityManager type constants
     * checked below.
     */
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_OTHER = 3;

    public NetUtils() {
    }

    public static int getNetworkTypeCode(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        if (activeNetworkInfo == null) {
            return TYPE_NONE;
        }
        // A network that is only connecting counts as none here.
        if (activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return TYPE_NONE;
        }
        int type = activeNetworkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        return TYPE_OTHER;
    }

    /**
     * 只获取移动网络的详细信息
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        if (activeNetworkInfo == null) {
            return null;
        }
        if (activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return null;
        }
        int type = activeNetworkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return activeNetworkInfo.getTypeName();
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // String concatenation turns a null extra info into the text "null", giving for
            // example "null_LTE".
            return activeNetworkInfo.getExtraInfo() + "_" + activeNetworkInfo.getSubtypeName();
        }
        return null;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // Catches failures such as a null context or a missing permission, so callers get null
            // instead of an exception.
            Logger2.logException("NetUtils", e);
        }
        return null;
    }

    /**
     * 网络类型
     */
    public static int getConnectionKind(Context mContext) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(mContext);
        // Returns 0 for no network, 5 for Wi-Fi, 1 for mobile behind a default proxy, a generation
        // number for mobile without a proxy, and -1 for any other type. Type names match
        // case-insensitively, so "wifi" and "WIFI" both give 5.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return 0;
        }
        String typeName = activeNetworkInfo.getTypeName();
        if (typeName.equalsIgnoreCase("WIFI")) {
            return 5;
        } else if (typeName.equalsIgnoreCase("MOBILE")) {
            String host = Proxy.getDefaultHost();
            // A null or empty default proxy host sends mobile connections to the telephony-based
            // generation lookup.
            if (TextUtils.isEmpty(host)) {
                return getMobileNetworkGeneration(mContext);
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }


    public static String getNetWorkTypeName(Context context) {
        // Stays "unknown" for a null context, for a connected network that is neither Wi-Fi nor
        // mobile, or on an exception.
        String str = "unknown";
        if (context == null) {
            return str;
        }
        try {
            int networkType = getNetworkTypeCode(context);
            if (networkType == TYPE_WIFI) {
                str = "WIFI";
            } else if (networkType == TYPE_MOBILE) {
                str = "MOBILE";
            } else if (networkType == TYPE_NONE) {
                str = "noNet";
            }
        } catch (Exception e) {
            Logger2.error("NetUtils", "getLocationOpen Exception::" + e);
        }
        Logger2.debug("NetUtils", "getNetWorkTypeName: " + str);
        return str;
    }

    /**
     * description: 判断网络是否有效
     * <p>
     * param context
     * return true 表示网络可用
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Also true while the network is still connecting, which getNetworkTypeCode would report
        // as TYPE_NONE.
        return info != null ? info.isConnectedOrConnecting() : false;
    }

    private static int getMobileNetworkGeneration(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps each listed radio technology to 2, 3 or 4; for example LTE gives 4, HSPA gives 3
        // and GPRS gives 2.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 3;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 3;
            default:
                // Any unlisted type gives 2, except a raw type of 20 on API 29 or later, which
                // gives 6.
                return Build.VERSION.SDK_INT >= 29 && telephonyManager.getNetworkType() == 20 ? 6 : 2;
        }
    }


    public static boolean isMobileNetwork(Context context) {
        return getNetworkTypeCode(context) == NetUtils.TYPE_MOBILE;
    }

    public static boolean isWifiNetwork(Context context) {
        return getNetworkTypeCode(context) == NetUtils.TYPE_WIFI;
    }

    /** True on a metered network, where large uploads are cut short. */
    public static boolean isNetworkLimited(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null ConnectivityManager or any exception yields false, so an unknown state is
            // reported as not limited.
            return cm != null && cm.isActiveNetworkMetered();
        } catch (Exception e) {
            Logger2.logException("NetUtils", e);
        }
        return false;
    }
}
