/*
 * Declares the per-app configuration the push service reads and changes, keyed mostly by package
 * name, with the notification switch calls also taking a uid. It defines no state or call order of
 * its own.
 */
package app.push;

import android.content.Context;
import android.os.Bundle;

import com.vivo.push.docking.MessageStore;

import java.util.List;

/**
 * The push service's per-app configuration: app ids and keys (meta-data, cache, backup), caller
 * checks, notification switches and the feature flags sent to the server.
 */
public interface PushConfig {
    String getAppKey(String pkg);

    int getPushType();

    void distributeLocalMessages();

    boolean isNotificationsEnabled(String pkg, int uid);

    boolean isSystemVersionMatched();

    void recordLastTime(String pkg, long timestamp);

    /**
     * fetchAppKey and getAppKey, like fetchAppId and getAppId, share one signature and return
     * type; which source each one reads is left to the implementation.
     */
    String fetchAppKey(String pkg);

    void openAlertMode(String pkg, int uid);

    String getComponentPath(String pkg);

    void clearAppKey(String pkg);

    int getDeviceStateToBigData();

    void init(Context context);

    boolean verifyCallerBinder(Bundle bundle, Context ctx);

    boolean isAllowedPackage(String pkg);

    String getClientId();

    int getPendingIntentFlags(boolean isImmutable);

    boolean isClientSupportNodeMonitor(String pkg);

    void clearAppId(String pkg);

    boolean disableNotificationGrouping(List<String> pkgInformList, boolean disable);

    MessageStore getPushConnection();

    String getAppId(String pkg);

    long getCoreSDKSupportSwitch();

    String fetchAppId(String pkg);

    /**
     * Both switch calls report their outcome as a boolean, keyed on package and uid.
     */
    boolean closeNotifySwitch(String pkg, int uid);

    int getDeviceStateFlag();

    void removeStoredPackage(String pkg);

    int getCoreSwitchFlag();

    void clearCache();

    boolean openNotifySwitch(String pkg, int uid);
}
