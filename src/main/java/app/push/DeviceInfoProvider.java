package app.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;

import java.util.Set;

import app.relay.PackageQuery;

/**
 * Device and package queries added on top of PackageQuery. Per-user checks take a package name
 * with a user id. Others take an AppIdentity or only a package name. It also exposes device
 * identifiers and state such as screen, network, charging and power saving.
 */
public interface DeviceInfoProvider extends PackageQuery {
    boolean isRomSupported();

    boolean isPackageInstalled(String packageName, int userId);

    boolean isScreenOn();

    boolean isNetworkConnected();

    boolean isPackageEnabled(String packageName, int userId);

    boolean isOverseas();

    boolean isAppRunning(IPushInterface.AppIdentity appIdentity);

    String getDeviceModel();

    String getRomVersion();

    boolean hasPermission(String permission, String packageName);

    boolean isPackageHidden(String packageName, int userId);

    int showNotification(String packageName, MessageStore.StoredMessage storedMessage);

    boolean isCharging();

    boolean isAppForeground(IPushInterface.AppIdentity appIdentity);

    String getGaid();

    String getGuid();

    String getImei();

    String getVaid();

    boolean isSystemApp(String packageName);

    Set<IPushInterface.AppIdentity> getInstalledApps(Context context, int userId);

    boolean isAppDisabled(IPushInterface.AppIdentity appIdentity);

    String getAppVersionName(String packageName);

    Intent getLaunchIntent(String packageName);

    boolean isLowMemory();

    long getAppVersionCode(String packageName);

    boolean isAppStopped(IPushInterface.AppIdentity appIdentity);

    String getCountryCode();

    String getOperator();

    Set<IPushInterface.AppIdentity> getAllApps(Context context);

    boolean isAppDebuggable(String packageName);

    boolean isPowerSaveMode();

    boolean checkPermission(String permission, int pid, int uid);

    boolean isUserUnlocked();

    int getNetworkType();

    String getSystemProperty(String key);
}
