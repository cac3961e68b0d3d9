/*
 * Static helpers that read the active network from the system ConnectivityManager and report
 * whether it is connected, its type number or a readable name. A further helper formats a 32-bit
 * address as dotted text. The lookups return -1, null or false when the service or an active
 * network is missing.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util2.Logger2;

public class NetworkUtils {

    /**
     * @param context
     * @return -1 未连接（或未知）。
     * See Also:
     * ConnectivityManager.TYPE_MOBILE
     * ConnectivityManager.TYPE_WIFI
     * ConnectivityManager.TYPE_WIMAX
     * ConnectivityManager.TYPE_ETHERNET
     * ConnectivityManager.TYPE_BLUETOOTH
     * {@hide}ConnectivityManager.TYPE_MOBILE_DUN
     * {@hide}ConnectivityManager.TYPE_MOBILE_HIPRI
     */
    public static int getNetworkType(Context context) {
        int type = -1;
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return type;

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo == null)
            return type;

        // Only a fully CONNECTED network yields its type; a network that is still connecting gives
        // -1.
        if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
            type = netInfo.getType();
        }

        return type;
    }

    private static final String TAG = "LogUtil_AD_NetworkUtils";

    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        if (info == null)
            return null;
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return info.getTypeName();
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // Joins extra info and subtype, so "x" and "LTE" give "x_LTE"; any other type, or
                // a network that is not connected, yields null.
                return info.getExtraInfo() + "_" + info.getSubtypeName();
            }
        }
        return null;
    }

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        // Any exception, such as one from a null context, is logged and turned into a null result.
        try {
            return ((ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        }
        return null;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (null != networkInfo) {
                // Unlike getNetworkType, a network that is still connecting counts as connected
                // here.
                return networkInfo.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        }
        return false;
    }

    public static String intToIp(long i) {
        return (i >> 24) +
                "." + ((0x00FFFFFF & i) >> 16) +
                "." + ((0x0000FFFF & i) >> 8) +
                "." + (0x000000FF & i);
    }
}
