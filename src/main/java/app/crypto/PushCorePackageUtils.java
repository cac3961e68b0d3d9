/*
 * Finds which apps declare push receivers and which other core push apps are running a push
 * service, reporting numbered error codes along the way. Receiver lookups resolve a broadcast
 * action through the package manager. The running-service check filters candidate core push
 * packages, narrows them to those whose process the observer reports as surviving, then matches
 * running services by package and class name. A static volatile flag remembers whether any other
 * valid core push app was found, so later calls can return early.
 */
package app.crypto;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.notice.AbeProcessObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.message.ExceptionMsgReporter;
import app.util2.CacheRegistry;
import app.util2.DeviceFlags;
import app.util2.Logger2;
import app.util2.PackageSelector;

/**
 * Detects whether other core push apps are currently running,
 * combining package-based queries and process/service checks.
 */
public class PushCorePackageUtils {
    /**
     * Null before the first check and true once other core push apps are found. It becomes false
     * when a check finds none, and after that every call returns at the short circuit, so false
     * never changes back.
     */
    private static volatile Boolean hasOtherCorePushApps;

    /** Package prefixes that are treated as excluded. */
    private static final Set<String> excludedPackagePrefixes = new HashSet<>(Arrays.asList(
            "com.google.android.trichromelibrary",
            "com.google.android.ext.shared",
            "com.google.android.ext.services",
            "com.google.android.adservices"
    ));

    public static Set<String> getPushClientReceiverPackages(Context context) {
        return queryReceiverPackages(context, "com.vivo.pushclient.action.RECEIVE");
    }

    public static Set<String> getPushServiceReceiverPackages(Context context) {
        return queryReceiverPackages(context, "com.vivo.pushservice.action.RECEIVE");
    }

    /**
     * Collects the distinct, non-empty package names of receivers that resolve the given action. A
     * failed query is reported with code 17 and yields an empty set instead of an exception.
     */
    private static Set<String> queryReceiverPackages(Context context, String action) {
        CacheRegistry.ensureContext(context, "getAllReceiverPackages");
        Set<String> pushPackages = new HashSet<>();
        Intent query = new Intent(action);
        List<ResolveInfo> receivers = null;
        try {
            // The flag value depends only on direct boot support and is passed unchanged to
            // queryBroadcastReceivers.
            int flags = DeviceFlags.isDirectBootSupported() ? 787264 : 832;
            receivers = context.getPackageManager().queryBroadcastReceivers(query, flags);
        } catch (Exception e) {
            ExceptionMsgReporter.reportError(17, Logger2.throwableToString(e));
        }
        if (receivers != null && !receivers.isEmpty()) {
            for (ResolveInfo info : receivers) {
                if (info != null) {
                    String pkg = info.activityInfo.packageName;
                    if (!TextUtils.isEmpty(pkg)) {
                        pushPackages.add(pkg);
                    }
                }
            }
        }
        Logger2.debug("PushCorePackageUtils", "get all receiver packages is " + pushPackages);
        return pushPackages;
    }

    /** Returns the packages of other core push apps whose push service is running. */
    public static List<String> getRunningPushServices(Context context) {
        List<String> runningServices = new ArrayList<>();
        if (context == null) {
            Logger2.error("PushCorePackageUtils", "getRunningPushServices error: context is null");
            return runningServices;
        }
        // Short circuit: once known absent, avoid repeated API calls
        if (hasOtherCorePushApps != null && !hasOtherCorePushApps) {
            Logger2.debug("PushCorePackageUtils", "getRunningPushServices: no other core push app, cache short circuit");
            return runningServices;
        }
        String selfPkg = context.getPackageName();
        List<String> corePushList = PackageSelector.getCorePushPackages(context);
        List<String> corePushApps = new ArrayList<>();
        if (corePushList != null && !corePushList.isEmpty()) {
            for (String pkg : corePushList) {
                // The caller's own package is skipped, so on a device where this app is the only
                // core push app the result is empty and the flag is cached as false.
                if (!selfPkg.equals(pkg)
                        && PackageSelector.isValidCorePushPackage(context, pkg)) {
                    corePushApps.add(pkg);
                }
            }
        }
        if (corePushApps.isEmpty()) {
            hasOtherCorePushApps = false;
            Logger2.debug("PushCorePackageUtils", "getRunningPushServices: no valid other core push app, cache=false");
            return runningServices;
        } else if (hasOtherCorePushApps == null) {
            hasOtherCorePushApps = true;
            ExceptionMsgReporter.reportError(14, "corePushApps=" + TextUtils.join(",", corePushApps));
            Logger2.debug("PushCorePackageUtils", "getRunningPushServices: exist other core push apps, report errorCode 14: " + corePushApps);
        }
        List<String> survivedPkgs = new ArrayList<>();
        // Each package is checked for the current user id only, and only surviving packages go on
        // to the service scan.
        int myUserId = PushInterfaceManager.getInstance().getMyUserId();
        for (String pkg : corePushApps) {
            IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkg, myUserId);
            if (AbeProcessObserver.getInstance().isSurviveByPkgName(identity)) {
                survivedPkgs.add(pkg);
            }
        }
        if (survivedPkgs.isEmpty()) {
            Logger2.debug("PushCorePackageUtils", "getRunningPushServices: no survived core push app process");
            return runningServices;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Logger2.error("PushCorePackageUtils", "getRunningPushServices: ActivityManager is null");
            return runningServices;
        }
        try {
            // Only the first 500 running services are scanned. An entry counts only if its package
            // survived and its class name contains the push service name, so a surviving app
            // running only other services is left out. A package may be added twice if several
            // entries match.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(500);
            if (runningServiceInfos != null && !runningServiceInfos.isEmpty()) {
                for (ActivityManager.RunningServiceInfo info : runningServiceInfos) {
                    if (info == null || info.service == null) {
                        continue;
                    }
                    String servicePkg = info.service.getPackageName();
                    if (survivedPkgs.contains(servicePkg)) {
                        String className = info.service.getClassName();
                        if (className != null && className.contains("com.vivo.push.sdk.service.PushService")) {
                            runningServices.add(servicePkg);
                        }
                    }
                }
            }

            if (runningServices.isEmpty()) {
                // Code 16 means some core push processes survive but none of them runs a matching
                // push service.
                ExceptionMsgReporter.reportError(16, "survivedPkgs=" + TextUtils.join(",", survivedPkgs));
                Logger2.debug("PushCorePackageUtils", "getRunningPushServices: no running push service found, report errorCode 16, survivedPkgs=" + survivedPkgs);
            }
        } catch (Exception e) {
            Logger2.errorWithCause("PushCorePackageUtils", "getRunningPushServices: getRunningServices exception", e);
            // Any partial list is dropped, so the caller gets an empty result and code 15 is not
            // reported.
            runningServices = new ArrayList<>();
        }

        if (!runningServices.isEmpty()) {
            // Unlike code 14, code 15 is reported on every call that finds running services.
            ExceptionMsgReporter.reportError(15, "runningServices=" + TextUtils.join(",", runningServices));
            Logger2.debug("PushCorePackageUtils", "getRunningPushServices: running push services found, report errorCode 15: " + runningServices);
        }
        Logger2.debug("PushCorePackageUtils", "getRunningPushServices result: " + runningServices);
        return runningServices;
    }

    /**
     * Check if a package is in the exclusion list.
     * Uses prefix matching.
     */
    public static boolean isExcludedPackage(String packageName) {
        // Null or empty names are never excluded. Matching is by prefix, so
        // "com.google.android.ext.services.x" is excluded and "com.google.android" is not.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (String prefix : excludedPackagePrefixes) {
            if (packageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
