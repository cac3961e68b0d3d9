/*
 * Reads integer values from the global system settings through a content resolver. The resolver is
 * taken from the push core context when the singleton is first built.
 */
package app.crypto;

import android.content.ContentResolver;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;

public class GlobalSettings {
    private ContentResolver resolver;

    public static GlobalSettings getInstance() {
        return GlobalSettingsHolder.instance;
    }

    /**
     * The holder class delays construction until the first getInstance call, so the core context
     * must already be set by then.
     */
    private static class GlobalSettingsHolder {
        private static final GlobalSettings instance = new GlobalSettings();
    }

    public int getGlobalInt(String key, int def) {
        // Any exception is logged with its key, and the caller's default is returned.
        try {
            return Settings.Global.getInt(resolver, key, def);
        } catch (Exception e) {
            Logger2.errorWithCause("GlobalSettings", "getInt error by " + key, e);
            return def;
        }
    }

    private GlobalSettings() {
        if (PushCoreController.getInstance().getContext() != null) {
            resolver = PushCoreController.getInstance().getContext().getContentResolver();
        } else {
            Logger2.error("GlobalSettings", "context is null, should not happened");
        }
    }
}
