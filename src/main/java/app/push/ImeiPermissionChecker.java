/*
 * Declares a single yes-or-no check on whether the device IMEI may be read.
 */
package app.push;

public interface ImeiPermissionChecker {
    boolean isAllowGetIMEI();
}
