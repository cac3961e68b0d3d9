/*
 * Runs package and receiver queries through PackageManager and ActivityManager. It finds apps that
 * declare receivers for either push receive action, checks one package for them, and resolves a
 * caller's package from uid and pid. It also checks whether a package shares a signature with
 * platform packages. Most failures are logged and turned into empty, null or false results instead
 * of being thrown.
 */
package app.config;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.ArraySet;

import java.util.List;
import java.util.Set;

import app.info.AppInfoManager;
import app.util2.AppLogger;
import app.util2.StringUtils;
import com.vivo.pushcommon.util.reflect.ActivityManagerDelegate;
import com.vivo.pushcommon.util.reflect.PackageManagerDelegate;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    /**
     * The two receive actions queried by getPushBroadcastApps; hasPushReceiver checks them one by
     * one.
     */
    private static final String[] pushReceiveActions = {
            "com.vivo.pushclient.action.RECEIVE",
            "com.vivo.pushservice.action.RECEIVE"
    };

    /**
     * check if contain permission or not
     */
    public static boolean hasPermission(String permission) {
        // Checks this app's own grant; any exception from the check also gives false.
        try {
            if (PushContext.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } catch (Exception e) {
            AppLogger.error(TAG, (Throwable) e);
            return false;
        }
        return true;
    }

    /**
     * Collects the union of packages with a receiver for either action, and the set collapses
     * duplicates. Entries without a package name are skipped. The base flag value depends on
     * whether the SDK is at least API 24, and one more bit is then OR'd in. On an exception the
     * packages gathered so far are still returned.
     */
    public static Set<String> getPushBroadcastApps() {
        int flags;
        Set<String> raw = new ArraySet<>();
        PackageManager packageManager = PushContext.getContext().getPackageManager();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            flags = 787008;
        } else {
            flags = 576;
        }
        flags |= 0x00000100;
        final int finalFlags = flags;
        try {
            for (String action : pushReceiveActions) {
                final List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
                        new Intent(action), finalFlags);
                if (receivers == null) {
                    continue;
                }
                for (ResolveInfo info : receivers) {
                    if (info == null || info.activityInfo == null || TextUtils.isEmpty(info.activityInfo.packageName)) {
                        continue;
                    }
                    raw.add(info.activityInfo.packageName);
                }
            }
            return raw;

        } catch (Exception ex) {
            AppLogger.error(TAG, "getHasPushBroadcastsAppSets failed", ex);
        }
        return raw;
    }

    /**
     * get package info from packageManager.
     */
    public static PackageInfo getPackageInfo(String packageName, int flags) {
        // An empty name returns null without a query; any exception, such as an unknown package,
        // is logged and gives null.
        PackageInfo info = null;
        try {
            if (!TextUtils.isEmpty(packageName)) {
                info = PackageManagerDelegate.getInstance().getPackageManager().getPackageInfo(packageName, flags);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
        return info;
    }

    public static PackageInfo getPackageInfoForUser(String packageName, int flags, int userId) {
        PackageInfo info = null;
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // Same contract as getPackageInfo, but scoped to the given user through the
                // delegate.
                info = PackageManagerDelegate.getInstance().getPackageInfoAsUser(packageName, flags, userId);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
        return info;
    }

    /**
     * Get all packages which run in process with pid
     *
     * @param pid
     * @return null means not finding the process
     */
    public static String[] getPackageNamesByPid(int pid) {
        AppLogger.verbose(TAG, StringUtils.concat("getPackageListByPid pid:", pid));
        ActivityManager am = ActivityManagerDelegate.getInstance().getActivityManager();
        // Returns the package list of the first running process whose pid matches.
        List<ActivityManager.RunningAppProcessInfo> results = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo proc : results) {
            if (proc.pid == pid) {
                return proc.pkgList;
            }
        }
        return null;
    }

    /**
     * get the package name by package list.
     */
    public static String getPackageName(int uid, int pid) {
        // Prefers the uid mapping when it holds exactly one package, then the pid's process list
        // when that holds exactly one. A negative id, no match or more than one candidate gives
        // "". For example, a uid shared by two packages falls through to the pid lookup.
        if (uid >= 0 && pid >= 0) {
            ArraySet<String> list = AppInfoManager.getInstance().getPackageNames(uid);
            if (list != null && list.size() == 1) {
                return list.valueAt(0);
            }

            String[] listFromPkgList = getPackageNamesByPid(pid);
            if (listFromPkgList != null && listFromPkgList.length == 1) {
                return listFromPkgList[0];
            }
        }

        return "";
    }

    private static boolean hasPushServiceReceiver(String pkg, boolean queryAll) {
        return hasBroadcastReceiver(pkg, "com.vivo.pushservice.action.RECEIVE", queryAll);
    }

    private static boolean hasBroadcastReceiver(String pkg, String action, boolean queryAll) {
        // Restricting the intent to pkg limits the query to that one package.
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        final int flag = queryAll ? 832 : 576;
        List<ResolveInfo> list = null;
        try {
            int queryFlags = flag;
            // On API 24 and later, both direct-boot flags are added so receivers match whether or
            // not credential storage is unlocked.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                queryFlags |= PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
            }
            list = PushContext.getContext().getPackageManager()
                    .queryBroadcastReceivers(intent, queryFlags);
        } catch (Exception ex) {
            AppLogger.error(TAG, " isHasPushBroadcastByAction ", ex);
        }
        // A failed query leaves list null, which counts as no receiver.
        return list != null && list.isEmpty() != true;
    }


    private static boolean hasPushClientReceiver(String pkg, boolean queryAll) {
        return hasBroadcastReceiver(pkg, "com.vivo.pushclient.action.RECEIVE", queryAll);
    }

    public static boolean hasPushReceiver(String pkg, boolean queryAll) {
        // The service action is checked first; the client action is queried only when that finds
        // nothing.
        return hasPushServiceReceiver(pkg, queryAll) || hasPushClientReceiver(pkg, queryAll);
    }

    public static boolean isSystemSignedPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        PackageManager pm = PackageManagerDelegate.getInstance().getPackageManager();
        String systemUid = "android";
        // A match with any one of these four platform packages is enough.
        if (pm.checkSignatures(systemUid, pkg) == PackageManager.SIGNATURE_MATCH
                || pm.checkSignatures("com.android.providers.contacts", pkg) == PackageManager.SIGNATURE_MATCH
                || pm.checkSignatures("com.android.providers.media", pkg) == PackageManager.SIGNATURE_MATCH
                || pm.checkSignatures("com.android.mms", pkg) == PackageManager.SIGNATURE_MATCH) {
            return true;
        }
        return false;
    }

}
