package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.pushcommon.model.PushPackageInfo;

import java.util.ArrayList;
import java.util.List;

import app.push.DeviceInfoProvider;

/**
 * Tells push packages apart and picks the package whose push service should run. A push service
 * package has a receiver for the service action; a push client has one for the client action or
 * declares a push SDK version. Among the enabled service packages, the best is the one with the
 * highest push version that is not on the server's blacklist; on a tie this package wins.
 */
public class PackageSelector {
    private static final String TAG = "PackageSelector";
    private static final String SERVICE_ACTION = "com.vivo.pushservice.action.RECEIVE";
    private static final String CLIENT_ACTION = "com.vivo.pushclient.action.RECEIVE";
    /** App types, as messages carry them: 1 open client, 0 inner client, -1 no push client. */
    private static final int TYPE_OPEN_CLIENT = 1;
    private static final int TYPE_INNER_CLIENT = 0;
    private static final int TYPE_NONE = -1;
    private static volatile DeviceInfoProvider deviceInfoProvider;

    public static void setDeviceInfoProvider(DeviceInfoProvider provider) {
        deviceInfoProvider = provider;
    }

    /** The package-manager look-ups of the device, once the dependencies have set them. */
    public static DeviceInfoProvider getInstance() {
        return deviceInfoProvider;
    }

    private static boolean hasReceiver(Context context, String pkg, String action) {
        if (context == null || pkg == null) {
            return false;
        }
        try {
            Intent intent = new Intent(action).setPackage(pkg);
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            return receivers != null && !receivers.isEmpty();
        } catch (Exception e) {
            Logger2.warn(TAG, "hasReceiver ", pkg, " ", e.getMessage());
            return false;
        }
    }

    public static List<String> getCorePushPackages(Context context) {
        List<String> packages = new ArrayList<>();
        try {
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(new Intent(SERVICE_ACTION), 0);
            if (receivers != null) {
                for (ResolveInfo info : receivers) {
                    String pkg = info.activityInfo == null ? null : info.activityInfo.packageName;
                    if (pkg != null && !packages.contains(pkg)) {
                        packages.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "getCorePushPackages ", e.getMessage());
        }
        return packages;
    }

    public static boolean isInstalled(Context context, String pkg) {
        return CollectionUtils.isPackageInstalled(context, pkg);
    }

    private static boolean isEnabled(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPushPackage(Context context, String pkg) {
        return hasReceiver(context, pkg, SERVICE_ACTION);
    }

    public static boolean isServicePackage(Context context, String pkg) {
        return isPushPackage(context, pkg);
    }

    public static boolean supportsPushService(Context context, String pkg) {
        return isPushPackage(context, pkg);
    }

    public static boolean isValidCorePushPackage(Context context, String pkg) {
        return isPushPackage(context, pkg) && isEnabled(context, pkg);
    }

    public static boolean hasPushSdk(Context context, String pkg) {
        return hasReceiver(context, pkg, CLIENT_ACTION) || CollectionUtils.getClientSdkVersion(context, pkg) > 0;
    }

    public static boolean isPushApp(Context context, String pkg) {
        return hasPushSdk(context, pkg);
    }

    public static boolean isPushIntegrated(Context context, String pkg) {
        return hasPushSdk(context, pkg);
    }

    public static boolean isIntegratePush(Context context, String pkg) {
        return hasPushSdk(context, pkg);
    }

    /** A client of the open platform: it declares the app id it registered with. */
    public static boolean isOpenClientApp(Context context, String pkg) {
        return hasPushSdk(context, pkg) && (CollectionUtils.getMetaData(context, pkg, "com.vivo.push.app_id") != null
                || CollectionUtils.getMetaData(context, pkg, "app_id") != null);
    }

    public static boolean isInnerClientApp(Context context, String pkg) {
        return hasPushSdk(context, pkg) && !isOpenClientApp(context, pkg);
    }

    public static int getAppType(Context context, String pkg) {
        if (!hasPushSdk(context, pkg)) {
            return TYPE_NONE;
        }
        return isOpenClientApp(context, pkg) ? TYPE_OPEN_CLIENT : TYPE_INNER_CLIENT;
    }

    /** Open clients receive messages only once subscribed. */
    public static boolean isSubscribeRequired(Context context, String pkg) {
        return isOpenClientApp(context, pkg);
    }

    public static boolean isCustomNotificationSupported(Context context, String pkg) {
        return CollectionUtils.isNewSdkVersion(context, pkg);
    }

    public static boolean isInBlackList(Context context, long version) {
        return ServerConfigManagerImpl.getInstance(context).isInBlackList(version);
    }

    /** Commands are taken from this package and from packages signed with its key. */
    public static boolean isPermitted(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        if (pkg.equals(context.getPackageName())) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(context.getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH;
    }

    public static boolean isAllowedPackage(Context context, String pkg) {
        return isPermitted(context, pkg);
    }

    /** The push state of one package, or null when it is not installed. This package always hosts the service. */
    public static PushPackageInfo getPushPackageInfo(Context context, String pkg) {
        if (context == null || pkg == null || pkg.isEmpty()) {
            return null;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            Logger2.warn(TAG, "getPushPackageInfo ", pkg, " ", e.getMessage());
            return null;
        }
        PushPackageInfo info = new PushPackageInfo(pkg);
        info.setPackageVersion((int) packageInfo.getLongVersionCode());
        info.setVersionName(packageInfo.versionName);
        info.setPushVersion(CollectionUtils.getClientSdkVersion(context, pkg));
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        info.setPushEnable((appInfo == null || appInfo.enabled)
                && (pkg.equals(context.getPackageName()) || isPushPackage(context, pkg)));
        info.setInBlackList(isInBlackList(context, packageInfo.getLongVersionCode()));
        return info;
    }

    /**
     * The best push service package; one on the blacklist only when all are. Null when there is
     * none. With checkEnabled, disabled packages are left out.
     */
    public static PushPackageInfo selectBestPackage(Context context, boolean checkEnabled) {
        if (context == null) {
            return null;
        }
        List<String> candidates = getCorePushPackages(context);
        if (!candidates.contains(context.getPackageName())) {
            candidates.add(context.getPackageName());
        }
        PushPackageInfo best = null;
        for (String pkg : candidates) {
            PushPackageInfo info = getPushPackageInfo(context, pkg);
            if (info == null || (checkEnabled && !info.getPushEnable())) {
                continue;
            }
            if (best == null || isBetter(info, best, context.getPackageName())) {
                best = info;
            }
        }
        Logger2.debug(TAG, "selectBestPackage ", best);
        return best;
    }

    private static boolean isBetter(PushPackageInfo info, PushPackageInfo best, String self) {
        if (info.getInBlackList() != best.getInBlackList()) {
            return !info.getInBlackList();
        }
        if (info.getPushVersion() != best.getPushVersion()) {
            return info.getPushVersion() > best.getPushVersion();
        }
        return info.getPackageName().equals(self);
    }

    public static PushPackageInfo getPushPackageInfo(Context context, boolean checkEnabled) {
        return selectBestPackage(context, checkEnabled);
    }

    public static PushPackageInfo getPackageInfo(Context context, boolean checkEnabled) {
        return selectBestPackage(context, checkEnabled);
    }

    public static PushPackageInfo findBestPackage(Context context, boolean checkEnabled) {
        return selectBestPackage(context, checkEnabled);
    }

    public static PushPackageInfo findSuitablePackage(Context context, boolean checkEnabled) {
        return selectBestPackage(context, checkEnabled);
    }
}
