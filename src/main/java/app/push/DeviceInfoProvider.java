/*
 * Declares the device, package and switch queries the push service needs, and by extending
 * PackageQuery it carries every PackageQuery method too. Some calls take an
 * IPushInterface.AppIdentity. Others take a bare package name, a package with a uid, or a package
 * with a user id, so callers pick the method that matches the key they hold. The interface holds
 * no state; implementations decide caching and failure values.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;

import java.util.Set;

import app.relay.PackageQuery;

/**
 * What the push service asks of the device and its packages (SystemRelyImpl): ids, installed and
 * archived apps, push receivers, notification states, system properties.
 */
public interface DeviceInfoProvider extends PackageQuery {
    boolean isCallServiceApp(IPushInterface.AppIdentity appIdentity);

    boolean isFrozenPackageByName(String pkgName);

    /**
     * Same question as isFrozenPackageByName, but keyed on both the package name and a uid.
     */
    boolean isFrozenPackageByUid(String pkgName, int uid);

    String getVersionName(String packConsisName);

    String getGuid();

    int checkSkipContentParameter(String skipContent, MessageStore.StoredMessage message);

    boolean isFixAndroid16Expose();

    String getVaid();

    Intent getLaunchIntent(String packageName);

    boolean isFixNoExposure();

    boolean isNetworkAvailable();

    String getRegion();

    boolean isSdkVersionAvailable(IPushInterface.AppIdentity appIdentity);

    boolean isAppAllowed(IPushInterface.AppIdentity appIdentity);

    String getGaid();

    boolean isAppInstalledOrInWhitelist(String pkg, int userId);

    boolean isSwitchOn();

    boolean isFindPhoneApp(String str);

    boolean isFixWhitelistInvalidation();

    /**
     * The channel is given as an int, together with the owning package and uid.
     */
    boolean isNotificationChannelEnabled(String pkgName, int uid, int channelId);

    /**
     * Scoped to one user id, whereas findAllPushReceivers takes only a Context.
     */
    Set<IPushInterface.AppIdentity> queryReceiverIdentities(Context context, int userId);

    String getDeviceId();

    String getSystemProperty(String key);

    boolean isFrameworkSupportLocalNotificationControl();

    long getSdkVersion(String pkgName);

    boolean isCallServiceInstalled();

    boolean isSupportLocalNotificationControlHaveNullCheck();

    boolean isArchivedApp(String pkg, int userId);

    String getOaid();

    String getUuid();

    String getImei();

    Set<IPushInterface.AppIdentity> findAllPushReceivers(Context context);

    boolean isAppProcessAlive(IPushInterface.AppIdentity appIdentity);

    int nextSequence();

    boolean isComponentEnabled(String str, String str2);

    boolean isForceGroupSupported();

    boolean isSdkSupportSwitch8Enabled();

    boolean isSdkSupportSwitch40Enabled();

    boolean isSdkSupportSwitch80Enabled();

    boolean isNmMemoryDisabled();

    boolean isSwitchVersionCacheEnabled();

    boolean isAppAliveLaunchEnabled();
}
