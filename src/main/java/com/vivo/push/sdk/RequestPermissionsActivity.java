package com.vivo.push.sdk;

import android.app.Activity;

/**
 * Screen that asks the user for runtime permissions. CrashHandler asks whether a request is open,
 * so that a SecurityException raised meanwhile is not reported. Nothing in the app starts this
 * screen, so no request is ever open.
 */
public class RequestPermissionsActivity extends Activity {
    private static volatile boolean requestingPermissions;

    public static boolean isRequestingPermissions() {
        return requestingPermissions;
    }
}
