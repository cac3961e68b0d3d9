/*
 * Declares the push service's persisted settings, mostly as getter and setter pairs: device
 * identifiers, subscribe counters and dates, per-app alert and notification states keyed by
 * package and user id, model versions, and the timestamps of periodic jobs. Times are passed as
 * longs, while calendar days such as subscribe and report dates are Strings. The interface fixes
 * no call order.
 */
package app.push;

import java.util.Set;

/**
 * The push service's own preferences (PushPreferenceStore): device ids, subscribe bookkeeping,
 * per-app notification states, model versions and the times of periodic jobs.
 */
public interface PushSettings {
    String getPictureShowControlKey();

    void setNextUploadTime(long nextUploadTime);

    void setHasInitLastAppActiveTime(boolean isInit);

    void setLastDeleteSqlTime(long l);

    int getNoticeIndependentGroupExperimentVersion();

    long getDbErrorKillProcessData();

    long getDeleteUninstallSubdataTime();

    void setCatalogMessageLastShowTime(long time);

    long getBusinessNoticeProtectionEndTime();

    String getDeviceVaid();

    /**
     * Alert-mode and allow-notification values take both a package and a user id, so one package
     * under two users is addressed by two separate keys.
     */
    void setAlertModeValue(String pkg,int userId,long value);

    void setDbErrorKillProcessData(long newTime);

    boolean isSyncHeartbeatToSystemSuccess();

    void setDeviceAndroidId(String value);

    long getNextUploadTime();

    void setSleepModeSyncServerSuccess(boolean success);

    int getLastLocalNotifyId();

    void clearUncaughtExceptionContent();

    long getLastDeleteSqlTime();

    void setLastTimeCheckShieldModelUpdate(long time);

    long getKeyLastUpdateProtectionTime();

    String getBuildVersionNumber();

    /**
     * The migration methods report their outcome as a boolean, for one package and user id.
     */
    boolean migrateAllowNotificationsState(String pkg, int userId);

    void setDeviceUuidKey(String value);

    String getUncaughtExceptionContent();

    void setDeviceUuid(String value);

    void setAppShieldCheckTime(long time);

    String getSubstateInstruction4();

    boolean migrateAlertModeState(String pkg, int userId);

    void setSyncHeartbeatToSystemSuccess(boolean success);

    void setDeviceImei(String value);

    /**
     * Both the setter and the getter for model versions take the model name as their key.
     */
    void setLocalModelVersion(String model, String oriVersion);

    String getLastReportAppInNetEventDay();

    long getLastClearClientLogTime();

    long getAppShieldCheckTime();

    void clearAllowNotificationsState(String pkg, int userId);

    /**
     * disableCreatePushChannelPatch takes no argument; isCreatePushChannelPatch is the matching
     * read.
     */
    void disableCreatePushChannelPatch();

    void setRegisterCheckFailData(String value);

    void setDeleteUninstallSubdataFlag(boolean value);

    String getRegisterCheckFailData();

    String getDeviceEmmcid();

    void setBusinessNoticeProtectionEndTime(long noticeProtectionEndTime);

    boolean isDeleteUninstallSubdataFlag();

    /**
     * Substate instructions can be set by index here or through the numbered setters 1 to 4, but
     * they are read back only through the numbered getters.
     */
    void setSubstateInstruction(int index, String value);

    String getSubstateInstruction1();

    void clearWaitToDeleteModelList();

    void setUncaughtExceptionContent(String content);

    void setKeyLastUpdateProtectionTime(long time);

    String getDeviceUuidKey();

    void setIllegalRegisterTime(long time);

    int getAutoSubscribeCount();

    void setBuildVersionNumber(String value);

    /**
     * The wait-to-delete model list grows one model at a time, is read as a Set with no
     * duplicates, and is cleared as a whole.
     */
    void addWaitToDeleteModel(String model);

    long getAppShieldClearUninstallTime();

    void clearNoticeIndependentGroupExperimentVersion();

    Set<String> getWaitToDeleteModelList();

    /**
     * The vaid setter is named setDeviceVaidValue, unlike the other device-id setters.
     */
    void setDeviceVaidValue(String deviceVaid);

    String getDeviceUfsid();

    String getDeviceUuid();

    boolean isSubdataMigration();

    void setDeviceEmmcid(String value);

    void setLastLocalNotifyId(int notifyId);

    String getDeviceImei();

    void setDeviceUfsid(String value);

    void setAllowNotificationsTime(String pkg, int userId, long time);

    void setSubstateInstruction2(String value);

    String getLocalOpenid();

    boolean isHasInitLastAppActiveTime();

    void setCurrentSubscribeDate(String date);

    void setNoticeIndependentGroupExperimentVersion(int newVersion);

    void setEntryPhoneEventReportDate(String date);

    String getSubstateInstruction2();

    /**
     * Unlike the other time setters, updateLastReportCompleteTime takes no argument, so the
     * implementation chooses the stored time.
     */
    void updateLastReportCompleteTime();

    String getDeviceAndroidId();

    long getLastReportCompleteTime();

    String getSubstateInstruction3();

    long getCatalogMessageLastShowTime();

    void setLastReportAppInNetEventDay(String date);

    void setSubstateInstruction3(String value);

    void setPictureShowControlKey(String controlKey);

    String getLocalModelVersion(String model);

    void setCatalogMessageKey(String value);

    void setSubstateInstruction1(String value);

    void setLocalOpenid(String localOpenid);

    void clearAlertModeState(String pkg, int userId);

    String getEntryPhoneEventReportDate();

    boolean isCreatePushChannelPatch();

    void setDeleteUninstallSubdataTime(long value);

    void setAppShieldClearUninstallTime(long l);

    long getLastTimeCheckShieldModelUpdate();

    void setSubdataMigration(boolean hasMigration);

    void setAutoSubscribeCount(int count);

    String getCatalogMessageKey();

    long getIllegalRegisterTime();

    void setLastClearClientLogTime(long time);

    String getCurrentSubscribeDate();

    boolean isSleepModeSyncServerSuccess();

    void setSubstateInstruction4(String value);

    void clear();
}
