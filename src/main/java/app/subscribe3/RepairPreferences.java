/*
 * Persists one ceIsNull flag, as 1 for set and 0 for cleared, in a dedicated preference file
 * through PreferenceStore.
 */
package app.subscribe3;

import android.content.Context;

import app.util2.PreferenceStore;

/**
 * 数据修复相关信息持久化
 */
public class RepairPreferences extends PreferenceStore {
    public RepairPreferences(Context context) {
        init(context, "com.vivo.push_preferences_data_repair");
    }

    /**
     * Returns 0 when the flag has never been written.
     */
    public int getCeIsNull() {
        return getInt("ceIsNull", 0);
    }

    public void setCeIsNull() {
        putInt("ceIsNull", 1);
    }

    public void clearCeIsNull() {
        putInt("ceIsNull", 0);
    }


}
