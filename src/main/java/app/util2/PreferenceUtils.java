package app.util2;

import android.content.Context;

/**
 * The service's main preference file, opened once the core controller hands over its context.
 */
public class PreferenceUtils extends PreferenceStore {
    private static final PreferenceUtils INSTANCE = new PreferenceUtils();

    public static PreferenceUtils getInstance() {
        return INSTANCE;
    }

    public static PreferenceStore getStore() {
        return INSTANCE;
    }

    public void init(Context context) {
        init(context, "com.vivo.push");
    }
}
