package app.push;

import java.util.Set;

/**
 * Settings store with getter and setter pairs for identifiers, tokens, server details, device
 * description and many last-event times held as long values. Several separate methods clear or
 * reset state: clearAll, clearTokens, resetConnectState and resetRetryCount. commit is declared
 * apart from the setters.
 */
public interface PushSettings {
    String getClientId();

    void setLastConnectTime(long time);

    void setPushEnabled(boolean enabled);

    void setLastHeartbeatTime(long time);

    int getNetworkType();

    long getLastConnectTime();

    long getLastHeartbeatTime();

    void setLastSyncTime(long time);

    long getLastSyncTime();

    String getServerToken();

    /**
     * Push records are keyed by an appId together with an int pushId. hasPushRecord and
     * removePushRecord use the same pair.
     */
    void recordPushTime(String appId, int pushId, long timestamp);

    void setLastReportTime(long time);

    boolean isPushEnabled();

    void setClientId(String value);

    long getLastReportTime();

    void setDebugMode(boolean enabled);

    int getRetryCount();

    void clearAll();

    long getLastRegisterTime();

    void setLastRegisterTime(long time);

    long getLastConfigTime();

    String getDeviceToken();

    boolean hasPushRecord(String appId, int pushId);

    void setServerToken(String value);

    String getRegionCode();

    void setDeviceToken(String value);

    void setLastConfigTime(long time);

    String getConfigVersion();

    boolean hasAckRecord(String appId, int pushId);

    void setFirstStart(boolean enabled);

    void setRegionCode(String value);

    void putString(String key, String value);

    String getServerAddress();

    long getLastPullTime();

    long getLastAliveTime();

    void removePushRecord(String appId, int pushId);

    void resetConnectState();

    void setConfigVersion(String value);

    void setAgreePrivacy(boolean enabled);

    String getSdkVersion();

    String getCountryCode();

    void setLastPullTime(long time);

    boolean isDebugMode();

    void saveTypedValue(int type, String value);

    String getModelName();

    void clearTokens();

    void setServerAddress(String value);

    void setLastAliveTime(long time);

    String getUuid();

    void setLastCheckTime(long time);

    int getServerType();

    void setSdkVersion(String value);

    void setCountryCode(String value);

    long getLastCheckTime();

    void commit();

    Set<String> getPackageSet();

    void setModelName(String value);

    String getBrandName();

    String getSystemVersion();

    boolean isFirstStart();

    void setUuid(String value);

    void setNetworkType(int value);

    String getSessionId();

    void setBrandName(String value);

    /**
     * Ack records use the same appId and pushId keying, checked by hasAckRecord and removed by
     * removeAckRecord.
     */
    void recordAckTime(String appId, int pushId, long timestamp);

    void setSystemVersion(String value);

    String getLastMessageId();

    boolean isAgreePrivacy();

    void setSessionId(String value);

    void setRetryCount(int value);

    void setLastMessageId(String value);

    String getChannelId();

    void resetRetryCount();

    String getAccessToken();

    long getLastUploadTime();

    String getPublicKey();

    long getLastResetTime();

    void setChannelId(String value);

    void setAccessToken(String value);

    void setPublicKey(String value);

    String getAppValue(String appId);

    void setSignature(String value);

    void setLocaleName(String value);

    void setExtraInfo(String value);

    void removeAckRecord(String appId, int pushId);

    String getSignature();

    boolean isConfigLoaded();

    void setLastUploadTime(long time);

    void setLastResetTime(long time);

    long getFirstStartTime();

    void setConfigLoaded(boolean enabled);

    void setServerType(int value);

    String getLocaleName();

    long getLastUpdateTime();

    void setFirstStartTime(long time);

    String getExtraInfo();

    boolean isNotifyEnabled();

    void saveLastPackage(String value);
}
