/*
 * Read-only contract for monitoring and tuning settings. It has boolean switches, numeric limits
 * and timeouts, and string or long sets. Two membership checks take a package name, and one lookup
 * takes a caller-supplied default. The interface holds no state and no defaults of its own, so
 * every value, its unit and its behaviour on absent data come from the implementing class.
 */
package com.vivo.push.restructure.config;

import com.vivo.vivoannotations.NoPorGuard;
import com.vivo.pushcommon.model.CustomPhoneConfig;

import java.util.List;
import java.util.Set;

/**
 * 全局监控的配置封装
 */
@NoPorGuard
public interface IMonitorConfig {

    boolean isKillProcessByReadonlyDatabase();

    boolean isNeedCheckEngineMemory();

    boolean needCheckFakeNoticeSubscribed();

    boolean isUseSNI();

    boolean isSupportsFindphoneToReceivePushInBootpage();

    boolean isSupportUseVHS();

    boolean checkBootCompleteByUserManager();

    boolean isClearSubsDataByClientIdUpdate();

    int getWakeupProcessTime();

    /**
     * Despite its boolean-style name, this returns an int, so callers must compare the value
     * rather than test it as a flag.
     */
    int isNeedCheckCeData();

    Set<String> getReportLocalAppWhiteList();

    boolean isOpenLocalMsgReport();

    Set<String> getReportLocalListByCalendar();

    Set<String> getReportLocalMsgAppBlackList();

    long getMaxClearTime();

    /**
     * Membership test on a single package name instead of returning the whole set, unlike the Set
     * getters here.
     */
    boolean isInReSubscribeInnerClientWhiteList(String pkgName);

    boolean checkOnlyMessageValidityPeriod();

    int getSubscribeFixDelayTime();

    int getProfileIdMaxLength();

    int getMaxAutoSubscribeCount();

    boolean isNeedCheckAliasAgreement();

    long getMaxAliasLength();

    boolean isDistributionFakeNotifyByOldLogic();

    int getAppLaunchConfigTime();

    /**
     * The only set here keyed by Long values rather than package-name strings.
     */
    Set<Long> getDelayDistributionApplicationList();

    boolean isInterceptErrorDeeplinkMsg();

    int getDelayDistributionTime();

    int getMsgDefaultTimeOut();

    long getDefaultTimeForUnlocked();

    long getClientToKenTimeout();

    int getDeduplicateConfigDay();

    boolean isFixRegIdOpen();

    Set<String> getSubscribeFixNoRegIdList();

    int getNetMonitorMaxCountOfEachReport();

    long getInitBySelfTime();

    long getRetryImmediatelyThreshold();

    int getReSubscribeIntervalDay();

    boolean isOMVPSwitchOn();

    long getOMVPTime();

    boolean isNeedCPUIncreaseFrequency();

    boolean isNeedReportHbStableToServer();

    boolean isReportNotificationBarCallbackMessageEventSwitchOn();

    int getNodeMonitorMaxRowCount();

    long getNodeMonitorRecordTimeout();

    int getMaxSwitchCountPerApp();

    int getLowTransparentCachedSizePerApp();

    int getSuPowerCachedSizePerApp();

    int getReservationCachedSizePerApp();

    int getDefaultDeleteSqlData();

    int getCommandSendStyle();

    int getTransparentMsgControlRemainderTime();

    int getTransparentMsgDispatchCount();

    boolean isOpenTransparentMsgControl();

    long getReservationDelayReportTimeSlot();

    int getNotDispatchMessageTime();

    int getReservationMaxDelayTime();

    int getSessionTicketsTimeout();

    boolean isSuPowerOpen();

    boolean isSupportOpenNoExportAct();

    boolean notShowButtonOnLockedScreen();

    /**
     * Callers pass the fallback themselves; DeviceIdUtils makes a same-named call with 28 and then
     * allows IMEI only while SDK_INT is at or below the returned level.
     */
    int getUseImeiMaxAndroidApiLevel(int defaultValue);

    boolean isInnerAppActiveSubscriptionSwitchOn();

    int getEngineMaxMemoryConfig();

    /**
     * Another per-package membership check; the whitelist contents stay inside the implementation.
     */
    boolean isAutomaticSubscriptionWhitelist(String packageName);

    List<CustomPhoneConfig> getCustomPhone();

    boolean isDeCodeAdParam();

    boolean useNewHbStrategy();

    boolean checkCoreSdkVersionInInnerAppGoFakeBlacklist();
}
