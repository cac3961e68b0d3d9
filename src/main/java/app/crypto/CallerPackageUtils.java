package app.crypto;

import android.content.Context;

/**
 * The packages that a binder caller may speak for.
 */
public class CallerPackageUtils {

    /**
     * The packages of the caller's uid; null when they cannot be read. The pid is not needed for
     * the lookup.
     */
    public static String[] getPackagesForCaller(Context context, int pid, int uid) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackagesForUid(uid);
        } catch (Exception e) {
            return null;
        }
    }
}
