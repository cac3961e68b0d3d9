/*
 * Reads SIM operator data from TelephonyManager through a context stored by init, which must be
 * called before either getter. getMccMnc turns the operator string into a number, giving 0 for
 * absent or unusable input, and getSimOperatorName caps the name length.
 */
package app.platform;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

public class SimUtil {

    private static android.content.Context appContext;

    /**
     * mvno 比较长，此处只取前6位
     */
    public static int getMccMnc() {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return 0;
        }
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator == null || simOperator.length() < 5) {
            return 0;
        }

        StringBuilder number = new StringBuilder();
        try {
            int length = simOperator.length();
            // Scans at most 6 characters and keeps the first run of digits, skipping leading
            // non-digits. "4600123" gives 460012 and "12345x" gives 12345. A string with no digits
            // makes parseInt throw, so 0 is returned.
            if (length > 6) {
                length = 6;
            }
            for (int i = 0; i < length; ++i) {
                if (Character.isDigit(simOperator.charAt(i))) {
                    number.append(simOperator.charAt(i));
                } else {
                    if (number.length() > 0) {
                        break;
                    }
                }
            }

            return Integer.parseInt(number.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getSimOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        //sim运营商名称最多取前100字符
        if (telephonyManager.getSimOperatorName().length() <= 100) {
            return telephonyManager.getSimOperatorName();
        }
        return telephonyManager.getSimOperatorName().substring(0, 100);
    }

    public static void init(Context context) {
        SimUtil.appContext = ContextDelegate.getContext(context);
    }
}
