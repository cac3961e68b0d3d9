package app.badge;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.notify2.NotifyParams;
import app.util2.Logger2;
import com.vivo.pushservice.core.notification.FakeNotifyChannelManager;

/**
 * Launcher badge numbers of client apps, kept per user, package and badge type ("vpush_notify"
 * for notification badges, "vpush_penetrate" for pass-through ones). Returns 0 on success and -1
 * for an empty package or type.
 */
public class AppBadgeUtils {
    private static final String TAG = "AppBadgeUtils";
    private static final Map<String, Integer> BADGES = new HashMap<>();

    private AppBadgeUtils() {
    }

    /** Adds one to the badge. */
    public static int addBadge(int userId, String packageName, String type) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(type)) {
            return -1;
        }
        synchronized (BADGES) {
            String key = userId + "/" + packageName + "/" + type;
            Integer old = BADGES.get(key);
            BADGES.put(key, old == null ? 1 : old + 1);
            Logger2.info(TAG, "addBadge ", key, " -> ", BADGES.get(key));
        }
        return 0;
    }

    /** Sets the badge to num. */
    public static int changeBadge(int userId, String packageName, String type, int num) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(type)) {
            return -1;
        }
        synchronized (BADGES) {
            String key = userId + "/" + packageName + "/" + type;
            BADGES.put(key, num);
            Logger2.info(TAG, "changeBadge ", key, " -> ", num);
        }
        return 0;
    }

    /** True when the channel type's config (ChannelConfig.json "CB") shows badges; an unknown type shows none. */
    public static boolean isBadgeSupported(int channelType) {
        NotifyParams params = FakeNotifyChannelManager.getInstance().getChannelConfigs().get(channelType);
        return params != null && params.getAutoCancel();
    }
}
