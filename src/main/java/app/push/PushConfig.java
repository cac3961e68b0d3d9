package app.push;

import android.content.Context;
import android.os.Bundle;

import com.vivo.push.docking.MessageStore;

import java.util.List;

/**
 * Configuration store whose per-app methods are keyed by an appId string. isPushEnabled, hasPush
 * and isPushReceived also take an int pushId. setAppPushId sets the pushId for an app.
 */
public interface PushConfig {
    String getAppConfig(String appId);

    int getConfigVersion();

    void reset();

    boolean isPushEnabled(String appId, int pushId);

    boolean isInitialized();

    void updateAppTime(String appId, long timestamp);

    String getAppToken(String appId);

    void setAppPushId(String appId, int pushId);

    String getAppAlias(String appId);

    void removeApp(String appId);

    int getPushState();

    void init(Context context);

    boolean handleBundle(Bundle bundle, Context context);

    boolean containsApp(String appId);

    String getClientVersion();

    int getConfigState(boolean isInit);

    boolean isAppRegistered(String appId);

    void registerApp(String appId);

    boolean updatePackages(List<String> packageNames, boolean enable);

    MessageStore getMessageStore();

    String getAppRegId(String appId);

    long getLastUpdateTime();

    String getAppPackageName(String appId);

    boolean hasPush(String appId, int pushId);

    int getConnectState();

    void unregisterApp(String appId);

    int getRetryCount();

    void clear();

    boolean isPushReceived(String appId, int pushId);
}
