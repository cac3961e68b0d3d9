/*
 * Stores the first context passed to init; later calls leave it unchanged.
 */
package app.platform;

import android.content.Context;

public class ContextHolder {

    private static Context context = null;

    public static void init(Context appContext) {
        if (ContextHolder.context == null) {
            ContextHolder.context = appContext;
        }
    }

}
