package app.push;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's IMEI, or "" where the service may not read it.
 */
public class ImeiHelper {

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
