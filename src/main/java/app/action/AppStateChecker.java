/*
 * Declares checks on whether a package is available and whether push is enabled for it.
 */
package app.action;

public interface AppStateChecker {
    boolean isPackageAvailable(String packageName);

    boolean isPushEnabled(String packageName, int userId);
}
