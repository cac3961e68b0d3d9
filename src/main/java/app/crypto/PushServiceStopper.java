/*
 * Asks a package's push service to stop by starting that service with a stop flag extra.
 */
package app.crypto;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PushServiceStopper {
    public static void stopPushService(Context context, String targetPkg) {
        Intent stopIntent = new Intent();
        stopIntent.putExtra("extra_stop_service_flag", 1);
        // A null or empty target falls back to this app's own package.
        String selectedPackage = TextUtils.isEmpty(targetPkg) ? context.getPackageName() : targetPkg;
        stopIntent.setPackage(selectedPackage);
        // The explicit component sends the intent only to that package's PushService class.
        stopIntent.setClassName(selectedPackage, "com.vivo.push.sdk.service.PushService");
        try {
            context.startService(stopIntent);
        } catch (Exception e) {
        }
    }
}
