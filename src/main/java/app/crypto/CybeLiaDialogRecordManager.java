/*
 * Stores one text entry per package and type in its own preferences file, under a "pkg_type" key,
 * and hands reads back as a TimestampRecord. The singleton attaches itself to the push core
 * context the first time getInstance is called, so callers never run init themselves.
 */
package app.crypto;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import app.model.TimestampRecord;
import app.util2.PreferenceStore;

public class CybeLiaDialogRecordManager extends PreferenceStore {

    private static volatile CybeLiaDialogRecordManager instance;

    public static synchronized CybeLiaDialogRecordManager getInstance() {
        if (null == instance) {
            instance = new CybeLiaDialogRecordManager();
            instance.init(PushCoreController.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public boolean useEncryption() {
        return false;
    }

    /**
     * Joins the package and type with an underscore; for package "a" and type 1 the key is "a_1".
     */
    private String buildKey(String pkg, int type) {
        return pkg + "_" + type;
    }

    private synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context;
            initPreferences(context, "com.vivo.push_preferences_notify_guide_dialog_record");
        }
    }

    public TimestampRecord getRecord(String pkg, int type) {
        // A missing key gives an empty description, so a record object is returned even when
        // nothing was stored.
        String desc = getString(buildKey(pkg, type), "");
        return new TimestampRecord(pkg, type, desc);
    }

    public void putRecord(String pkg, int type, String desc) {
        putString(buildKey(pkg, type), desc);
    }

    public void removeRecord(String pkg, int type) {
        remove(buildKey(pkg, type));
    }
}
