/*
 * Reads the device's current network state through the platform ConnectivityManager and
 * TelephonyManager and reduces it to small enums or booleans. Every query needs a non-null manager
 * and the ACCESS_NETWORK_STATE permission and answers NONE or false when either is missing. The
 * enum and connection queries give the same answer when no active network is connected. getNetType
 * classifies the active connection, the Wi-Fi and mobile checks wrap it, and getMobileType maps a
 * mobile connection's radio technology to a generation.
 */
package com.vivo.pushservice.utils;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import telephony.TelephonyManagerDelegate;

import app.config.PackageUtils;
import app.config.PushContext;

public class ConnectivityUtils {
    /**
     * Resolved once when the class loads, from the shared push context; a null result makes each
     * method return its no-network answer.
     */
    private static final ConnectivityManager connectivityManager = ((ConnectivityManager) PushContext.getContext().getSystemService("connectivity"));

    public enum MobileType {
        NONE,
        NET_2G,
        NET_3G,
        NET_4G,
        NET_5G,
        UNKNOWN
    }

    public enum NetType {
        NONE,
        MOBILE,
        WIFI,
        OTHER
    }

    @SuppressLint({"MissingPermission"})
    public static MobileType getMobileType() {
        TelephonyManager telephonyManager = TelephonyManagerDelegate.getInstance().getTelephonyManager();
        ConnectivityManager cm = connectivityManager;
        if (cm == null || telephonyManager == null) {
            return MobileType.NONE;
        }
        if (!PackageUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
            return MobileType.NONE;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return MobileType.NONE;
        }
        int type = activeNetworkInfo.getType();
        // Connection types 0 and 2 to 5 are the platform's mobile types, and 17 is accepted here
        // as well, though getNetType counts it as OTHER; anything else, Wi-Fi included, yields
        // UNKNOWN.
        if (type != 0 && type != 17 && type != 2 && type != 3 && type != 4 && type != 5) {
            return MobileType.UNKNOWN;
        }
        // From API 30 the data network type is read instead of getNetworkType; the returned
        // TelephonyManager network-type code is bucketed into generations below.
        switch (Build.VERSION.SDK_INT >= 30 ? telephonyManager.getDataNetworkType() : telephonyManager.getNetworkType()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                return MobileType.NET_2G;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return MobileType.NET_3G;
            case 13:
            case 19:
                return MobileType.NET_4G;
            case 18:
            case 20:
                return MobileType.NET_5G;
            default:
                // Codes not listed fall back to the subtype name, so a radio reported by name as
                // TD-SCDMA, WCDMA or CDMA2000 still counts as 3G.
                String subtypeName = activeNetworkInfo.getSubtypeName();
                return (!"TD-SCDMA".equalsIgnoreCase(subtypeName) && !"WCDMA".equalsIgnoreCase(subtypeName) && !"CDMA2000".equalsIgnoreCase(subtypeName)) ? MobileType.UNKNOWN : MobileType.NET_3G;
        }
    }

    public static NetType getNetType() {
        ConnectivityManager cm = connectivityManager;
        if (cm == null) {
            return NetType.NONE;
        }
        if (!PackageUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
            return NetType.NONE;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return NetType.NONE;
        }
        int type = activeNetworkInfo.getType();
        // Type 0 reaches MOBILE directly, 1 is Wi-Fi, and 2 to 5 also fall through to MOBILE, so a
        // type of 17, for example, gives OTHER.
        if (type != 0) {
            if (type == 1) {
                return NetType.WIFI;
            }
            if (type != 2 && type != 3 && type != 4 && type != 5) {
                return NetType.OTHER;
            }
        }
        return NetType.MOBILE;
    }

    public static boolean isConnected() {
        NetworkInfo activeNetworkInfo;
        ConnectivityManager cm = connectivityManager;
        if (cm == null || !PackageUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE") || (activeNetworkInfo = cm.getActiveNetworkInfo()) == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    public static boolean isMobileNetwork() {
        return getNetType() == NetType.MOBILE;
    }

    public static boolean isNetworkMetered() {
        ConnectivityManager cm;
        // isActiveNetworkMetered and getRestrictBackgroundStatus need API 24, so older releases
        // always report false.
        if (Build.VERSION.SDK_INT >= 24 && (cm = connectivityManager) != null && PackageUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE") && cm.isActiveNetworkMetered()) {
            // A metered network still returns false when the background-restriction status is 1,
            // RESTRICT_BACKGROUND_STATUS_DISABLED.
            if (cm.getRestrictBackgroundStatus() != 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean isWifiNetwork() {
        return getNetType() == NetType.WIFI;
    }
}
