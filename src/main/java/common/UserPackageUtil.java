package common;

/**
 * Package names of messages as seen by one user.
 */
public final class UserPackageUtil {

    private UserPackageUtil() {
    }

    /**
     * An app keeps its package name in every user (the user id only picks which install is meant,
     * and callers pass it on beside the name), so the name is returned as given; null gives "".
     */
    public static String getUserPackageName(String packageName, int userId) {
        return packageName == null ? "" : packageName;
    }
}
