package whitelist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

/**
 * Packages allowed to send the service's internal commands (environment switch, reset): this app
 * and apps signed with its certificate.
 */
public class ClientWhitelist {

    private static final ClientWhitelist INSTANCE = new ClientWhitelist();

    public static ClientWhitelist getInstance() {
        return INSTANCE;
    }

    public boolean isAllowed(String packageName) {
        Context context = PushCoreController.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (packageName.equals(context.getPackageName())) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
