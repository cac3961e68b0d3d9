/*
 * Parses configuration strings without throwing, and hands out increasing event ids kept in shared
 * preferences.
 */
package app.stat;

import android.text.TextUtils;

import app.util2.Logger2;
import app.util2.PreferenceStore;
import app.util2.PreferenceUtils;

public class OnlineMsgUtil {

    public static boolean parseBooleanSafe(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        boolean value = false;
        try {
            // parseBoolean gives true only for "true" in any letter case, so input such as "1" or
            // "yes" gives false.
            value = Boolean.parseBoolean(source);
        } catch (Exception e) {
            Logger2.printException(TAG, e);
        }
        return value;
    }

    /**
     * Empty and unparsable input both return -1 (for example "12a" gives -1), so a real "-1"
     * cannot be told apart from a failure.
     */
    public static int parseIntSafe(String source) {
        if (TextUtils.isEmpty(source)) {
            return -1;
        }
        int value = -1;
        try {
            value = Integer.parseInt(source);
        } catch (NumberFormatException e) {
            Logger2.printException(TAG, e);
        }
        return value;
    }

    public static int nextEventId() {
        // The lock makes the read, increment and write one step within this process. For example,
        // a stored 0 is saved and returned as 1.
        synchronized (lock) {
            PreferenceStore store = PreferenceUtils.getStore();
            int newEventId = store.getInt("com.vivo.push.stat_msg_event_id", 0);
            if (newEventId == Integer.MAX_VALUE) {
                newEventId = 0;
            }
            ++newEventId;
            PreferenceUtils.getStore().putInt("com.vivo.push.stat_msg_event_id", newEventId);
            //eventId生成规则：sp中保存的值加1后保存并返回，达到Integer.MAX_VALUE后从1重新开始
            return newEventId;
        }
    }

    private static final Object lock = new Object();
    private static final String TAG = "OnlineMsgUtil";
}
