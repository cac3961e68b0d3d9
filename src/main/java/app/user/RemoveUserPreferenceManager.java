/*
 * Persists removed user ids as a singleton preference store. Each id is stored under the key
 * "REMOVED_USER_" plus the id, and an in-memory list mirrors the stored values. The list is loaded
 * from every stored value when the store is built. getInstance returns null while the core context
 * is null and tries again on the next call.
 */
package app.user;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util2.Logger2;
import app.util2.PreferenceStore;

/**
 * 已删除用户偏好设置管理<br>
 * 用来记录多用户删除的用户信息。<br>
 *
 */
public class RemoveUserPreferenceManager extends PreferenceStore {
    private static volatile RemoveUserPreferenceManager instance;
    /**
     * The order follows the map order from getAll, not the order in which ids were added.
     */
    private List<String> removedUserIds = new ArrayList();


    private RemoveUserPreferenceManager(Context context) {        //指定存储文件名
        super();
        initPreferences(context, "com.vivo.push_preferences_removed_user_ids");
        loadRemovedUserIds();
    }

    /**
     * 获得Preference管理实例
     */
    public static synchronized RemoveUserPreferenceManager getInstance() {
        if (instance == null) {
            Context context = PushCoreController.getInstance().getContext();
            if (context != null) {
                instance = new RemoveUserPreferenceManager(context);
            } else {
                Logger2.info("RemoveUserPreferenceMan","context is null");
            }
        }
        return instance;
    }

    /**
     * Every stored value is read as an id. A value that isn't a String throws ClassCastException,
     * which is logged and leaves the list partly filled.
     */
    private synchronized void loadRemovedUserIds() {
        try {
            removedUserIds.clear();
            Map values = getAll();
            if (values != null) {
                for (String key: (Set<String>) values.keySet()) {
                    removedUserIds.add((String)values.get(key));
                }
            }
        } catch (Exception e) {
            Logger2.error("RemoveUserPreferenceMan","get all values err , ", e);
        }
    }

    /**
     * @return 返回的是拷贝
     */
    public List<String> getRemovedUserIds() {
        if (removedUserIds != null) {
            // Returns a copy, so clearRemovedUsers can loop over it while the server listener
            // calls removeRemovedUser.
            return new ArrayList(removedUserIds);
        } else {
            return null;
        }
    }

    public synchronized void addRemovedUser(String userId) {
        removedUserIds.add(userId);
        getInstance().putString("REMOVED_USER_" + userId, userId);
    }

    public synchronized void removeRemovedUser(String userId) {
        // Removes only the first matching entry. An id added twice keeps one copy in memory,
        // although the preference key is gone.
        removedUserIds.remove(userId);
        getInstance().remove("REMOVED_USER_" + userId);
    }
}
