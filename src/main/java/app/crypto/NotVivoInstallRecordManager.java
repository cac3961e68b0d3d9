/*
 * Stores integer records per package and type in a separate preferences file under "pkg_type"
 * keys. The singleton attaches itself to the push core context the first time getInstance is
 * called.
 */
package app.crypto;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import app.util2.PreferenceStore;

public class NotVivoInstallRecordManager extends PreferenceStore {

    private static volatile NotVivoInstallRecordManager instance;

    public static synchronized NotVivoInstallRecordManager getInstance() {
        if (null == instance) {
            instance = new NotVivoInstallRecordManager();
            instance.init(PushCoreController.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public boolean useEncryption() {
        return false;
    }

    private String buildKey(String pkg, int type) {
        return pkg + "_" + type;
    }

    /**
     * Synchronized and guarded by the context check, so a second call cannot reinitialise the
     * preferences.
     */
    private synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context;
            initPreferences(context, "com.vivo.push_not_vivo_install_pkg_record");
        }
    }

    public int getRecordInt(String pkg, int type) {
        // Returns -1 when no value is stored for the pair.
        return getInt(buildKey(pkg, type), -1);
    }

    public boolean hasRecord(String pkg) {
        // Only the type 0 key is checked, so a package that has records only under other types
        // reports false.
        return contains(buildKey(pkg, 0));
    }

    public void putRecord(String pkg, int type, int value) {
        putInt(buildKey(pkg, type), value);
    }

    public void removeRecord(String pkg, int type) {
        remove(buildKey(pkg, type));
    }
}
