package app.behavior;

import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;

import java.util.HashSet;
import java.util.Set;

import app.database.DefaultDbOperator;
import app.util2.NumberParser;
import app.util2.PreferenceUtils;

/**
 * Notification-bar features for the shield model: whether the bar is pulled down, what it shows
 * now, push notifications posted per app in the last 30 days (kept in prefs) and the shield
 * features, cached until a new shield record is written.
 */
public class NotificationBarStats {
    private static final String SEND_KEY = "shield_model_package_notify_events";
    private static final long THIRTY_DAYS = 30L * 24 * 60 * 60 * 1000;
    private static final Object lock = new Object();
    private static volatile int cachedCount;
    private static volatile FeatureLists featureCache;

    public static class NotifyCounts {
        public int notifyNum;
        public int notifyNumApp;
        public int notifyNumGroup;
    }

    /** 1 while the status bar is pulled down, 0 after it is pulled up. */
    public static void setCachedCount(int count) {
        cachedCount = count;
    }

    public static int getPullDownState() {
        return cachedCount;
    }

    public static void clearCache() {
        featureCache = null;
    }

    public static FeatureLists getShieldCloseFeatures() {
        FeatureLists lists = featureCache;
        if (lists == null) {
            lists = FeatureLists.from(DefaultDbOperator.getInstance().queryAllShieldRecords(), System.currentTimeMillis());
            featureCache = lists;
        }
        return lists;
    }

    /**
     * Counts the notifications shown now: all, those of pkg, and the distinct groups.
     */
    public static NotifyCounts getNotifyCounts(String pkg) {
        NotifyCounts counts = new NotifyCounts();
        StatusBarNotification[] notifications = PushInterfaceManager.getInstance().getActiveNotifications();
        if (notifications == null) {
            return counts;
        }
        Set<String> groups = new HashSet<>();
        for (StatusBarNotification notification : notifications) {
            counts.notifyNum++;
            if (TextUtils.equals(pkg, notification.getPackageName())) {
                counts.notifyNumApp++;
            }
            groups.add(notification.getGroupKey());
        }
        counts.notifyNumGroup = groups.size();
        return counts;
    }

    /**
     * Appends "pkg:time" and drops entries older than 30 days.
     */
    public static void recordPackageNotify(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (lock) {
            StringBuilder kept = new StringBuilder();
            for (String entry : PreferenceUtils.getInstance().getString(SEND_KEY, "").split(",")) {
                int sep = entry.lastIndexOf(':');
                if (sep > 0 && now - NumberParser.parseLong(entry.substring(sep + 1)) < THIRTY_DAYS) {
                    kept.append(entry).append(',');
                }
            }
            kept.append(pkg).append(':').append(now);
            PreferenceUtils.getInstance().putString(SEND_KEY, kept.toString());
        }
    }

    public static int getSendNum() {
        return countSends(null);
    }

    public static int getAppSendNum(String pkg) {
        return countSends(pkg);
    }

    private static int countSends(String pkg) {
        long now = System.currentTimeMillis();
        int count = 0;
        for (String entry : PreferenceUtils.getInstance().getString(SEND_KEY, "").split(",")) {
            int sep = entry.lastIndexOf(':');
            if (sep <= 0 || now - NumberParser.parseLong(entry.substring(sep + 1)) >= THIRTY_DAYS) {
                continue;
            }
            if (pkg == null || pkg.equals(entry.substring(0, sep))) {
                count++;
            }
        }
        return count;
    }
}
