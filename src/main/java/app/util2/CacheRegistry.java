package app.util2;

import android.content.Context;
import android.os.UserManager;

/**
 * Checks the context a store is used with: a missing context, or credential-protected storage
 * used while the user is still locked, is logged with the place of the call.
 */
public class CacheRegistry {
    private static final String TAG = "CacheRegistry";

    public static void ensureContext(Context context, String where) {
        if (context == null) {
            Logger2.warn(TAG, where, ": context is null");
            return;
        }
        if (!context.isDeviceProtectedStorage()) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager != null && !userManager.isUserUnlocked()) {
                Logger2.warn(TAG, where, ": credential storage used while the user is locked");
            }
        }
    }

    public static void register(Context context, String where) {
        ensureContext(context, where);
    }

    public static void record(Context context, String where) {
        ensureContext(context, where);
    }

    public static void recordAction(Context context, String where) {
        ensureContext(context, where);
    }

    public static void markCall(Context context, String where) {
        ensureContext(context, where);
    }
}
