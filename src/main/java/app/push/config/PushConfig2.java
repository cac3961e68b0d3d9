/*
 * Read-only contract for push configuration values, with no implementation shown here. Most
 * members are parameterless getters returning boolean switches, int or long amounts, or sets and
 * lists of strings, longs or integers. A few take an argument and answer for one item: a package
 * name, a type code, an app id, or a default value. getReplaceIconUrlSetting is the only member
 * returning a map.
 */
package app.push.config;

import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PushConfig2 {

  boolean isSupportUseVHS();

  boolean isDisAllowUsePushChannelSendNotify();

  boolean isReportStatusBarStateChanged();

  boolean isReportSystemAppChannel();

  int getCommandSendStyle();

  Set<String> getSystemAppChannelNotifyReportWhiteList();

  boolean isOpenAppShieldOperatorReport();

  boolean isReportAllPushAppShield();

  int getUnSyncSuccessAppShieldRetryCount();

  int getShieldReportDelayTime();

  int getShieldCrcNumberNotMatchRetryCount();

  boolean isNeedCheckEngineMemory();

  int getHeartBeatDelayTime();

  boolean isNeedCheckHeartBeatDelay();

  boolean isKillProcessByReadonlyDatabase();

  boolean isOpenFirstLockingOnlyDispatchFbeAppTransparent();

  int getPushCoreThreadStateDetectTime();

  int getPushCoreThreadSetting();

  boolean isNeedCPUIncreaseFrequency();

  boolean checkOnlyMessageValidityPeriod();

  boolean checkBootCompleteByUserManager();

  long getOMVPTime();

  int getVOIPTimeOut();

  int getExtensionTimeoutTime();

  int getNotDispatchMessageTime();

  boolean isOMVPSwitchOn();

  long getHbDownDetectionMinGap();

  boolean isUseSNI();

  boolean isHbDownDetectionOpen();

  boolean isNeedReportHbStableToServer();

  boolean isNeedDisconnectAcquireLock();

  boolean isNonVpushAppControlOpen();

  Set<String> getNotVpushAppControlWhiteList();

  boolean isInterceptErrorDeeplinkMsg();

  int getNotifyClickSendToThirdAppWaitTime();

  int getVOIPKeepAliveTime();

  /**
   * Each string key maps to an android.util.Pair of two strings, read through its first and second
   * fields.
   */
  Map<String, Pair<String, String>> getReplaceIconUrlSetting();

  boolean isInnerAppControlOpen();

  boolean isInnerAppLocalNotificationControl();

  boolean isOpenLocalNotificationControl();

  boolean isOpenTransparentMsgControl();

  Set<Long> getDelayDistributionApplicationList();

  int getDelayDistributionTime();

  /**
   * Interface methods are implicitly public, so the explicit modifier here and on the next method
   * changes nothing.
   */
  public int getTransparentMsgControlRemainderTime();

  public int getTransparentMsgDispatchCount();

  Set<String> getAddTraceIdEventIdList();

  List<Integer> getAddTraceIdEventTypeList();

  Set<String> getReportLocalListByCalendar();

  Set<String> getReportLocalAppWhiteList();

  int getReportLocalMsgConfig();

  boolean isOpenLocalMsgReport();

  int getNetMonitorMaxCountOfEachReport();

  /**
   * The only getter that takes a fallback value as a parameter.
   */
  int getUseImeiMaxAndroidApiLevel(int defaultValue);

  int getLowTransparentCachedSizePerApp();

  int getReservationCachedSizePerApp();

  int getSuPowerCachedSizePerApp();

  int getAppLaunchConfigTime();

  boolean isSuPowerOpen();

  int getExtensionPushCachedSizePerApp();

  int getMaxPoolSizePerPackageMsgId();

  int getReservationMaxDelayTime();

  long getReservationDelayReportTimeSlot();

  long getMaxClearTime();

  int getMaxAutoSubscribeCount();

  Set<String> getAutomaticSubscriptionWhitelist();

  /**
   * Answers for one package name, unlike the set getter above, which returns the whole collection.
   */
  boolean isAutomaticSubscriptionWhitelist(String pkgName);

  boolean isChannelForceGroupOpen();

  int getLocalNotificationControlInfoGapTime();

  String getClearAllExposeRule();

  int getMaxSwitchCountPerApp();

  int getProfileIdMaxLength();

  boolean isBindAppCheckNetwork();

  boolean isNeedCheckAliasAgreement();

  long getMaxAliasLength();

  boolean checkCoreSdkVersionInInnerAppGoFakeBlacklist();

  int getDeduplicateConfigDay();

  boolean isAllowEntryPhoneUseNetBySettingsSwitchOn();

  long getRetryImmediatelyThreshold();

  int getClearUnInstallAppShieldDay();

  boolean isOpenCatalogMsgReplace();

  int getCatalogGapTime();

  int getCatalogMultipleShowCount();

  /**
   * Takes an int code and answers for that code alone.
   */
  boolean isUpdateRegidUnBindSourceCode(int type);

  int getFixExposeReportDelayTime();

  int getEngineMaxMemoryConfig();

  int getFixExposeReportNoPositionDelayTime();

  boolean isFixRegIdOpen();

  Set<String> getSubscribeFixNoRegIdList();

  int getSubscribeFixDelayTime();

  int getFixExposeSwitch();

  boolean isRecordDisconnectOnlineNode();

  int getNodeMonitorMaxRowCount();

  long getNodeMonitorRecordTimeout();

  boolean isSupportsFindphoneToReceivePushInBootpage();

  List<Integer> getSolveSilenceChannelTypeList();

  int getResetTraceIdDelayTime();

  int getClearLocalNotificationGapTime();

  int getDefaultDeleteSqlData();

  int getReportUncaughtExceptionHandlerMaxCount();

  boolean isOpenUncaughtExceptionHandler();

  boolean isInReSubscribeInnerClientWhiteList(String pkgName);

  boolean isFixClosedNotificationChannel();

  boolean isInnerAppActiveSubscriptionSwitchOn();

  long getDefaultTimeForUnlocked();

  boolean isSupportOpenNoExportAct();

  int getMsgClearReasonReportDelayTime();

  boolean isClearSubsDataByClientIdUpdate();

  boolean isPushCoreThreadStopByTaskTimeout();

  int getHandlerThreadDelayTime();

  boolean isUseHandlerThreadSendHeartBeat();

  long getInitBySelfTime();

  int getTraceMessageMaxCacheSize();

  int getTraceMessageExpiredTime();

  boolean isRespectUserExperienceImprovePlan();

  int getSessionTicketsTimeout();

  boolean isOpenCheckDeepLinkPermissions();

  boolean needCheckFakeNoticeSubscribed();

  int getShieldSummarySynchronizationStep();

  Set<String> getReportLocalMsgAppBlackList();

  int getNotificationBarPullDownPullUpMinGapTime();

  /**
   * Returns an int even though its name reads like a boolean check, so callers compare against
   * numbers.
   */
  int isNeedCheckCeData();

  Set<String> getBlackEventList();

  Set<Long> getWhiteLogList();

  /**
   * Answers for a single long app id.
   */
  boolean isInBlackList(long appId);
}
