/*
 * Reads typed settings out of a key/value configuration store (PushConfigSettings) and per-package
 * push switches out of a second store (AppConfigSettings). Most getters look up a short key
 * through getValueByKey, parse the string, and use a built-in default when the key is missing or
 * cannot be parsed; some also scale seconds or hours into milliseconds. A few results are kept in
 * fields: three report-local app sets, the shield-model threshold map and the dynamic heartbeat
 * config. onMonitorConfigUpdate and updateNewestHbConfig reset or replace those cached values, so
 * they must be called after the store changes. A single instance is shared through getInstance.
 */
package com.vivo.push.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.push.config.PushConfig2;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.sdk.BatteryReceiver;
import com.vivo.vivoannotations.NoPorGuard;
import com.vivo.pushcommon.model.ConfigItem;
import com.vivo.pushcommon.model.CustomPhoneConfig;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.push.settings.NotVpushWhiteList;
import app.push.settings.PushSettingFailureReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.heartbeat2.DynamicHbConfig;
import app.heartbeat2.DynamicHbStrategy;
import app.heartbeat2.HeartbeatConfig;

import guide.NotifyGuideConfig;

import app.notification5.AlertModeConfig;
import app.notification5.AllowNotificationsConfig;

import app.push.DependencyManager;

import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.NumberParser;
import app.util2.PushPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import configstore.AppConfigSettings;
import app.config.DeviceIdConfig;
import configstore.PushConfigSettings;

@NoPorGuard
public class ServerConfigManagerImpl implements DeviceIdConfig, PushConfig2, HeartbeatConfig
{
    /**
     * Comma-separated entries. The static initializer splits and trims them into
     * ADD_TRACEID_EVENTID_SET, which getAddTraceIdEventIdList returns as is or merges with
     * configured entries.
     */
    private static final String ADD_TRACEID_EVENTID_LIST_DEFAULT = "00015|050,00016|050,00017|050,00019|050,00035|050,00036|050,00037|050,00038|050,00039|050,00040|050,00043|050,00194|050,00209|050,00211|050,00222|050,00223|050,00224|050,00236|050,00237|050,00238|050,00239|050,00269|050,00275|050,00277|050,00279|050,00370|050,00330|050,00331|050,00464|050,00680|050,00679|050,00226|050,00228|050";
    /**
     * Minimum number of '|' fields an NRSIO or ANSIO entry must have to be kept; any fields after
     * the third are ignored.
     */
    private static final int ALLOW_NOTIFY_CONFIG_LENGTH = 3;
    /**
     * Used by getBlackEventList when the BLL key is empty.
     */
    private static final String BLACK_LOG_LIST_DEFAULT = "00034|050,00013|050";
    private static final String CHECK_BOOT_COMPLETE_BY_USERMANAGER_SWITCHON = "1";
    /**
     * COMVP defaults to this value, so checkOnlyMessageValidityPeriod is off unless the server
     * sends exactly "1".
     */
    private static final String CHECK_ONLY_MESSAGE_VALIDITY_PERIOD_SWITCHOFF = "2";
    private static final String CHECK_ONLY_MESSAGE_VALIDITY_PERIOD_SWITCHON = "1";
    private static final String CLEAR_SUBDATA_BY_CLIENTID_UPDATE = "1";
    private static final int CLOSE = 0;
    private static final long DEFAULT_ADVANCED_STYLE_GAP_TIME = 14400L;
    private static final int DEFAULT_ADVANCED_STYLE_MAX_NUM = 1;
    private static final int DEFAULT_ALGORITHM_MODEL_CHECK_UPDATE_INTERVAL = 24;
    public static final int DEFAULT_APP_LAUNCH_CONFIG_TIME = 10080;
    private static final int DEFAULT_CATALOG_GAP_TIME = 3600000;
    private static final int DEFAULT_CATALOG_MULTIPLE_SHOW_COUNT = 2;
    private static final int DEFAULT_CHECK_CLEAR_LOCAL_NOTIFICATION_GAP_TIME = 900;
    private static final int DEFAULT_CLEAR_OLD_CODE_DATE = 5;
    public static final int DEFAULT_CONFIG_MAX_REQUEST_NUM = 15;
    /**
     * Added by getDelayDistributionApplicationList only when the DDAL lookup returns null.
     */
    private static final long DEFAULT_DELAY_DISTRIBUTION_APPLICATION_APPID = 1002L;
    private static final int DEFAULT_DELAY_DISTRIBUTION_TIME = 300;
    private static final long DEFAULT_DELAY_REPORT_TIME_SLOT = 900000;
    private static final int DEFAULT_DISPATCH_MESSAGE_TIME = 0;
    private static final String DEFAULT_EEI_TEST_SIM_CARD = "00101";
    private static final int DEFAULT_EXTENSION_IMAGE_MAX_SIZE = 49152;
    private static final int DEFAULT_EXTENSION_PROCESS_TIMEOUT_TIME = 10;
    private static final int DEFAULT_EXTENSION_PUSH_CACHED_SIZE_PER_APP = 100;
    private static final int DEFAULT_EXTRA_GROUP_MAX_NUM = 2;
    private static final int DEFAULT_FIX_EXPOSE_REPORT_DELAY_TIME = 3000;
    private static final int DEFAULT_FIX_EXPOSE_REPORT_NO_POSITION_DELAY_TIME = 5000;
    private static final int DEFAULT_GET_LOCAL_NOTIFICATION_GAP_TIME = 24;
    private static final int DEFAULT_HANDLER_THREAD_DELAY_TIME = 300000;
    private static final int DEFAULT_HB_DOWN_DETECTION_MIN_VALUE = 30000;
    private static final int DEFAULT_HEART_BEAT_DELAY_TIME = 300000;
    private static final String DEFAULT_INCREASE_FREQUENCY = "1";
    private static final boolean DEFAULT_IS_NEED_DISCONNECT_RETRY = false;
    public static final int DEFAULT_LOCAL_NOTIFICATION_CONFIG_MAX_REQUEST_NUM = 15;
    private static final int DEFAULT_LONG_SAVE_INNER_MSG_MAX_DAYS = 180;
    private static final int DEFAULT_LONG_SAVE_INNER_MSG_MAX_NUM = 99;
    private static final int DEFAULT_LOW_TRANSPARENT_MAX_CACHED_COUNT_PER_APP = 30;
    private static final int DEFAULT_MAX_DELAY_REPORT_TIME = 3600000;
    private static final int DEFAULT_MAX_DELAY_TIME_BECAUSE_PROTECTION_PERIOD = 1800;
    public static final int DEFAULT_MAX_MEMORY_CONFIG_VALUE = 200;
    private static final int DEFAULT_MAX_POOL_SIZE_PER_PACKAGE_MSG_ID = 5;
    private static final int DEFAULT_MAX_RE_REGISTER_PER_DAY = 5;
    private static final int DEFAULT_MAX_SWITCHES_COUNT_PER_APP = 1000;
    private static final int DEFAULT_MESSAGE_CACHE_SIZE = 2000;
    private static final int DEFAULT_MODEL_DOWNLOAD_DELAY_TIME = 10;
    private static final int DEFAULT_MODEL_DOWNLOAD_TIME_OUT = 20;
    private static final int DEFAULT_NET_MONITOR_MAX_COUNT_OF_EACH_REPORT = 50;
    private static final float DEFAULT_NOTIFICATION_SHOW_CONTEXT_REPORT_PERCENT = 0.01F;
    /**
     * Parsed by getShieldModelThreshold like any configured value, giving one entry for app id
     * "-1" with threshold 1. That entry serves as the fallback for packages without their own
     * entry.
     */
    private static final String DEFAULT_NOTIFY_SHIELD_MODEL_INTERCEPT_NOTIFY_THRESHOLD = "-1:1";
    private static final int DEFAULT_NOT_NEED_CHECK_CE_DATA = 0;
    /**
     * Same "property:value" format that getCustomPhone parses from NNCPV, so the default yields
     * exactly one CustomPhoneConfig.
     */
    private static final String DEFAULT_NO_NET_CUSTOM_PHONE_VALUE = "ro.build.gn.support:20278";
    private static final int DEFAULT_ORIGINAL_NOTIFICATION_IMAGE_MAX_SIDE = 112;
    public static final int DEFAULT_PROFILE_ID_MAX_LENGTH = 64;
    private static final int DEFAULT_PROTECTION_PERIOD_FINISH_RANDOM_SHOW_TIME = 300;
    public static final int DEFAULT_PUSH_CORE_THREAD_DETECT_TIME = 600000;
    private static final int DEFAULT_PUSH_CORE_THREAD_SETTING = 3;
    private static final long DEFAULT_REMOTE_ORIGINAL_IMAGE_SIZE = 2097152;
    private static final int DEFAULT_REPEAT_MANAGER_TIME = 8;
    private static final int DEFAULT_REPEAT_UNCAUGHT_EXCEPTION_HANDLER_MAX_COUNT = 30;
    private static final int DEFAULT_REPORT_FIX_EXPOSE_SWITCH = 31;
    private static final int DEFAULT_RESERVATION_MAX_CACHED_COUNT_PER_APP = 30;
    private static final long DEFAULT_RETRY_IMMEDIATELY_THRESHOLD = 11000L;
    private static final int DEFAULT_RE_SUBSCRIBE_INTERVAL_DAY = 14;
    private static final int DEFAULT_SHIELD_CRC_NUMBER_NOTMATCH_RETRY_COUNT = 3;
    private static final int DEFAULT_SHIELD_MODEL_MAX_RUN_PER_DAY = 30;
    private static final int DEFAULT_SHIELD_REPORT_DELAY_TIME = 3;
    private static final int DEFAULT_SHIELD_SUMMARY_SYNCHRONIZATION_STEP = 5;
    /**
     * Already in milliseconds. getStaticHbInterval returns it unscaled, whereas a configured SHS
     * value is multiplied by 1000.
     */
    private static final long DEFAULT_STATIC_HB_INTERVAL = 260000;
    private static final int DEFAULT_SUBSCRIBE_FIX_DELAY_TIME = 24;
    private static final int DEFAULT_SUBSCRIBE_QUEUE_TIME_OUT = 6000;
    private static final int DEFAULT_SUPOWER_MAX_CACHED_COUNT_PER_APP = 50;
    private static final int DEFAULT_SUPPORT_HB_DOWN_DETECTION = 1;
    private static final String DEFAULT_SYSTEM_APP_CHANNEL_MODIFY_REPORT_WHITE_LIST = "com.vivo.nps";
    private static final String DEFAULT_SYSTEM_SILENCE_CHANNEL_TYPE_LIST = "1,2";
    private static final int DEFAULT_TRACEMESSAGE_CACHE_SIZE = 4000;
    private static final int DEFAULT_TRACEMESSAGE_TIMEOUT_DATE = 14;
    private static final int DEFAULT_TRANSPARENT_MSG_MAX_DISPATCH_COUNT = 1;
    private static final int DEFAULT_TRANSPARENT_MSG_REMAINDER_TIME = 5;
    /**
     * Compared as exact strings by isUpdateRegidUnBindSourceCode, so entries must not contain
     * spaces.
     */
    private static final String DEFAULT_UPDATE_REGID_UNBIND_SOURCECODE = "3,9,11,12,13";
    private static final int DEFAULT_USE_NEW_HB_INTERVAL = 0;
    private static final String DEFAULT_USE_SNI = "1";
    private static final String DEFAULT_USE_VHS = "0";
    private static final int DEFAULT_VOIP_KEEP_ALIVE_TIME = 60000;
    private static final int DEFAULT_VOIP_TIME_OUT = 15000;
    private static final int DEFAULT_VPUSH_WAKEUP_PROCESS_TIME = 30000;
    private static final String DO_NOT_NEED_CHECK_ENGINE_MEMORY = "0";
    private static final int HB_DOWN_OPEN_VALUE = 1;
    private static final int HIGH_STATUS_SWITCH = 1;
    private static final String INNERAPP_ACTIVE_SUBSCRIPTION_SWITCH_ON = "1";
    private static final String INTERCEPT_ERROR_DEEPLINK_MSG_DEFAULT = "1";
    private static final String INTERCEPT_ERROR_DEEPLINK_MSG_OPEN = "1";
    private static final String INTERCEPT_UNSUBSCRIBE_FAKE_NOTIFICATION_DEFAULT = "1";
    public static final int IS_APP_COMMAND_AND_MSG_ARRIVE_COMMAND_RUN_IN_EXECUTOR = 2;
    public static final int IS_PUSH_CORE_THREAD_NO_DESTROY_BY_NO_NET = 1;
    private static final String KILLPROCESS_BY_READONLY_DATABASE_CLOSE = "0";
    private static final String KILLPROCESS_BY_READONLY_DATABASE_OPEN = "1";
    private static final String LOCAL_MSG_REPORT_SWITCH_OFF = "0";
    private static final String LOCAL_MSG_REPORT_SWITCH_ON = "1";
    private static final long MAX_ALIAS_LENGTH = 70L;
    private static final int MAX_AUTO_SUBSCRIBE_COUNT = 6;
    private static final String NEED_CHECK_ALIAS_ISAGREEMENT = "1";
    private static final String NEED_CHECK_ALIAS_ISAGREEMENT_DEFAULT = "1";
    private static final String NEED_CHECK_ENGINE_MEMORY = "1";
    private static final String NEED_REPORT_HB_STABLE_TO_SERVER = "0";
    private static final int NODE_MONITOR_DB_MAX_ROW_COUNT = 500;
    /**
     * Minimum number of '|' fields an NSOGDC entry needs: package, two counts, a delay and a gap.
     */
    private static final int NOTIFY_DIALOG_CONFIG_LENGTH = 5;
    private static final int NOT_SHOW_BUTTON_ON_LOCKED_SCREEN_DEFAULT = 1;
    private static final int OPEN = 1;
    private static final String POWER_SAVING_MODE_DEFAULT = "2";
    private static final int REPLACE_ICON_ID_URL_LENGTH = 2;
    /**
     * Lookup key for the fallback threshold in mShieldModelThresholds; it matches the app id in
     * the NSMINT default.
     */
    private static final String SHIELD_MODEL_CONFIG_DEFAULT_APP_ID = "-1";
    /**
     * An NSMINT entry needs an id and a value on either side of ':'; a longer entry keeps only its
     * first two parts.
     */
    private static final int SHIELD_MODEL_INTERCEPT_NOTIFY_THRESHOLD_VALID_LENGTH = 2;
    private static final String SUPOWER_SWITCH_ON = "1";
    private static final String SUPPORTS_FINDPHONE_TO_RECEIVE_PUSH_IN_BOOTPAGE_SWITCHON = "1";
    private static final String SUPPORT_OPEN_NO_EXPORT_ACTIVITY_OPEN = "1";
    private static final String SUPPORT_OPEN_NO_EXPORT_ACTIVITY_OPEN_DEFAULT = "1";
    private static final String TAG = "ServerConfigManager";
    private static final int TOTAL_APP_UPLOAD_COUNT_DEFAULT = 500;
    private static final String TRANSPARENT_MSG_CONTROL_OPEN = "1";
    private static final String TURN_ON_APP_UPLOAD_MD5_DEFALUE = "0";
    private static final String TURN_ON_APP_UPLOAD_VALUE = "1";
    private static final String TURN_ON_INTERCEPT_FAKE_NOTIFICATION = "1";
    private static final String TURN_ON_MESSAGE_EVENT_REPORTING_SWITCHOFF = "1";
    private static final String TURN_ON_MESSAGE_EVENT_REPORTING_SWITCHON = "2";
    private static final String USE_PUSHENGINE_APPINFO_SWITCH_ON = "1";
    /**
     * Written once, inside the synchronized getInstance; volatile so every thread sees the
     * finished object.
     */
    private static volatile ServerConfigManagerImpl sServerConfigManagerImpl = null;
    /**
     * Filled by the static initializer and wrapped unmodifiable; callers that get it back from
     * getAddTraceIdEventIdList must not change it.
     */
    private static final Set<String> ADD_TRACEID_EVENTID_SET;
    /**
     * Created with Arrays.asList, so the list is fixed-size; adding to or removing from it throws
     * UnsupportedOperationException.
     */
    private static final List<Integer> ADD_TRACEID_EVENTTYPE_LIST_DEFAULT;
    private Context mContext;
    private PushConfigSettings mPushConfigSettings;
    private AppConfigSettings mAppConfigSettings;
    /**
     * Cached heartbeat strategy; it stays null until the first getDynamicHbStrategy or
     * updateNewestHbConfig call.
     */
    private DynamicHbConfig mDynamicHbConfig;
    /**
     * Filled lazily by getShieldModelThreshold while the map is empty and emptied by
     * onMonitorConfigUpdate, which forces the next call to parse again.
     */
    private HashMap<String, Float> mShieldModelThresholds = new HashMap<String, Float>();
    /**
     * Cached RLMAWL entries. They are returned by reference, so callers share the live set. It is
     * filled on the first call that finds entries and cleared by onMonitorConfigUpdate.
     */
    private Set<String> mReportLocalMsgAppList = new HashSet<String>();
    /**
     * Cached RLMABL entries, with the same fill-once and clear-on-update rules as
     * mReportLocalMsgAppList.
     */
    private Set<String> mReportLocalMsgAppBlackList = new HashSet<String>();
    /**
     * Cached RLAL entries, with the same fill-once and clear-on-update rules as
     * mReportLocalMsgAppList.
     */
    private Set<String> mReportLocalMsgAppListByCalendar = new HashSet<String>();
    /**
     * Combines the NVACWLA and NVACWLR values into the white list returned by
     * getNotVpushAppControlWhiteList.
     */
    private NotVpushWhiteList mNotVpushWhiteListManager = new NotVpushWhiteList();

    /**
     * Private so that instances come only from getInstance. Both stores are built from the context
     * returned by ContextDelegate.getContext, not from the raw argument.
     */
    private ServerConfigManagerImpl(Context context)
    {
        mContext = ContextDelegate.getContext(context);
        // The push store gets a PushSettingFailureReporter as its second argument.
        mPushConfigSettings = new PushConfigSettings(mContext, new PushSettingFailureReporter());
        mAppConfigSettings = new AppConfigSettings(mContext);
    }

    /**
     * Locks on the class so that only one instance is built. The context of the first call is
     * kept; later calls ignore their argument and return that same instance.
     */
    public static synchronized ServerConfigManagerImpl getInstance(Context context)
    {
        if (sServerConfigManagerImpl == null)
        {
            sServerConfigManagerImpl = new ServerConfigManagerImpl(context);
        }
        return sServerConfigManagerImpl;
    }

    /**
     * Builds a new DynamicHbConfig from the DHS JSON on every call and caches nothing.
     * getDynamicHbStrategy and updateNewestHbConfig decide what to keep.
     */
    private DynamicHbConfig getNewestDynamicHbConfig()
    {
        String dynamicHbStrategy = getValueByKey("DHS");
        if (TextUtils.isEmpty(dynamicHbStrategy))
        {
            // Built-in JSON used when DHS is empty. Every field is written as a string, and
            // DynamicHbConfig parses the text.
            dynamicHbStrategy = "{\n" +
                    "\"firstHbInterval\": \"260\",\n" +
                    "\"hbStep\":\"20\",\n" +
                    "\"minInterval\":\"150\",\n" +
                    "\"maxInterval\":\"860\",\n" +
                    "\"maxStorageTime\":\"24\",\n" +
                    "\"successTryCount\":\"2\",\n" +
                    "\"maxRecordCount\":\"10\"\n" +
                    "}";
        }
        DynamicHbConfig dynamicHbConfig = new DynamicHbConfig(dynamicHbStrategy);
        Logger2.logHeartbeat(TAG, "dynamicHbConfig=" + dynamicHbConfig);
        return dynamicHbConfig;
    }

    /**
     * Looks up SM, turns it into a package-to-mode map with parseClientsStr, and returns the mode
     * for pkgName. For example, SM "a.b,1;c.d,2" gives 2 for "c.d" and 0 for "x.y". The result is
     * 0 when the key is empty, the package is absent, or parsing throws.
     */
    private int getStartMode(String pkgName)
    {
        String s = getValueByKey("SM");
        int mode = 0;

        if (!TextUtils.isEmpty(s))
        {
            try
            {
                // parseClientsStr returns null only for an empty string, which the enclosing check
                // already rules out, so this guard only matters if that helper changes.
                HashMap<String, Integer> clientsMap = parseClientsStr(s);
                if (clientsMap == null)
                {
                    return mode;
                }

                Integer i = clientsMap.get(pkgName);
                if (i != null)
                {
                    mode = i;
                }
                Logger2.logArgs("ServerConfigManager", "get startMode by ", pkgName, " is ", mode);
            } catch (Exception e)
            {
                Logger2.logException("ServerConfigManager", "get start mode error", e);
            }
        } else
        {
            Logger2.logMessage("ServerConfigManager", "startMode is null");
        }

        return mode;
    }

    /**
     * Creates the app store if it is missing, otherwise reloads it. isDebug(), isSpeed and setMode
     * call this first. delPush, disablePush, enablePush, isEnablePush and isDebug(int) use the
     * current object without a reload.
     */
    private void prepareAppConfig()
    {
        if (this.mAppConfigSettings == null)
        {
            this.mAppConfigSettings = new AppConfigSettings(this.mContext);
        } else
        {
            this.mAppConfigSettings.refresh();
        }
    }

    /**
     * Writes straight to the push store. The cached sets, the threshold map and the heartbeat
     * config are not reset here; onMonitorConfigUpdate and updateNewestHbConfig do that.
     */
    public void addConfig(ConfigItem configItem)
    {
        mPushConfigSettings.addItem(configItem);
    }

    /**
     * Bulk form of addConfig, with the same caveat: the cached values derived from the store keep
     * their old contents.
     */
    public void addConfigs(Map<String, String> map)
    {
        mPushConfigSettings.addItems(map);
    }

    /**
     * CBCBU is on by default; any value other than exactly "1" turns it off.
     */
    @Override
    public boolean checkBootCompleteByUserManager()
    {
        String configValue = getValueByKey("CBCBU");
        if (TextUtils.isEmpty(configValue))
        {
            configValue = "1";
        }
        return CHECK_BOOT_COMPLETE_BY_USERMANAGER_SWITCHON.equals(configValue);
    }

    /**
     * Plain substring test for the decimal text of 6800 in IAGFBL. For example, "6700,6800" gives
     * true, and so does "16800". An empty value or any exception gives false.
     */
    @Override
    public boolean checkCoreSdkVersionInInnerAppGoFakeBlacklist()
    {
        try
        {
            String innerAppFakeSendConfig = getValueByKey("IAGFBL");
            Logger2.logArgs("ServerConfigManager", "checkCoreSdkVersionInInnerAppGoFakeBlacklist: ", innerAppFakeSendConfig);
            if (TextUtils.isEmpty(innerAppFakeSendConfig))
            {
                return false;
            }
            String lowerCaseConfigStr = innerAppFakeSendConfig.toLowerCase();
            return lowerCaseConfigStr.contains(String.valueOf(6800));
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "parse IAGFBL. " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean checkOnlyMessageValidityPeriod()
    {
        // Only "1" enables this; an empty value becomes "2", which gives false.
        String configValue = getValueByKey("COMVP");
        if (TextUtils.isEmpty(configValue))
        {
            configValue = CHECK_ONLY_MESSAGE_VALIDITY_PERIOD_SWITCHOFF;
        }
        return CHECK_ONLY_MESSAGE_VALIDITY_PERIOD_SWITCHON.equals(configValue);
    }

    /**
     * Writes an empty string under the preferences key. The in-memory mPushConfigSettings and
     * mAppConfigSettings objects are not touched here.
     */
    public void clear()
    {
        PushPreferences.getInstance(mContext).putString("com.vivo.push.app.config", "");
    }

    /**
     * Removes the package's item from the app store. Afterwards isEnablePush falls back to true
     * for that package. Nothing happens when there is no item.
     */
    public void delPush(String pkgName)
    {
        ConfigItem item = this.mAppConfigSettings.getItem(pkgName);
        if (item != null)
        {
            this.mAppConfigSettings.removeItem(item);
        }
    }

    /**
     * Upserts the package's item with value "0": an existing item is updated in place, otherwise a
     * new one is added. isEnablePush then returns false.
     */
    public void disablePush(String pkgName)
    {
        ConfigItem item = this.mAppConfigSettings.getItem(pkgName);
        if (item != null)
        {
            item.setValue("0");
            this.mAppConfigSettings.updateItem(item);
        } else
        {
            ConfigItem newItem = new ConfigItem(pkgName, "0");
            this.mAppConfigSettings.addItem(newItem);
        }
    }

    /**
     * Same upsert as disablePush but with "1". isEnablePush returns true for both this value and a
     * missing item.
     */
    public void enablePush(String pkgName)
    {
        ConfigItem item = this.mAppConfigSettings.getItem(pkgName);
        if (item != null)
        {
            item.setValue("1");
            this.mAppConfigSettings.updateItem(item);
        } else
        {
            ConfigItem newItem = new ConfigItem(pkgName, "1");
            this.mAppConfigSettings.addItem(newItem);
        }
    }

    /**
     * With ATIEIL empty it returns the shared unmodifiable default set, so callers must not change
     * the result. Otherwise it builds a new HashSet of the configured entries plus every default
     * entry, so the defaults are always included.
     */
    @Override
    public Set<String> getAddTraceIdEventIdList()
    {
        String eventId = getValueByKey("ATIEIL");
        Logger2.logArgs("ServerConfigManager", "getAddTraceIdEventIdList:", eventId);
        Set<String> set = new HashSet<String>();

        if (TextUtils.isEmpty(eventId))
        {
            Logger2.logMessage("ServerConfigManager", "user default eventIdset ");
            return ADD_TRACEID_EVENTID_SET;
        }
        if (!TextUtils.isEmpty(eventId))
        {
            try
            {
                // Configured entries are not trimmed, unlike the defaults; for example, "a, b"
                // stores " b" with its leading space.
                String[] listId = eventId.split(",");
                for (String id : listId)
                {
                    set.add(id);
                }
                set.addAll(ADD_TRACEID_EVENTID_SET);
            } catch (Exception e)
            {
                Logger2.logException("ServerConfigManager", "getAddTraceIdEventIdList", e);
            }
        }
        Logger2.logArgs("ServerConfigManager", "getAddTraceIdEventIdList eventIdset ", set);
        return set;
    }

    /**
     * With ATIETL empty it returns the fixed-size default list itself. Otherwise the configured
     * numbers come first, followed by all defaults with duplicates kept. For example, "4,1" gives
     * [4,1,1,2,3,5,7,8,9,14].
     */
    @Override
    public List<Integer> getAddTraceIdEventTypeList()
    {
        String eventType = getValueByKey("ATIETL");
        Logger2.logArgs("ServerConfigManager", "getAddTraceIdEventTypeList:", eventType);
        List<Integer> list = new ArrayList<Integer>();
        if (TextUtils.isEmpty(eventType))
        {
            Logger2.logMessage("ServerConfigManager", "user default eventTypeList ");
            return ADD_TRACEID_EVENTTYPE_LIST_DEFAULT;
        }
        if (!TextUtils.isEmpty(eventType))
        {
            // If anything in the loop throws, the numbers added so far are returned without the
            // defaults appended.
            try
            {
                String[] typeIds = eventType.split(",");
                for (String strType : typeIds)
                {
                    int type = NumberParser.parseInt(strType);
                    list.add(type);
                }
                list.addAll(ADD_TRACEID_EVENTTYPE_LIST_DEFAULT);
            } catch (Exception e)
            {
                Logger2.logException("ServerConfigManager", "getAddTraceIdEventTypeList", e);
            }
        }
        Logger2.logArgs("ServerConfigManager", "getAddTraceIdEventTypeList eventIdset ", list);
        return list;
    }

    /**
     * ADSMN, with 1 passed as the fallback to NumberParser.parseIntOr.
     */
    public int getAdvanceStyleControlMaxNum()
    {
        String maxNum = getValueByKey("ADSMN");
        Logger2.logDetailArgs("ServerConfigManager", "getAdvanceStyleControlMaxNum=", maxNum);
        int num = NumberParser.parseIntOr(maxNum, DEFAULT_ADVANCED_STYLE_MAX_NUM);
        return num;
    }

    /**
     * ADSGT read as a long, with 14400 as the fallback.
     */
    public long getAdvanceStyleGapTime()
    {
        String gapTime = getValueByKey("ADSGT");
        Logger2.logDetailArgs("ServerConfigManager", "getAdvanceStyleGapTime=", gapTime);
        long gap = NumberParser.parseLongOr(gapTime, DEFAULT_ADVANCED_STYLE_GAP_TIME);
        return gap;
    }

    /**
     * Parses NRSIO entries of the form "appId|value|value" separated by ';'. It returns null, not
     * an empty map, when the key is empty. Entries with fewer than three fields are dropped, and a
     * later entry with the same appId replaces the earlier one. For example, "10|100|200;11|5"
     * keeps only appId 10.
     */
    public Map<String, AlertModeConfig> getAlertModeConfig()
    {
        String configValue = getValueByKey("NRSIO");
        if (TextUtils.isEmpty(configValue))
        {
            return null;
        }
        Map<String, AlertModeConfig> map = new HashMap<String, AlertModeConfig>();
        String[] configValues = configValue.split(";");
        for (String str : configValues)
        {
            // String.split takes a regular expression, so the pipe must be escaped; an unescaped
            // "|" would match the empty string and split between every character.
            String[] values = str.split("\\|");
            if (values.length >= ALLOW_NOTIFY_CONFIG_LENGTH)
            {
                String appId = values[0];
                long silenceOpen = NumberParser.parseLong(values[1]);
                long slienceClose = NumberParser.parseLong(values[2]);
                AlertModeConfig config = new AlertModeConfig(appId, silenceOpen, slienceClose);
                map.put(appId, config);
            }
        }
        return map;
    }

    public int getAlgorithmModelCheckUpdateInterval()
    {
        String updateInterval = getValueByKey("AMCUI");
        int interval =
                NumberParser.parseIntOr(updateInterval, DEFAULT_ALGORITHM_MODEL_CHECK_UPDATE_INTERVAL);
        return interval;
    }

    public int getAlgorithmModelDelayTime()
    {
        String modelDelayTime = getValueByKey("SMDDT");
        int time = NumberParser.parseIntOr(modelDelayTime, DEFAULT_MODEL_DOWNLOAD_DELAY_TIME);
        return time;
    }

    public int getAlgorithmModelDownloadTimeOut()
    {
        String modelDownloadTimeout = getValueByKey("SMDTO");
        int timeout = NumberParser.parseIntOr(modelDownloadTimeout, DEFAULT_MODEL_DOWNLOAD_TIME_OUT);
        return timeout;
    }

    /**
     * Same parsing rules as getAlertModeConfig, applied to ANSIO and producing
     * AllowNotificationsConfig objects: null for an empty key, three fields minimum, and the last
     * duplicate wins.
     */
    public Map<String, AllowNotificationsConfig> getAllowNotificationsConfig()
    {
        String configValue = getValueByKey("ANSIO");
        if (TextUtils.isEmpty(configValue))
        {
            return null;
        }
        Map<String, AllowNotificationsConfig> map = new HashMap<String, AllowNotificationsConfig>();
        String[] configValues = configValue.split(";");
        for (String str : configValues)
        {
            String[] values = str.split("\\|");
            if (values.length >= ALLOW_NOTIFY_CONFIG_LENGTH)
            {
                String appId = values[0];
                long silenceOpen = NumberParser.parseLong(values[1]);
                long slienceClose = NumberParser.parseLong(values[2]);
                AllowNotificationsConfig config = new AllowNotificationsConfig(appId, silenceOpen, slienceClose);
                map.put(appId, config);
            }
        }
        return map;
    }

    /**
     * Integer.parseInt is used directly, and any parse failure falls back to 10080, the same value
     * used when ALCD is empty.
     */
    @Override
    public int getAppLaunchConfigTime()
    {
        String time = getValueByKey("ALCD");
        if (!TextUtils.isEmpty(time))
        {
            try
            {
                return Integer.parseInt(time);
            } catch (Exception e)
            {
                return DEFAULT_APP_LAUNCH_CONFIG_TIME;
            }
        }
        return DEFAULT_APP_LAUNCH_CONFIG_TIME;
    }

    /**
     * DARF, with 172800 passed as the fallback.
     */
    public int getAppReportFirstDelayTime()
    {
        String time = getValueByKey("DARF");
        int delayedTake = NumberParser.parseIntOr(time, 172800);
        return delayedTake;
    }

    /**
     * LACD, with 500 passed as the fallback.
     */
    public int getAppUploadCount()
    {
        String maxCount = getValueByKey("LACD");
        int count = NumberParser.parseIntOr(maxCount, TOTAL_APP_UPLOAD_COUNT_DEFAULT);
        return count;
    }

    /**
     * Builds a new set on every call and never returns null. Empty entries between commas are
     * skipped, and values are not trimmed, so " a.b" and "a.b" are different entries.
     */
    @Override
    public Set<String> getAutomaticSubscriptionWhitelist()
    {
        Set<String> set = new HashSet<String>();
        String autoSubscribleConfig = getValueByKey("ASWL");
        if (!TextUtils.isEmpty(autoSubscribleConfig))
        {
            String[] autoSubConfig = autoSubscribleConfig.split(",");
            for (String val : autoSubConfig)
            {
                try
                {
                    if (!TextUtils.isEmpty(val))
                    {
                        set.add(val);
                    }
                } catch (Exception e)
                {
                }
            }
        }
        Logger2.logArgs("ServerConfigManager", " getAutomaticSubscriptionWhitelist ", set);
        return set;
    }

    /**
     * Uses BLL or, when that is empty, the two-entry default. A new set is returned each time, so
     * callers may modify it.
     */
    @Override
    public Set<String> getBlackEventList()
    {
        Set<String> set = new HashSet<String>();
        String eventId = getValueByKey("BLL");
        if (TextUtils.isEmpty(eventId))
        {
            Logger2.logMessage("ServerConfigManager", "user default bll ");
            eventId = BLACK_LOG_LIST_DEFAULT;
        }
        if (!TextUtils.isEmpty(eventId))
        {
            try
            {
                String[] listId = eventId.split(",");
                for (String id : listId)
                {
                    set.add(id);
                }
            } catch (Exception e)
            {
                Logger2.logThrowable("ServerConfigManager", e);
            }
        }
        return set;
    }

    @Override
    public int getCatalogGapTime()
    {
        // CLGT, with 3600000 passed as the fallback.
        String catalogGapTime = getValueByKey("CLGT");
        Logger2.logDetailArgs("ServerConfigManager", "getCatalogGapTime=", catalogGapTime);
        int gap = NumberParser.parseIntOr(catalogGapTime, DEFAULT_CATALOG_GAP_TIME);
        return gap;
    }

    @Override
    public int getCatalogMultipleShowCount()
    {
        // CLMSC, with 2 passed as the fallback.
        String catalogMultipleShowCount = getValueByKey("CLMSC");
        Logger2.logDetailArgs("ServerConfigManager", "getCatalogMultipleShowCount=", catalogMultipleShowCount);
        int showCount =
                NumberParser.parseIntOr(catalogMultipleShowCount, DEFAULT_CATALOG_MULTIPLE_SHOW_COUNT);
        return showCount;
    }

    /**
     * Returns the CLALL text unparsed, possibly null; interpreting it is left to the caller.
     */
    @Override
    public String getClearAllExposeRule()
    {
        String rule = getValueByKey("CLALL");
        Logger2.logArgs("ServerConfigManager", "clearAllExposeRule:", rule);
        return rule;
    }

    @Override
    public int getClearLocalNotificationGapTime()
    {
        // CLNG, with 900 passed as the fallback.
        String clearLocalNotificationGapTime = getValueByKey("CLNG");
        Logger2.logMessage("ServerConfigManager", "getClearLocalNotificationGapTime:" + clearLocalNotificationGapTime);
        int gapTime = NumberParser.parseIntOr(clearLocalNotificationGapTime,
                DEFAULT_CHECK_CLEAR_LOCAL_NOTIFICATION_GAP_TIME);
        return gapTime;
    }

    @Override
    public int getClearUnInstallAppShieldDay()
    {
        // CUAD, with 3 passed as the fallback.
        String day = getValueByKey("CUAD");
        int day1 = NumberParser.parseIntOr(day, 3);
        return day1;
    }

    /**
     * ctvp is a number of hours converted to milliseconds: "2" gives 2 × 3,600,000 = 7,200,000. A
     * missing key gives 24 hours, 86,400,000 ms, and so does a parse failure through the catch.
     */
    public long getClientToKenTimeout()
    {
        try
        {
            String timeout = getValueByKey("ctvp");
            if (!TextUtils.isEmpty(timeout))
            {
                Logger2.logSessionConfig("server config client token Timeout: " + timeout + "(hour)");
                return 1000 * 60 * 60 * Integer.parseInt(timeout);
            }
            return 1000 * 3600 * 24L;
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "parse IAGFBL. " + e.getMessage());
            return 1000 * 3600 * 24;
        }
    }

    public int getCloudTagFetchInterval()
    {
        String updateFrequencyInterval = getValueByKey("UFI");
        // UFI, with 7 passed as the fallback.
        int interval = NumberParser.parseIntOr(updateFrequencyInterval, 7);
        return interval;
    }

    /**
     * ccss parsed with Integer.parseInt; it gives 0 both when the key is empty and when parsing
     * fails.
     */
    @Override
    public int getCommandSendStyle()
    {
        try
        {
            String commandSendStyle = getValueByKey("ccss");
            if (!TextUtils.isEmpty(commandSendStyle))
            {
                return Integer.parseInt(commandSendStyle);
            }

            return 0;
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "parse CCSS err " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns the whole ConfigItem rather than its value; an empty key short-circuits to null
     * before the store is asked.
     */
    public ConfigItem getConfigByKey(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return null;
        }
        return mPushConfigSettings.getItem(str);
    }

    public int getConfigMaxRequestNum()
    {
        // CFGMN, with 15 passed as the fallback.
        String maxNum = getValueByKey("CFGMN");
        Logger2.logArgs("ServerConfigManager", "getConfigMaxRequestNum:", maxNum);
        int num = NumberParser.parseIntOr(maxNum, DEFAULT_CONFIG_MAX_REQUEST_NUM);
        return num;
    }

    public List<CustomPhoneConfig> getCustomPhone()
    {
        String customPhone = getValueByKey("NNCPV");
        if (TextUtils.isEmpty(customPhone))
        {
            customPhone = DEFAULT_NO_NET_CUSTOM_PHONE_VALUE;
        }
        // entries are "property:value", separated by ';'
        String[] customPhones = customPhone.split(";");
        List<CustomPhoneConfig> phoneConfigs = new ArrayList<CustomPhoneConfig>();
        for (String singlePhone : customPhones)
        {
            // An entry must split into exactly two parts; for example, "a:b:c" or "a" is skipped,
            // while "ro.x:5" is kept.
            String[] configs = singlePhone.split(":");
            if (CollectionUtils.isEmptyArray(configs) || configs.length != 2)
            {
                continue;
            }
            phoneConfigs.add(new CustomPhoneConfig(configs[0], configs[1]));
        }
        return phoneConfigs;
    }

    /**
     * Returns null when DLPBL is empty. Otherwise it returns a mutable ArrayList copy, so callers
     * may add to it, unlike the fixed-size lists returned elsewhere.
     */
    public ArrayList<String> getDebugLogBlackList()
    {
        String pkgNameArray = getValueByKey("DLPBL");
        if (!TextUtils.isEmpty(pkgNameArray))
        {
            String[] array = pkgNameArray.split(",");
            List<String> list = Arrays.asList(array);
            return new ArrayList(list);
        }
        return null;
    }

    @Override
    public int getDeduplicateConfigDay()
    {
        // DDCD is at least 1. For example, "0" or "-2" becomes 1, and text that does not parse is
        // logged and gives 1.
        String strDay = getValueByKey("DDCD");
        int day = 1;
        try
        {
            if (!TextUtils.isEmpty(strDay))
            {
                day = Integer.parseInt(strDay);
            }
        } catch (Exception e)
        {
            Logger2.logError(TAG, "getDeduplicateConfigDay() parseInt error. strDay =  " + strDay);
        }
        day = day >= 1 ? day : 1;
        return day;
    }

    @Override
    public int getDefaultDeleteSqlData()
    {
        // Only a positive DSD is used. "0", "-3", unparsable text or an empty key all give 24.
        String temp1 = getValueByKey("DSD");
        if (!TextUtils.isEmpty(temp1))
        {
            try
            {
                int day = Integer.parseInt(temp1);
                if (day > 0)
                {
                    Logger2.logArgs("ServerConfigManager", "getTemp1=", day);
                    return day;
                }
            } catch (Exception e)
            {
                return 24;
            }
        }
        return 24;
    }

    @Override
    public long getDefaultTimeForUnlocked()
    {
        // DTFU parsed as a long; it gives 600000 when empty or unparsable.
        String clearTime = getValueByKey("DTFU");
        if (TextUtils.isEmpty(clearTime))
        {
            return 600000;
        }
        try
        {
            return Long.parseLong(clearTime);
        } catch (Exception e)
        {
            return 600000;
        }
    }

    /**
     * Collects DDAL app ids as Longs, silently skipping empty or non-numeric entries.
     */
    @Override
    public Set<Long> getDelayDistributionApplicationList()
    {
        Set<Long> delayApplicatonSet = new HashSet<Long>();
        String delayApplications = getValueByKey("DDAL");
        if (!TextUtils.isEmpty(delayApplications))
        {
            String[] appIds = delayApplications.split(",");
            for (String strVal : appIds)
            {
                try
                {
                    if (!TextUtils.isEmpty(strVal))
                    {
                        delayApplicatonSet.add(Long.parseLong(strVal));
                    }
                } catch (Exception e)
                {
                }
            }
        }

        // The default id is added only when the lookup returned null. An empty string or a wholly
        // unparsable value such as "x,y" yields an empty set instead.
        if (delayApplications == null && delayApplicatonSet.isEmpty())
        {
            delayApplicatonSet.add(DEFAULT_DELAY_DISTRIBUTION_APPLICATION_APPID);
        }
        Logger2.logArgs("ServerConfigManager", " getDelayDistributionApplicationList ", delayApplicatonSet);
        return delayApplicatonSet;
    }

    /**
     * DDT is in seconds and is returned in milliseconds: "30" gives 30000, and the default 300
     * gives 300000, also on a parse failure.
     */
    @Override
    public int getDelayDistributionTime()
    {
        try
        {
            int delayTime = DEFAULT_DELAY_DISTRIBUTION_TIME;
            String delayTimeStr = getValueByKey("DDT");
            if (!TextUtils.isEmpty(delayTimeStr))
            {
                delayTime = Integer.parseInt(delayTimeStr);
            }
            return delayTime * 1000;
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "getDelayDistributionTime parse DDT. " + e.getMessage());
            return DEFAULT_DELAY_DISTRIBUTION_TIME * 1000;
        }
    }

    /**
     * Interface entry point that delegates to the public DIMCT getter below.
     */
    @Override
    public long getDeviceIdMemoryCacheTime()
    {
        return getDeviceIdentifierMemoryCacheTime();
    }

    public long getDeviceIdentifierMemoryCacheTime()
    {
        String memoryCacheTime = getValueByKey("DIMCT");
        // DIMCT, with 3600000 passed as the fallback.
        long time = NumberParser.parseLongOr(memoryCacheTime, 3600000L);
        return time;
    }

    /**
     * Builds the strategy on first use and then keeps it. Later DHS changes stay invisible until
     * updateNewestHbConfig replaces it.
     */
    @Override
    public DynamicHbStrategy getDynamicHbStrategy()
    {
        if (mDynamicHbConfig == null)
        {
            mDynamicHbConfig = getNewestDynamicHbConfig();
        }
        return mDynamicHbConfig;
    }

    /**
     * Uses ETSCL or the single default entry. Arrays.asList returns a fixed-size list, so callers
     * cannot add or remove items.
     */
    public List<String> getEEITestSimList()
    {
        String simList = getValueByKey("ETSCL");
        if (TextUtils.isEmpty(simList))
        {
            simList = DEFAULT_EEI_TEST_SIM_CARD;
        }
        String[] simArray = simList.split(",");
        return Arrays.asList(simArray);
    }

    @Override
    public int getEngineMaxMemoryConfig()
    {
        // KMCD parsed with Integer.parseInt; an empty key or a parse failure gives 200.
        String temp = getValueByKey("KMCD");
        if (!TextUtils.isEmpty(temp))
        {
            try
            {
                return Integer.parseInt(temp);
            } catch (Exception e)
            {
                return DEFAULT_MAX_MEMORY_CONFIG_VALUE;
            }
        }
        return DEFAULT_MAX_MEMORY_CONFIG_VALUE;
    }

    public int getExtensionImageMaxSize()
    {
        // EIMS, with 49152 passed as the fallback.
        String maxSize = getValueByKey("EIMS");
        int size = NumberParser.parseIntOr(maxSize, DEFAULT_EXTENSION_IMAGE_MAX_SIZE);
        return size;
    }

    @Override
    public int getExtensionPushCachedSizePerApp()
    {
        // EPCSPA, with 100 passed as the fallback.
        String cachedSize = getValueByKey("EPCSPA");
        int size = NumberParser.parseIntOr(cachedSize, DEFAULT_EXTENSION_PUSH_CACHED_SIZE_PER_APP);
        return size;
    }

    @Override
    public int getExtensionTimeoutTime()
    {
        // CENTOT, with 10 passed as the fallback.
        String temp = getValueByKey("CENTOT");
        int day = NumberParser.parseIntOr(temp, DEFAULT_EXTENSION_PROCESS_TIMEOUT_TIME);
        return day;
    }

    public int getExtraGroupControlMaxNum()
    {
        // IGMN, with 2 passed as the fallback.
        String maxNum = getValueByKey("IGMN");
        Logger2.logDetailArgs("ServerConfigManager", "getExtraGroupControlMaxNum=", maxNum);
        return NumberParser.parseIntOr(maxNum, DEFAULT_EXTRA_GROUP_MAX_NUM);
    }

    @Override
    public int getFixExposeReportDelayTime()
    {
        // FEDT, with 3000 passed as the fallback.
        String delayTime = getValueByKey("FEDT");
        Logger2.logArgs("ServerConfigManager", "getFixExposeReportDelayTime:", delayTime);
        return NumberParser.parseIntOr(delayTime, DEFAULT_FIX_EXPOSE_REPORT_DELAY_TIME);
    }

    @Override
    public int getFixExposeReportNoPositionDelayTime()
    {
        // FRNEDT, with 5000 passed as the fallback.
        String noPositionDelayTime = getValueByKey("FRNEDT");
        Logger2.logArgs("ServerConfigManager", "getFixExposeReportNoPositionDelayTime:", noPositionDelayTime);
        return NumberParser.parseIntOr(noPositionDelayTime, DEFAULT_FIX_EXPOSE_REPORT_NO_POSITION_DELAY_TIME);
    }

    @Override
    public int getFixExposeSwitch()
    {
        // REFS, with 31 passed as the fallback.
        String reportFixExposeSwitch = getValueByKey("REFS");
        Logger2.logArgs("ServerConfigManager", "getFixExposeSwitch:", reportFixExposeSwitch);
        return NumberParser.parseIntOr(reportFixExposeSwitch, DEFAULT_REPORT_FIX_EXPOSE_SWITCH);
    }

    @Override
    public int getHandlerThreadDelayTime()
    {
        // HDCT, logged through the heartbeat logger, with 300000 passed as the fallback.
        String delayTimeStr = getValueByKey("HDCT");
        Logger2.logHeartbeat("ServerConfigManager", "getHandlerThreadDelayTime=" + delayTimeStr);
        return NumberParser.parseIntOr(delayTimeStr, DEFAULT_HANDLER_THREAD_DELAY_TIME);
    }

    @Override
    public long getHbDownDetectionMinGap()
    {
        // hbddmv read as a long, with 30000 passed as the fallback.
        String minValue = getValueByKey("hbddmv");
        long minTime = NumberParser.parseLongOr(minValue, DEFAULT_HB_DOWN_DETECTION_MIN_VALUE);
        return minTime;
    }

    @Override
    public int getHeartBeatDelayTime()
    {
        // HBTOT, logged through the heartbeat logger, with 300000 passed as the fallback.
        String delayTimeStr = getValueByKey("HBTOT");
        Logger2.logHeartbeat("ServerConfigManager", "getHeartBeatDelayTime=" + delayTimeStr);
        return NumberParser.parseIntOr(delayTimeStr, DEFAULT_HEART_BEAT_DELAY_TIME);
    }

    @Override
    public long getInitBySelfTime()
    {
        // IBST parsed as a long; an empty key or a parse failure gives 60000.
        String initTime = getValueByKey("IBST");
        if (TextUtils.isEmpty(initTime))
        {
            return 60000L;
        }
        try
        {
            return Long.parseLong(initTime);
        } catch (Exception e)
        {
            return 60000L;
        }
    }

    public int getLocalNotificationConfigMaxRequestNum()
    {
        // LCFGMN, with 15 passed as the fallback.
        String maxNum = getValueByKey("LCFGMN");
        Logger2.logArgs("ServerConfigManager", "getLocalNotificationConfigMaxRequestNum:", maxNum);
        return NumberParser.parseIntOr(maxNum, DEFAULT_LOCAL_NOTIFICATION_CONFIG_MAX_REQUEST_NUM);
    }

    @Override
    public int getLocalNotificationControlInfoGapTime()
    {
        // LNCIUT, with 24 passed as the fallback.
        String gapTime = getValueByKey("LNCIUT");
        Logger2.logMessage("ServerConfigManager", "getLocalNotificationControlInfoGapTime:" + gapTime);
        return NumberParser.parseIntOr(gapTime, DEFAULT_GET_LOCAL_NOTIFICATION_GAP_TIME);
    }

    public int getLongSaveInnerMsgMaxDays()
    {
        // LSIMMD, with 180 passed as the fallback.
        String saveInnerMsgMaxDays = getValueByKey("LSIMMD");
        return NumberParser.parseIntOr(saveInnerMsgMaxDays, DEFAULT_LONG_SAVE_INNER_MSG_MAX_DAYS);
    }

    public int getLongSaveInnerMsgMaxNum()
    {
        // LSIMMN, with 99 passed as the fallback.
        String saveInnerMsgMaxNum = getValueByKey("LSIMMN");
        return NumberParser.parseIntOr(saveInnerMsgMaxNum, DEFAULT_LONG_SAVE_INNER_MSG_MAX_NUM);
    }

    @Override
    public int getLowTransparentCachedSizePerApp()
    {
        // LTMCC parsed with Integer.parseInt; an empty key or a parse failure gives 30.
        String cachedSize = getValueByKey("LTMCC");
        if (!TextUtils.isEmpty(cachedSize))
        {
            try
            {
                return Integer.parseInt(cachedSize);
            } catch (Exception e)
            {
                return DEFAULT_LOW_TRANSPARENT_MAX_CACHED_COUNT_PER_APP;
            }
        }
        return DEFAULT_LOW_TRANSPARENT_MAX_CACHED_COUNT_PER_APP;
    }

    @Override
    public long getMaxAliasLength()
    {
        // MAXAL parsed as a long; an empty key or a parse failure gives 70.
        String maxAliasLength = getValueByKey("MAXAL");
        if (!TextUtils.isEmpty(maxAliasLength))
        {
            try
            {
                return Long.parseLong(maxAliasLength);
            } catch (Exception e)
            {
                return MAX_ALIAS_LENGTH;
            }
        }
        return MAX_ALIAS_LENGTH;
    }

    @Override
    public int getMaxAutoSubscribeCount()
    {
        // Only a positive MIS is used. "0", a negative number or unparsable text gives 6.
        String temp = getValueByKey("MIS");
        if (!TextUtils.isEmpty(temp))
        {
            try
            {
                int count = Integer.parseInt(temp);
                if (count > 0)
                {
                    Logger2.logArgs("ServerConfigManager", "getTemp3=", count);
                    return count;
                }

            } catch (Exception e)
            {

            }
        }
        return MAX_AUTO_SUBSCRIBE_COUNT;
    }

    @Override
    public long getMaxClearTime()
    {
        // CMMT parsed as a long; an empty key or a parse failure gives 86400000.
        String clearTime = getValueByKey("CMMT");
        if (!TextUtils.isEmpty(clearTime))
        {
            try
            {
                return Long.parseLong(clearTime);
            } catch (Exception e)
            {
                return 86400000L;
            }
        }
        return 86400000L;
    }

    public int getMaxDelayTimeForProtection()
    {
        // MDTBPP, with 1800 passed as the fallback.
        String temp = getValueByKey("MDTBPP");
        Logger2.logArgs("ServerConfigManager", "getMaxDelayTimeForProtection:", temp);
        int delay = NumberParser.parseIntOr(temp, DEFAULT_MAX_DELAY_TIME_BECAUSE_PROTECTION_PERIOD);
        return delay;
    }

    /**
     * Reads CMHB from the store directly, without getValueByKey, and returns -1 when it is empty.
     * The value must be numeric, because Long.parseLong's NumberFormatException is not caught
     * here.
     */
    public long getMaxKeepAlive()
    {
        String temp = mPushConfigSettings.getValue("CMHB");
        if (!TextUtils.isEmpty(temp))
        {
            return Long.parseLong(temp);
        }
        return -1L;
    }

    @Override
    public int getMaxPoolSizePerPackageMsgId()
    {
        // MPSPPMI, with 5 passed as the fallback.
        String maxPoolSize = getValueByKey("MPSPPMI");
        int size = NumberParser.parseIntOr(maxPoolSize, DEFAULT_MAX_POOL_SIZE_PER_PACKAGE_MSG_ID);
        return size;
    }

    /**
     * Converts MPPT into milliseconds. An empty value or one with no ':' gives 81000000 ms, which
     * the same format would write as "22:30". Parts after the second one are ignored.
     */
    public long getMaxProtectionDeadTime()
    {
        String protectTime = getValueByKey("MPPT");
        if (TextUtils.isEmpty(protectTime))
        {
            return 81000000L;
        }
        // "hours:minutes"
        String[] protectionTime = protectTime.split(":");
        if (protectionTime.length < 2)
        {
            return 81000000L;
        }
        // For example, "7:15" gives 7 × 3,600,000 + 15 × 60,000 = 26,100,000 ms. The long literals
        // keep the products out of int arithmetic.
        long hour = NumberParser.parseInt(protectionTime[0]) * 1000L * 60 * 60;
        long minute = NumberParser.parseInt(protectionTime[1]) * 1000L * 60;
        return hour + minute;
    }

    public int getMaxReRegisterTimesPerDay()
    {
        // MRRTPD, with 5 passed as the fallback.
        String maxTimes = getValueByKey("MRRTPD");
        int times = NumberParser.parseIntOr(maxTimes, DEFAULT_MAX_RE_REGISTER_PER_DAY);
        return times;
    }

    /**
     * SwitchCount parsed with Integer.parseInt; an empty key or a parse failure gives 1000.
     */
    @Override
    public int getMaxSwitchCountPerApp()
    {
        try
        {
            String temp = getValueByKey("SwitchCount");
            if (!TextUtils.isEmpty(temp))
            {
                return Integer.parseInt(temp);
            }
            return DEFAULT_MAX_SWITCHES_COUNT_PER_APP;
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "getDelayDistributionTime parse DDT. " + e.getMessage());
            return DEFAULT_MAX_SWITCHES_COUNT_PER_APP;
        }
    }

    /**
     * Exposes the store's own value map, so keys read there skip the defaults these getters apply.
     */
    public Map<String, String> getMonitorMap()
    {
        return mPushConfigSettings.getValueMap();
    }

    @Override
    public int getMsgClearReasonReportDelayTime()
    {
        // MCRRDT, logged through the heartbeat logger, with 3000 passed as the fallback.
        String clearReasonReportDelayTime = getValueByKey("MCRRDT");
        Logger2.logHeartbeat("ServerConfigManager", "getMsgClearReasonDelayTime=" + clearReasonReportDelayTime);
        return NumberParser.parseIntOr(clearReasonReportDelayTime,
                3000);
    }

    /**
     * Only a positive MDTO is used; otherwise the result is 7.
     */
    public int getMsgDefaultTimeOut()
    {
        String defultTt = getValueByKey("MDTO");
        if (!TextUtils.isEmpty(defultTt))
        {
            try
            {
                int day = Integer.parseInt(defultTt);
                if (day > 0)
                {
                    Logger2.logArgs("ServerConfigManager", "getTemp2=", day);
                    return day;
                }
            } catch (Exception e)
            {

            }
        }
        return 7;
    }

    public int getMsgMaxCacheSize()
    {
        // MMCS, with 2000 passed as the fallback.
        String size = getValueByKey("MMCS");
        int maxSize = NumberParser.parseIntOr(size, DEFAULT_MESSAGE_CACHE_SIZE);
        return maxSize;
    }

    public float getMsgShowContextProbability()
    {
        // NSCRP read as a float, with 0.01 passed as the fallback.
        String probability = getValueByKey("NSCRP");
        float result = NumberParser.parseFloatOr(probability,
                DEFAULT_NOTIFICATION_SHOW_CONTEXT_REPORT_PERCENT);
        return result;
    }

    @Override
    public int getNetMonitorMaxCountOfEachReport()
    {
        // MCER parsed with Integer.parseInt; an empty key or a parse failure gives 50.
        String count = getValueByKey("MCER");
        if (!TextUtils.isEmpty(count))
        {
            try
            {
                return Integer.parseInt(count);
            } catch (Exception e)
            {
                return DEFAULT_NET_MONITOR_MAX_COUNT_OF_EACH_REPORT;
            }
        }
        return DEFAULT_NET_MONITOR_MAX_COUNT_OF_EACH_REPORT;
    }

    /**
     * Returns the CNWP text unparsed, possibly null; unlike getWindowPeriod there is no default.
     */
    public String getNightWindowsPeriod()
    {
        String nightWindowPeriod = getValueByKey("CNWP");
        Logger2.logHeartbeat("ServerConfigManager", "nightWindowPeriod:" + nightWindowPeriod);
        return nightWindowPeriod;
    }

    /**
     * rmc parsed with Integer.parseInt; an empty key or a parse failure gives 500.
     */
    @Override
    public int getNodeMonitorMaxRowCount()
    {
        try
        {
            String maxRecord = getValueByKey("rmc");
            if (!TextUtils.isEmpty(maxRecord))
            {
                Logger2.logNodeMonitor("node_monitor table recode beyond : " + maxRecord + "(count), start clear " +
                        "timeout records");
                return Integer.parseInt(maxRecord);
            }
            return NODE_MONITOR_DB_MAX_ROW_COUNT;
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "parse rmc error: " + e.getMessage());
            return NODE_MONITOR_DB_MAX_ROW_COUNT;
        }
    }

    /**
     * rto is a number of hours converted to milliseconds: "48" gives 172,800,000. An empty key or
     * a parse failure falls through to 24 hours.
     */
    @Override
    public long getNodeMonitorRecordTimeout()
    {
        try
        {
            String timeoutTime = getValueByKey("rto");
            if (!TextUtils.isEmpty(timeoutTime))
            {
                Logger2.logNodeMonitor("node_monitor table recode Timeout config timeout: " + timeoutTime + "(hour)");
                return 3600000 * Integer.parseInt(timeoutTime);
            }
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "parse IAGFBL. " + e.getMessage());
        }
        return 1000 * 3600 * 24L;
    }

    @Override
    public int getNotDispatchMessageTime()
    {
        String dispatchTime = getValueByKey("NDMT");
        // NDMT, with 0 passed as the fallback.
        int time = NumberParser.parseIntOr(dispatchTime, DEFAULT_DISPATCH_MESSAGE_TIME);
        return time;
    }

    /**
     * Returns a new, mutable, empty ArrayList when NSSISAL is empty, but a fixed-size
     * Arrays.asList view otherwise, so callers should not add to or remove from it.
     */
    public List<String> getNotSetSummaryIconPkgList()
    {
        String temp = getValueByKey("NSSISAL");
        if (TextUtils.isEmpty(temp))
        {
            return new ArrayList<String>();
        }
        String[] pkgList = temp.split(",");
        return Arrays.asList(pkgList);
    }

    /**
     * Passes the NVACWLA and NVACWLR values to NotVpushWhiteList.getWhiteList, which builds the
     * resulting set from them.
     */
    @Override
    public Set<String> getNotVpushAppControlWhiteList()
    {
        String add = getValueByKey("NVACWLA");
        String remove = getValueByKey("NVACWLR");
        Logger2.logArgs("ServerConfigManager", "getNotVpushAppControlWhiteList addCfg:", add, " removeCfg:", remove);
        return this.mNotVpushWhiteListManager.getWhiteList(add, remove);
    }

    public String getNoticeIndependentGroupExperiment()
    {
        // Returns the NIGES text unparsed, possibly null.
        String pushConfig = getValueByKey("NIGES");
        return pushConfig;
    }

    @Override
    public int getNotificationBarPullDownPullUpMinGapTime()
    {
        // NBPPMGT, with 150 passed as the fallback.
        String time = getValueByKey("NBPPMGT");
        Logger2.logArgs("ServerConfigManager", "getNotificationBarPullDownPullUpMinGapTime:", time);
        return NumberParser.parseIntOr(time, 150);
    }

    @Override
    public int getNotifyClickSendToThirdAppWaitTime()
    {
        // NCSTTAWT is in seconds and is returned in milliseconds; the fallback 3 gives 3000.
        String temp = getValueByKey("NCSTTAWT");
        Logger2.logArgs("ServerConfigManager", "getNotifyClickSendToThirdAppWaitTime:", temp);
        int time = NumberParser.parseIntOr(temp, 3);
        return time * 1000;
    }

    /**
     * Parses NSOGDC entries "package|perDay|total|delay|gap" separated by ';'. It returns null
     * when the key is empty, drops entries with fewer than five fields, and lets a later duplicate
     * package replace an earlier one.
     */
    public Map<String, NotifyGuideConfig> getCybeLiaDialogConfig()
    {
        String configValue = getValueByKey("NSOGDC");
        if (TextUtils.isEmpty(configValue))
        {
            return null;
        }
        Map<String, NotifyGuideConfig> map = new HashMap<String, NotifyGuideConfig>();
        String[] configValues = configValue.split(";");
        for (String str : configValues)
        {
            String[] values = str.split("\\|");
            if (values.length >= NOTIFY_DIALOG_CONFIG_LENGTH)
            {
                String packageName = values[0];
                int maxPopTimeEveryDay = NumberParser.parseInt(values[1]);
                int maxPopTimeAllTime = NumberParser.parseInt(values[2]);
                long delayTime = NumberParser.parseLong(values[3]);
                long gapTime = NumberParser.parseLong(values[4]);
                NotifyGuideConfig config = new NotifyGuideConfig(maxPopTimeEveryDay, maxPopTimeAllTime,
                        delayTime, gapTime);
                map.put(packageName, config);
            }
        }
        return map;
    }

    @Override
    public long getOMVPTime()
    {
        // OMVPTIME parsed as a long; an empty key or a parse failure gives 86400000.
        String defaultAppTime = getValueByKey("OMVPTIME");
        try
        {
            if (!TextUtils.isEmpty(defaultAppTime))
            {
                return Long.parseLong(defaultAppTime);
            }
            return 86400000L;
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "getOMVPTime error: " + e);
            return 86400000L;
        }
    }

    public int getOldCodeLogSaveDate()
    {
        // OLSD, with 5 passed as the fallback.
        String temp = getValueByKey("OLSD");
        Logger2.logMessage("ServerConfigManager", "getOldCodeLogSaveDate:" + temp);
        int day = NumberParser.parseIntOr(temp, DEFAULT_CLEAR_OLD_CODE_DATE);
        return day;
    }

    public int getOriginalRemoteImageBitmapMaxSide()
    {
        // ONRMIS, with 112 passed as the fallback.
        String size = getValueByKey("ONRMIS");
        int result = NumberParser.parseIntOr(size,
                DEFAULT_ORIGINAL_NOTIFICATION_IMAGE_MAX_SIDE);
        return result;
    }

    public long getOriginalRemoteImageMaxSize()
    {
        // LIMS read as a long, with 2097152 passed as the fallback.
        String maxImageSize = getValueByKey("LIMS");
        Logger2.logArgs("ServerConfigManager", "maxImageSize=", maxImageSize);
        long size = NumberParser.parseLongOr(maxImageSize,
                DEFAULT_REMOTE_ORIGINAL_IMAGE_SIZE);
        return size;
    }

    public int getPhoneMemoryThreshold()
    {
        // PMH, with 4 passed as the fallback.
        String threshold = getValueByKey("PMH");
        int count = NumberParser.parseIntOr(threshold, 4);
        return count;
    }

    /**
     * PTO is in seconds and is returned in milliseconds: "8" gives 8000. An empty key or a
     * NumberFormatException gives 5000.
     */
    @Override
    public long getPingTimeOut()
    {
        String pingTimeout = getValueByKey("PTO");
        if (!TextUtils.isEmpty(pingTimeout))
        {
            try
            {
                return Long.parseLong(pingTimeout) * 1000;
            } catch (NumberFormatException e)
            {
                Logger2.logError("ServerConfigManager", "getPingTimeOut error" + e);
                return 5000L;
            }
        }
        return 5000L;
    }

    @Override
    public int getProfileIdMaxLength()
    {
        // PIML parsed with Integer.parseInt; an empty key or a parse failure gives 64.
        String profileIdMaxLength = getValueByKey("PIML");
        if (TextUtils.isEmpty(profileIdMaxLength))
        {
            return DEFAULT_PROFILE_ID_MAX_LENGTH;
        } else
        {
            try
            {
                return Integer.parseInt(profileIdMaxLength);
            } catch (Exception e)
            {
                return DEFAULT_PROFILE_ID_MAX_LENGTH;
            }
        }
    }

    /**
     * Hands out the underlying store. Writes made through it do not reset the cached sets or
     * thresholds held here.
     */
    public PushConfigSettings getPushConfigSettings()
    {
        return mPushConfigSettings;
    }

    @Override
    public int getPushCoreThreadSetting()
    {
        // IPCTD, with 3 passed as the fallback.
        String threadSetting = getValueByKey("IPCTD");
        Logger2.logArgs("ServerConfigManager", "getPushCoreThreadSetting:", threadSetting);
        return NumberParser.parseIntOr(threadSetting, DEFAULT_PUSH_CORE_THREAD_SETTING);
    }

    @Override
    public int getPushCoreThreadStateDetectTime()
    {
        // PCTT, with 600000 passed as the fallback.
        String detectTime = getValueByKey("PCTT");
        Logger2.logArgs("ServerConfigManager", "getPushCoreThreadStateDetectTime:", detectTime);
        return NumberParser.parseIntOr(detectTime, DEFAULT_PUSH_CORE_THREAD_DETECT_TIME);
    }

    public int getRandomDelayTime()
    {
        // PPFRST, with 300 passed as the fallback.
        String randomTime = getValueByKey("PPFRST");
        int time = NumberParser.parseIntOr(randomTime, DEFAULT_PROTECTION_PERIOD_FINISH_RANDOM_SHOW_TIME);
        return time;
    }

    public int getReSubscribeIntervalDay()
    {
        // RSID, with 14 passed as the fallback.
        String intervalDay = getValueByKey("RSID");
        int day = NumberParser.parseIntOr(intervalDay, DEFAULT_RE_SUBSCRIBE_INTERVAL_DAY);
        return day;
    }

    public int getRepeatManagerTime()
    {
        // RMTI, with 8 passed as the fallback.
        String managerTime = getValueByKey("RMTI");
        int time = NumberParser.parseIntOr(managerTime, DEFAULT_REPEAT_MANAGER_TIME);
        return time;
    }

    /**
     * Parses RIIUN as a JSON array of objects with an integer "id" and string "os5" and "os6". For
     * example, [{"id":1,"os5":"a","os6":"b"}] maps "1" to the pair ("a","b"). The map is never
     * null.
     */
    @Override
    public Map<String, Pair<String, String>> getReplaceIconUrlSetting()
    {
        String replaceIconUrlSetting = getValueByKey("RIIUN");
        Logger2.logArgs("ServerConfigManager", "getReplaceIconUrlSetting=", replaceIconUrlSetting);
        Map<String, Pair<String, String>> map = new HashMap<String, Pair<String, String>>();
        if (!TextUtils.isEmpty(replaceIconUrlSetting))
        {
            try
            {
                JSONArray jSONArray = new JSONArray(replaceIconUrlSetting);
                for (int i = 0; i < jSONArray.length(); i++)
                {
                    // getJSONObject, getInt and getString throw JSONException when a field is
                    // missing or has the wrong type, which sends control to the catch.
                    JSONObject object = jSONArray.getJSONObject(i);
                    String id = String.valueOf(object.getInt("id"));
                    String os5 = object.getString("os5");
                    String os6 = object.getString("os6");
                    map.put(id, new Pair<String, String>(os5, os6));
                }
            } catch (Exception e)
            {
                Logger2.logException("ServerConfigManager", "getReplaceIconUrlSetting error", e);
                // Any failure replaces the map with an empty one, so entries parsed before the bad
                // element are discarded too.
                map = new HashMap<String, Pair<String, String>>();
            }
        }
        return map;
    }

    /**
     * Returns the cached set while it has entries; otherwise it parses RLMAWL, adds the result,
     * and returns the field itself. If the key is empty the set stays empty, so the lookup is
     * repeated on every call until entries appear or onMonitorConfigUpdate clears it.
     */
    @Override
    public synchronized Set<String> getReportLocalAppWhiteList()
    {
        if (this.mReportLocalMsgAppList != null && this.mReportLocalMsgAppList.size() > 0)
        {
            return this.mReportLocalMsgAppList;
        }
        Set<String> set = new HashSet<String>();
        try
        {
            String configValue = getValueByKey("RLMAWL");
            if (!TextUtils.isEmpty(configValue))
            {
                String[] appids = configValue.split(",");
                for (String id : appids)
                {
                    if (!TextUtils.isEmpty(id))
                    {
                        set.add(id);
                    }
                }
            }
            Logger2.logArgs("ServerConfigManager", "getReportLocalAppWhiteList list : ", set);
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "getReportLocalAppWhiteList list err, " + e.getMessage());
        }
        // Adds into the existing field instead of replacing it, so references handed out earlier
        // see the new entries.
        this.mReportLocalMsgAppList.addAll(set);
        return this.mReportLocalMsgAppList;
    }

    /**
     * Same fill-once cache rules as getReportLocalAppWhiteList, applied to RLAL and
     * mReportLocalMsgAppListByCalendar.
     */
    @Override
    public Set<String> getReportLocalListByCalendar()
    {
        if (this.mReportLocalMsgAppListByCalendar != null && this.mReportLocalMsgAppListByCalendar.size() > 0)
        {
            return this.mReportLocalMsgAppListByCalendar;
        }
        Set<String> set = new HashSet<String>();
        try
        {
            String configValue = getValueByKey("RLAL");
            if (!TextUtils.isEmpty(configValue))
            {
                String[] appids = configValue.split(",");
                for (String id : appids)
                {
                    if (!TextUtils.isEmpty(id))
                    {
                        set.add(id);
                    }
                }
            }
            Logger2.logArgs("ServerConfigManager", "getReportLocalListByCalendar report local list : ", set);
        } catch (Exception e)
        {
            Logger2.logMessage("ServerConfigManager", "getReportLocalListByCalendar report local list err, " + e.getMessage());
        }
        this.mReportLocalMsgAppListByCalendar.addAll(set);
        return this.mReportLocalMsgAppListByCalendar;
    }

    /**
     * Same fill-once cache rules as getReportLocalAppWhiteList, applied to RLMABL and
     * mReportLocalMsgAppBlackList, under the instance lock.
     */
    @Override
    public synchronized Set<String> getReportLocalMsgAppBlackList()
    {
        if (this.mReportLocalMsgAppBlackList != null && this.mReportLocalMsgAppBlackList.size() > 0)
        {
            return this.mReportLocalMsgAppBlackList;
        }
        Set<String> set = new HashSet<String>();
        try
        {
            String configValue = getValueByKey("RLMABL");
            if (!TextUtils.isEmpty(configValue))
            {
                String[] appids = configValue.split(",");
                for (String id : appids)
                {
                    if (!TextUtils.isEmpty(id))
                    {
                        set.add(id);
                    }
                }
            }
            Logger2.logArgs("ServerConfigManager", "getReportLocalMsgAppBlackList list : ", set);
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "getReportLocalMsgAppBlackList list err, " + e.getMessage());
        }
        this.mReportLocalMsgAppBlackList.addAll(set);
        return this.mReportLocalMsgAppBlackList;
    }

    @Override
    public int getReportLocalMsgConfig()
    {
        // RLMG, with 11 passed as the fallback.
        String temp = getValueByKey("RLMG");
        Logger2.logMessage("ServerConfigManager", "getReportLocalMsgConfig:" + temp);
        int localMsgConfig = NumberParser.parseIntOr(temp, 11);
        return localMsgConfig;
    }

    public int getReportMsgShowContextType()
    {
        // TNRNSC, with 0 passed as the fallback.
        String notificationShowContextReportType = getValueByKey("TNRNSC");
        int type = NumberParser.parseIntOr(notificationShowContextReportType, 0);
        return type;
    }

    @Override
    public int getReportUncaughtExceptionHandlerMaxCount()
    {
        // RUEHMC, with 30 passed as the fallback.
        String maxCount = getValueByKey("RUEHMC");

        Logger2.logArgs("ServerConfigManager", "getReportUncaughtExceptionHandlerMaxCount=", maxCount);
        int count = NumberParser.parseIntOr(maxCount,
                DEFAULT_REPEAT_UNCAUGHT_EXCEPTION_HANDLER_MAX_COUNT);
        return count;
    }

    @Override
    public int getReservationCachedSizePerApp()
    {
        // RMCC parsed with Integer.parseInt; an empty key or a parse failure gives 30.
        String cachedSize = getValueByKey("RMCC");
        if (!TextUtils.isEmpty(cachedSize))
        {
            try
            {
                return Integer.parseInt(cachedSize);
            } catch (Exception e)
            {
                return DEFAULT_RESERVATION_MAX_CACHED_COUNT_PER_APP;
            }
        }
        return DEFAULT_RESERVATION_MAX_CACHED_COUNT_PER_APP;
    }

    @Override
    public long getReservationDelayReportTimeSlot()
    {
        // RDRTS parsed as a long; an empty key or a parse failure gives 900000.
        String reservationDelayReportTimeSlot = getValueByKey("RDRTS");
        if (!TextUtils.isEmpty(reservationDelayReportTimeSlot))
        {
            try
            {
                return Long.parseLong(reservationDelayReportTimeSlot);
            } catch (Exception e)
            {
                return DEFAULT_DELAY_REPORT_TIME_SLOT;
            }
        }
        return DEFAULT_DELAY_REPORT_TIME_SLOT;
    }

    @Override
    public int getReservationMaxDelayTime()
    {
        // RMDRT parsed with Integer.parseInt; an empty key or a parse failure gives 3600000.
        String maxDelayTime = getValueByKey("RMDRT");
        if (!TextUtils.isEmpty(maxDelayTime))
        {
            try
            {
                return Integer.parseInt(maxDelayTime);
            } catch (Exception e)
            {
                return DEFAULT_MAX_DELAY_REPORT_TIME;
            }
        }
        return DEFAULT_MAX_DELAY_REPORT_TIME;
    }

    @Override
    public int getResetTraceIdDelayTime()
    {
        // RTIDT is in seconds and is returned in milliseconds; the fallback 2 gives 2000.
        String time = getValueByKey("RTIDT");
        Logger2.logArgs("ServerConfigManager", "getResetTraceIdDelayTime:", time);
        int delayTime = NumberParser.parseIntOr(time, 2);
        return delayTime * 1000;
    }

    /**
     * RIT is in seconds and is returned in milliseconds: "5" gives 5000. An empty key or a
     * NumberFormatException gives 11000, which is returned as is.
     */
    @Override
    public long getRetryImmediatelyThreshold()
    {
        String immediateThreshold = getValueByKey("RIT");
        if (!TextUtils.isEmpty(immediateThreshold))
        {
            try
            {
                long time = Long.parseLong(immediateThreshold);
                return time * 1000;
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
                return DEFAULT_RETRY_IMMEDIATELY_THRESHOLD;
            }
        }
        return DEFAULT_RETRY_IMMEDIATELY_THRESHOLD;
    }

    /**
     * CSP as an int; an empty key or a NumberFormatException gives 0.
     */
    public int getSafeMode()
    {
        String safeMode = getValueByKey("CSP");
        int mode = 0;
        if (!TextUtils.isEmpty(safeMode))
        {
            try
            {
                mode = Integer.parseInt(safeMode);
                Logger2.logArgs("ServerConfigManager", "get safeMode \uff1a", mode);
            } catch (NumberFormatException e)
            {
                Logger2.logException("ServerConfigManager", "get safe mode error", e);
            }
        } else
        {
            Logger2.logMessage("ServerConfigManager", "safeMode is null");
        }
        return mode;
    }

    /**
     * FSM as an int; an empty key or a NumberFormatException gives 0.
     */
    public int getSaveFlowMode()
    {
        String saveFlowMode = getValueByKey("FSM");
        int mode = 0;
        if (!TextUtils.isEmpty(saveFlowMode))
        {
            try
            {
                mode = Integer.parseInt(saveFlowMode);
                Logger2.logArgs("ServerConfigManager", "get saveFlowMode \uff1a", mode);
            } catch (NumberFormatException e)
            {
                Logger2.logException("ServerConfigManager", "get flow mode error", e);
            }
        } else
        {
            Logger2.logMessage("ServerConfigManager", "saveFlowMode is null");
        }
        return mode;
    }

    /**
     * PSM is read as a bit mask and defaults to "2" when empty; a NumberFormatException leaves the
     * result at 0.
     */
    public int getSavePowerMode()
    {
        String savePowerMode = getValueByKey("PSM");
        if (TextUtils.isEmpty(savePowerMode))
        {
            savePowerMode = POWER_SAVING_MODE_DEFAULT;
        }
        int mode = 0;
        if (!TextUtils.isEmpty(savePowerMode))
        {
            try
            {
                mode = Integer.parseInt(savePowerMode);
                Logger2.logArgs("ServerConfigManager", "get savePowerMode \uff1a", mode);
                // while charging, flag 0x40 clears the 0x30 bits
                if (BatteryReceiver.getInstance().isCharging() && ((mode & 0x40) != 0))
                {
                    // For example, 0x7F (127) while charging becomes 0x4F (79); without bit 0x40,
                    // or when not charging, the mask is returned unchanged.
                    mode = mode & ~0x30;
                    Logger2.logArgs("ServerConfigManager", "get connect power SavePowerMode \uff1a", mode);
                }
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
                Logger2.logException("ServerConfigManager", "get power mode error", e);
            }
        } else
        {
            Logger2.logMessage("ServerConfigManager", "saveMode is null");
        }
        return mode;
    }

    /**
     * Returns the SCE_LIST JSON text unparsed, possibly null.
     */
    public String getSceneConfigJson()
    {
        return getValueByKey("SCE_LIST");
    }

    /**
     * Returns the SCE_GLO JSON text unparsed, possibly null.
     */
    public String getSceneGlobalConfigJson()
    {
        return getValueByKey("SCE_GLO");
    }

    /**
     * Result is in seconds: stt gives hours × 3600, the default is seven days (604800), and any
     * value is raised to at least 86400. For example, "12" gives 43200, which becomes 86400, while
     * "48" gives 172800.
     */
    @Override
    public int getSessionTicketsTimeout()
    {
        int timeout = 86400 * 7;
        try
        {
            String strTimeout = getValueByKey("stt");
            if (!TextUtils.isEmpty(strTimeout))
            {
                Logger2.logSessionConfig("server config SessionTickets Timeout: " + strTimeout + "(hour)");
                timeout = 3600 * Integer.parseInt(strTimeout);
            }
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "parse IAGFBL. " + e.getMessage());
        }
        return Math.max(timeout, 86400);
    }

    @Override
    public int getShieldCrcNumberNotMatchRetryCount()
    {
        // SCNNMRC, with 3 passed as the fallback.
        String reTryCount = getValueByKey("SCNNMRC");
        Logger2.logArgs("ServerConfigManager", "getShieldCrcNumberNotMatchRetryCount=", reTryCount);
        int count = NumberParser.parseIntOr(reTryCount,
                DEFAULT_SHIELD_CRC_NUMBER_NOTMATCH_RETRY_COUNT);
        return count;
    }

    public int getShieldModelMaxRunPerDay()
    {
        // NSMRMPD, with 30 passed as the fallback.
        String maxCount = getValueByKey("NSMRMPD");
        int count = NumberParser.parseIntOr(maxCount, DEFAULT_SHIELD_MODEL_MAX_RUN_PER_DAY);
        return count;
    }

    /**
     * Parses NSMINT, or the "-1:1" default, into the map only while the map is empty, then looks
     * up the package. A package without an entry uses the "-1" entry, and with neither the result
     * is 1. For example, "123:0.8,-1:0.5" gives 0.8 for "123" and 0.5 for "456".
     */
    public float getShieldModelThreshold(String packageName)
    {
        if (this.mShieldModelThresholds == null)
        {
            this.mShieldModelThresholds = new HashMap<String, Float>();
        }
        if (CollectionUtils.isEmptyMap(this.mShieldModelThresholds))
        {
            String thresholds = getValueByKey("NSMINT");
            if (TextUtils.isEmpty(thresholds))
            {
                thresholds = DEFAULT_NOTIFY_SHIELD_MODEL_INTERCEPT_NOTIFY_THRESHOLD;
            }
            Logger2.logMessage("ServerConfigManager", "init shield model threshold");
            if (!TextUtils.isEmpty(thresholds))
            {
                // entries are "appId:threshold", separated by ','
                String[] protectionTime = thresholds.split(",");
                for (String array : protectionTime)
                {
                    String[] values = array.split(":");
                    if (values.length >= SHIELD_MODEL_INTERCEPT_NOTIFY_THRESHOLD_VALID_LENGTH)
                    {
                        String appId = values[0];
                        float threshold = NumberParser.parseFloat(values[1]);
                        // Only positive thresholds are stored. If every entry is zero or negative
                        // the map stays empty, so the value is parsed again on each call and the
                        // result is 1.
                        if (threshold > 0)
                        {
                            mShieldModelThresholds.put(appId, threshold);
                        }
                    }
                }
            }
        }
        Float value = mShieldModelThresholds.get(packageName);
        Logger2.logArgs("ServerConfigManager", "appid:", packageName, " , threshold", value);
        if (value == null)
        {
            value = mShieldModelThresholds.get(SHIELD_MODEL_CONFIG_DEFAULT_APP_ID);
            Logger2.logArgs("ServerConfigManager", "default threshold:", value);
        }
        if (value == null)
        {
            return 1f;
        }
        return value;
    }

    @Override
    public int getShieldReportDelayTime()
    {
        // SRDT is in seconds and is returned in milliseconds; the fallback 3 gives 3000.
        String time = getValueByKey("SRDT");
        Logger2.logArgs("ServerConfigManager", "getShieldReportDelayTime=", time);
        int delayTime = NumberParser.parseIntOr(time, DEFAULT_SHIELD_REPORT_DELAY_TIME);
        return delayTime * 1000;
    }

    @Override
    public int getShieldSummarySynchronizationStep()
    {
        // SSSS, with 5 passed as the fallback.
        String step = getValueByKey("SSSS");
        Logger2.logArgs("ServerConfigManager", "getShieldSummarySynchronizationStep=", step);
        int stepValue = NumberParser.parseIntOr(step, DEFAULT_SHIELD_SUMMARY_SYNCHRONIZATION_STEP);
        return stepValue;
    }

    /**
     * Uses SSCL or the default "1,2". Non-empty entries are passed through parseIntOr with -1 as
     * the fallback and kept, so the list can hold -1 and duplicates.
     */
    @Override
    public List<Integer> getSolveSilenceChannelTypeList()
    {
        List<Integer> list = new ArrayList<Integer>();
        String silenceChannelTypeList = getValueByKey("SSCL");
        Logger2.logArgs("ServerConfigManager", "silenceChannelTypeList=", silenceChannelTypeList);
        if (TextUtils.isEmpty(silenceChannelTypeList))
        {
            silenceChannelTypeList = DEFAULT_SYSTEM_SILENCE_CHANNEL_TYPE_LIST;
        }
        if (!TextUtils.isEmpty(silenceChannelTypeList))
        {
            String[] typeIds = silenceChannelTypeList.split(",");
            for (String id : typeIds)
            {
                if (!TextUtils.isEmpty(id))
                {
                    int intValue = NumberParser.parseIntOr(id, -1);
                    list.add(intValue);
                }
            }
        }
        return list;
    }

    /**
     * A configured SHS is in seconds and is multiplied by 1000: "300" gives 300000. An empty value
     * or a parse failure gives the default, which is already in milliseconds.
     */
    @Override
    public long getStaticHbInterval()
    {
        String staticHbTime = getValueByKey("SHS");
        if (TextUtils.isEmpty(staticHbTime))
        {
            return DEFAULT_STATIC_HB_INTERVAL;
        }
        try
        {
            int time = Integer.parseInt(staticHbTime);
            return time * 1000;
        } catch (Exception e)
        {
            return DEFAULT_STATIC_HB_INTERVAL;
        }
    }

    @Override
    public int getSuPowerCachedSizePerApp()
    {
        // SPMCC parsed with Integer.parseInt; an empty key or a parse failure gives 50.
        String cachedSize = getValueByKey("SPMCC");
        if (!TextUtils.isEmpty(cachedSize))
        {
            try
            {
                return Integer.parseInt(cachedSize);
            } catch (Exception e)
            {
                return DEFAULT_SUPOWER_MAX_CACHED_COUNT_PER_APP;
            }
        }
        return DEFAULT_SUPOWER_MAX_CACHED_COUNT_PER_APP;
    }

    public int getSubQueueWaitTimeout()
    {
        // SQTTO, with 6000 passed as the fallback.
        String subQueueWaitTimeout = getValueByKey("SQTTO");
        int timeout = NumberParser.parseIntOr(subQueueWaitTimeout, DEFAULT_SUBSCRIBE_QUEUE_TIME_OUT);
        return timeout;
    }

    @Override
    public int getSubscribeFixDelayTime()
    {
        // SFDT, with 24 passed as the fallback.
        String fixDelayTime = getValueByKey("SFDT");
        int time = NumberParser.parseIntOr(fixDelayTime, DEFAULT_SUBSCRIBE_FIX_DELAY_TIME);
        return time;
    }

    /**
     * New set of the non-empty SFWL entries, untrimmed; empty when the key is missing.
     */
    @Override
    public Set<String> getSubscribeFixNoRegIdList()
    {
        Set<String> noWhiteList = new HashSet<String>();
        String whiteList = getValueByKey("SFWL");
        if (!TextUtils.isEmpty(whiteList))
        {
            String[] appids = whiteList.split(",");
            for (String id : appids)
            {
                if (!TextUtils.isEmpty(id))
                {
                    noWhiteList.add(id);
                }
            }
        }
        Logger2.logArgs("ServerConfigManager", "getSubscribeFixNoRegIdList ", noWhiteList);
        return noWhiteList;
    }

    public String getSuitTag()
    {
        // Returns the CSPT text unparsed, possibly null.
        String temp = getValueByKey("CSPT");
        return temp;
    }

    /**
     * Uses SCWL or the single-entry default. Unlike most lists here, entries are trimmed, so "a,
     * b" gives {"a","b"}.
     */
    @Override
    public Set<String> getSystemAppChannelNotifyReportWhiteList()
    {
        Set<String> set = new HashSet<String>();
        String whiteList = getValueByKey("SCWL");
        Logger2.logArgs("ServerConfigManager", "whiteList:", whiteList);
        if (TextUtils.isEmpty(whiteList))
        {
            whiteList = DEFAULT_SYSTEM_APP_CHANNEL_MODIFY_REPORT_WHITE_LIST;
        }
        if (!TextUtils.isEmpty(whiteList))
        {
            String[] whiteLists = whiteList.split(",");
            for (String temp : whiteLists)
            {
                if (!TextUtils.isEmpty(temp))
                {
                    set.add(temp.trim());
                }
            }
        }
        return set;
    }

    @Override
    public int getTraceMessageExpiredTime()
    {
        // TMDTO, with 14 passed as the fallback.
        String expiredTime = getValueByKey("TMDTO");
        int time = NumberParser.parseIntOr(expiredTime, DEFAULT_TRACEMESSAGE_TIMEOUT_DATE);
        return time;
    }

    @Override
    public int getTraceMessageMaxCacheSize()
    {
        // TMMCS, with 4000 passed as the fallback.
        String cacheSize = getValueByKey("TMMCS");
        int size = NumberParser.parseIntOr(cacheSize, DEFAULT_TRACEMESSAGE_CACHE_SIZE);
        return size;
    }

    /**
     * TMRT is in seconds and is returned in milliseconds. A parse failure leaves the default 5, so
     * the result is then 5000.
     */
    @Override
    public int getTransparentMsgControlRemainderTime()
    {
        String remainderTimeString = getValueByKey("TMRT");
        int time = DEFAULT_TRANSPARENT_MSG_REMAINDER_TIME;
        if (!TextUtils.isEmpty(remainderTimeString))
        {
            try
            {
                time = Integer.parseInt(remainderTimeString);
            } catch (Exception e)
            {
            }
        }
        return time * 1000;
    }

    @Override
    public int getTransparentMsgDispatchCount()
    {
        try
        {
            // mdc parsed with Integer.parseInt; an empty key or a parse failure gives 1.
            String dispatchLimit = getValueByKey("mdc");
            if (!TextUtils.isEmpty(dispatchLimit))
            {
                return Integer.parseInt(dispatchLimit);
            }
            return DEFAULT_TRANSPARENT_MSG_MAX_DISPATCH_COUNT;
        } catch (Exception e)
        {
            Logger2.logError("ServerConfigManager", "getTransparentMsgDispatchCount parse IAGFBL. " + e.getMessage());
            return DEFAULT_TRANSPARENT_MSG_MAX_DISPATCH_COUNT;
        }
    }

    @Override
    public int getUnSyncSuccessAppShieldRetryCount()
    {
        // USSASRT, with 2 passed as the fallback.
        String count = getValueByKey("USSASRT");
        int reTryCount = NumberParser.parseIntOr(count, 2);
        return reTryCount;
    }

    /**
     * The caller supplies the default: it is returned when UIMAAL is empty or does not parse, and
     * the failure is logged.
     */
    @Override
    public int getUseImeiMaxAndroidApiLevel(int i)
    {
        String str = getValueByKey("UIMAAL");
        if (!TextUtils.isEmpty(str))
        {
            try
            {
                return Integer.parseInt(str);
            } catch (Exception e)
            {
                Logger2.logError("ServerConfigManager", "get UIMAAL error= " + e.getMessage());
            }
        }
        return i;
    }

    @Override
    public int getVOIPKeepAliveTime()
    {
        // VIKAT, with 60000 passed as the fallback.
        String voIPKeepAliveTime = getValueByKey("VIKAT");
        Logger2.logDetailArgs("ServerConfigManager", "getVOIPKeepAliveTime=", voIPKeepAliveTime);
        int time = NumberParser.parseIntOr(voIPKeepAliveTime, DEFAULT_VOIP_KEEP_ALIVE_TIME);
        return time;
    }

    @Override
    public int getVOIPTimeOut()
    {
        // VITO, with 15000 passed as the fallback.
        String voIPTimeOut = getValueByKey("VITO");
        Logger2.logDetailArgs("ServerConfigManager", "getVOIPTimeOut=", voIPTimeOut);
        int timeOut = NumberParser.parseIntOr(voIPTimeOut, DEFAULT_VOIP_TIME_OUT);
        return timeOut;
    }

    /**
     * Lookup used by most getters here; an empty or null key returns null without asking the
     * store. Otherwise the store's own result is returned unchanged.
     */
    public String getValueByKey(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }
        return mPushConfigSettings.getValue(key);
    }

    public int getWakeupProcessTime()
    {
        // VWPT parsed with Integer.parseInt; an empty key or a parse failure gives 30000.
        String temp = getValueByKey("VWPT");
        if (!TextUtils.isEmpty(temp))
        {
            try
            {
                return Integer.parseInt(temp);
            } catch (Exception e)
            {
                return DEFAULT_VPUSH_WAKEUP_PROCESS_TIME;
            }
        }
        return DEFAULT_VPUSH_WAKEUP_PROCESS_TIME;
    }

    /**
     * Uses WLL or the built-in list and parses each entry as a Long. Entries that do not parse,
     * including ones with spaces, are silently skipped.
     */
    @Override
    public Set<Long> getWhiteLogList()
    {
        Set<Long> set = new HashSet<Long>();
        String eventId = getValueByKey("WLL");
        if (TextUtils.isEmpty(eventId))
        {
            Logger2.logMessage("ServerConfigManager", "user defaultWhiteLogList ");
            eventId =
                    "1004,1010,1011,1012,1014,1015,1016,1018,1019,1020,1021,1022,1030,1031,1050,1060";
        }
        if (!TextUtils.isEmpty(eventId))
        {

            String[] listId = eventId.split(",");

            for (String id : listId)
            {
                try
                {
                    set.add(Long.parseLong(id));
                } catch (Exception e)
                {
                }
            }
        }

        Logger2.logArgs("ServerConfigManager", " initWhiteLogList ", set);
        return set;
    }

    /**
     * Returns CWP as text; when it is empty the result is "07:00-23:00".
     */
    public String getWindowPeriod()
    {
        String windowPeriod = getValueByKey("CWP");
        if (TextUtils.isEmpty(windowPeriod))
        {
            String def = "07:00-23:00";
            Logger2.logMessage("ServerConfigManager", "user default CWP ");
            windowPeriod = def;
        }
        return windowPeriod;
    }

    @Override
    public boolean isAllowEntryPhoneUseNetBySettingsSwitchOn()
    {
        // IAEUBS, true only when it parses to 1; the fallback is 1.
        String control = getValueByKey("IAEUBS");
        Logger2.logArgs("ServerConfigManager", "isAllowEntryPhoneUseNetBySettings=", control);
        int controlValue = NumberParser.parseIntOr(control,
                1);
        return controlValue == 1;
    }

    public boolean isAllowIndiaReportAdEvent()
    {
        // IADRP, true only when it parses to 1; the fallback is 1.
        String isAllow = getValueByKey("IADRP");
        Logger2.logMessage("ServerConfigManager", "isAllowIndiaReportAdEvent: " + isAllow);
        int allow = NumberParser.parseIntOr(isAllow, 1);
        return allow == 1;
    }

    public boolean isAllowInnerSwitchSyncToService()
    {
        // IAISSTS, true only when it parses to 1; the fallback is 0.
        String control = getValueByKey("IAISSTS");
        Logger2.logArgs("ServerConfigManager", "isAllowInnerSwitchSyncToService=", control);
        int controlValue = NumberParser.parseIntOr(control, 0);
        return controlValue == 1;
    }

    public boolean isAllowRunShieldModel()
    {
        // NSMRS, true only when it parses to 1; the fallback is 0.
        String control = getValueByKey("NSMRS");
        int controlValue = NumberParser.parseIntOr(control, DEFAULT_NOT_NEED_CHECK_CE_DATA);
        return controlValue == 1;
    }

    /**
     * True while bit 0 of PMC is clear. An empty or unparsable value counts as 0 and gives true;
     * "1" or "3" gives false, and "2" gives true.
     */
    public boolean isAllowStatusHigh()
    {
        String temp = getValueByKey("PMC");
        int state = 0;
        if (!TextUtils.isEmpty(temp))
        {
            try
            {
                state = Integer.parseInt(temp);
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return (state & HIGH_STATUS_SWITCH) == 0;
    }

    /**
     * An empty package name gives false before any lookup; otherwise it tests exact membership in
     * a freshly built set.
     */
    @Override
    public boolean isAutomaticSubscriptionWhitelist(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return false;
        }
        Set<String> set = getAutomaticSubscriptionWhitelist();
        if (set == null)
        {
            return false;
        }
        return set.contains(packageName);
    }

    @Override
    public boolean isBindAppCheckNetwork()
    {
        String control = getValueByKey("IBACN");
        Logger2.logArgs("ServerConfigManager", "isBindAppCheckNetwork=", control);
        // The constant comparison always yields 1, so IBACN is on unless the server sends a number
        // other than 1.
        int controlValue = NumberParser.parseIntOr(control,
                USE_PUSHENGINE_APPINFO_SWITCH_ON.equals("1") ? 1 : 0);
        return controlValue == 1;
    }

    @Override
    public boolean isChannelForceGroupOpen()
    {
        String value = getValueByKey("ICFGO");
        Logger2.logMessage("ServerConfigManager", "isChannelForceGroupOpen:" + value);
        boolean isForceGroup = NumberParser.parseIntOr(value, 0) == 1;
        return isForceGroup;
    }

    @Override
    public boolean isClearSubsDataByClientIdUpdate()
    {
        // CSBCU defaults to "1"; only exactly "1" returns true.
        String temp = getValueByKey("CSBCU");
        if (TextUtils.isEmpty(temp))
        {
            temp = CLEAR_SUBDATA_BY_CLIENTID_UPDATE;
        }
        return TextUtils.equals(temp, "1");
    }

    public boolean isControlNotSilencePush()
    {
        String value = getValueByKey("ICNVSIAP");
        // ICNVSIAP, true only when it parses to 1; the fallback is 0.
        return NumberParser.parseIntOr(value, 0) == 1 ? true : false;
    }

    public boolean isDeCodeAdParam()
    {
        String isDecodeParam = getValueByKey("INDSP");
        // INDSP passed to NumberParser.parseBoolean with true as the fallback.
        return NumberParser.parseBoolean(isDecodeParam, true);
    }

    /**
     * Reloads the app store through prepareAppConfig before asking it; isDebug(int) below skips
     * the reload.
     */
    public boolean isDebug()
    {
        prepareAppConfig();
        return this.mAppConfigSettings.isDebugMode();
    }

    @Override
    public boolean isDisAllowUsePushChannelSendNotify()
    {
        // IDLUPSN, true only when it parses to 1; the fallback is 0.
        String value = getValueByKey("IDLUPSN");
        Logger2.logMessage("ServerConfigManager", "isDisAllowUsePushChannelSendNotify:" + value);
        boolean isDecodeParam = NumberParser.parseIntOr(value, 0) == 1;
        return isDecodeParam;
    }

    /**
     * A package with no item counts as enabled; with an item, only the exact value "1" counts.
     */
    public boolean isEnablePush(String pkgName)
    {
        ConfigItem appInfo = this.mAppConfigSettings.getItem(pkgName);
        if (appInfo != null)
        {
            return "1".equals(appInfo.getValue());
        }
        return true;
    }

    @Override
    public boolean isFixClosedNotificationChannel()
    {
        // IFCNC, true only when it parses to 1; the fallback is 1.
        String value = getValueByKey("IFCNC");
        int fixed = NumberParser.parseIntOr(value, 1);
        return fixed == 1;
    }

    @Override
    public boolean isFixRegIdOpen()
    {
        // SFIO passed to NumberParser.parseBoolean with true as the fallback.
        String isDecodeParam = getValueByKey("SFIO");
        return NumberParser.parseBoolean(isDecodeParam, true);
    }

    @Override
    public boolean isHbDownDetectionOpen()
    {
        // hbdsk, true only when it parses to 1; the fallback is 1.
        String supportDetection = getValueByKey("hbdsk");
        int open = NumberParser.parseIntOr(supportDetection, DEFAULT_SUPPORT_HB_DOWN_DETECTION);
        return open == HB_DOWN_OPEN_VALUE;
    }

    public boolean isHeartLogRecordOpen()
    {
        // IOHBLR, true only when it parses to OPEN; the fallback is CLOSE.
        String value = getValueByKey("IOHBLR");
        int isOn = NumberParser.parseIntOr(value, CLOSE);
        return isOn == OPEN;
    }

    /**
     * Tests bit 0 of the package's start mode: 3 or 1 gives true, 2 or 0 gives false. An empty
     * package name logs a stack trace and returns false.
     */
    public boolean isImmedateStart(String pkgName)
    {
        if (TextUtils.isEmpty(pkgName))
        {
            Logger2.logWithStack("ServerConfigManager", "get startMode src is null", new Throwable());
            return false;
        }
        int startMode = getStartMode(pkgName);
        Logger2.logArgs("ServerConfigManager", "get startMode  by ", pkgName, "  is ", startMode);
        return (startMode & 1) != 0;
    }

    /**
     * Reads BL directly from the store and compares each comma-separated entry numerically with
     * appId. Empty or non-numeric entries are skipped, and the loop returns on the first match.
     */
    @Override
    public boolean isInBlackList(long appId)
    {
        String configInfo = mPushConfigSettings.getValue("BL");
        if (!TextUtils.isEmpty(configInfo))
        {
            String[] listId = configInfo.split(",");
            for (String id : listId)
            {
                try
                {
                    if (!TextUtils.isEmpty(id) && Long.parseLong(id) == appId)
                    {
                        return true;
                    }
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Exact membership in the RSICWL entries, untrimmed; an empty key gives false.
     */
    @Override
    public boolean isInReSubscribeInnerClientWhiteList(String pakageName)
    {
        String temp = getValueByKey("RSICWL");
        if (TextUtils.isEmpty(temp))
        {
            return false;
        }
        String[] array = temp.split(",");
        List<String> list = Arrays.asList(array);
        HashSet<String> clientList = new HashSet<String>(list);
        return clientList.contains(pakageName);
    }

    @Override
    public boolean isInnerAppActiveSubscriptionSwitchOn()
    {
        // IASS defaults to "1"; only exactly "1" returns true.
        String isOpen = getValueByKey("IASS");
        if (TextUtils.isEmpty(isOpen))
        {
            isOpen = INNERAPP_ACTIVE_SUBSCRIPTION_SWITCH_ON;
        }
        return INNERAPP_ACTIVE_SUBSCRIPTION_SWITCH_ON.equals(isOpen);
    }

    @Override
    public boolean isInnerAppControlOpen()
    {
        // ICAO, true only when it parses to 1; the fallback is 0.
        String value = getValueByKey("ICAO");
        Logger2.logMessage("ServerConfigManager", "isInnerAppControlOpen:" + value);
        boolean isOpen = NumberParser.parseIntOr(value, 0) == 1;
        return isOpen;
    }

    @Override
    public boolean isInnerAppLocalNotificationControl()
    {
        // IINAC, true only when it parses to 1; the fallback is 0.
        String value = getValueByKey("IINAC");
        Logger2.logMessage("ServerConfigManager", "isInnerAppLocalNotificationControl:" + value);
        boolean isOpen = NumberParser.parseIntOr(value, 0) == 1;
        return isOpen;
    }

    @Override
    public boolean isInterceptErrorDeeplinkMsg()
    {
        // IEDM defaults to "1"; only exactly "1" returns true.
        String value = getValueByKey("IEDM");
        if (TextUtils.isEmpty(value))
        {
            value = INTERCEPT_ERROR_DEEPLINK_MSG_OPEN;
        }
        return TextUtils.equals(value, "1");
    }

    @Override
    public boolean isKillProcessByReadonlyDatabase()
    {
        // KPBRDB defaults to "0", so it is off unless the value is exactly "1".
        String temp = getValueByKey("KPBRDB");
        if (TextUtils.isEmpty(temp))
        {
            temp = KILLPROCESS_BY_READONLY_DATABASE_CLOSE;
        }
        return TextUtils.equals(temp, "1");
    }

    /**
     * ILPSE, true only when it parses to OPEN; the fallback is 1.
     */
    public boolean isListenPackageRestartEvent()
    {
        String value = getValueByKey("ILPSE");
        boolean isListenPackageRestartEvent = false;
        Logger2.logMessage("ServerConfigManager", "isListenPackageRestartEvent: " + value);
        int isOn = NumberParser.parseIntOr(value,
                1);
        if (isOn == OPEN)
        {
            isListenPackageRestartEvent = true;
        }
        return isListenPackageRestartEvent;
    }

    public boolean isLocalNotificationLogRecordOpen()
    {
        // IOALNRE, true only when it parses to 1; the fallback is 0.
        String value = getValueByKey("IOALNRE");
        Logger2.logMessage("ServerConfigManager", "isLocalNotificationLogRecordOpen: " + value);
        return NumberParser.parseIntOr(value, 0) == 1;
    }

    public boolean isMsgLogRecordOpen()
    {
        // IOMRE, true only when it parses to 1; the fallback is 1.
        String value = getValueByKey("IOMRE");
        Logger2.logMessage("ServerConfigManager", "isMsgLogRecordOpen: " + value);
        return NumberParser.parseIntOr(value, 1) == 1;
    }

    @Override
    public boolean isNeedCPUIncreaseFrequency()
    {
        // INCIFR defaults to "1"; only exactly "1" returns true.
        String temp = getValueByKey("INCIFR");
        if (TextUtils.isEmpty(temp))
        {
            temp = DEFAULT_INCREASE_FREQUENCY;
        }
        return DEFAULT_INCREASE_FREQUENCY.equals(temp);
    }

    @Override
    public boolean isNeedCheckAliasAgreement()
    {
        // NCAA defaults to "1"; only exactly "1" returns true.
        String isNeedCheckAgreement = getValueByKey("NCAA");
        if (TextUtils.isEmpty(isNeedCheckAgreement))
        {
            isNeedCheckAgreement = NEED_CHECK_ALIAS_ISAGREEMENT_DEFAULT;
        }
        return TextUtils.equals(isNeedCheckAgreement, "1");
    }

    /**
     * Returns the raw NCCD number rather than a boolean; an empty key or a parse failure gives 0.
     */
    @Override
    public int isNeedCheckCeData()
    {
        String needCheckCe = getValueByKey("NCCD");
        if (TextUtils.isEmpty(needCheckCe))
        {
            return DEFAULT_NOT_NEED_CHECK_CE_DATA;
        }
        try
        {
            return Integer.parseInt(needCheckCe);
        } catch (Exception e)
        {
            return DEFAULT_NOT_NEED_CHECK_CE_DATA;
        }
    }

    @Override
    public boolean isNeedCheckEngineMemory()
    {
        // INCEM defaults to "0", so it is off unless the value is exactly "1".
        String temp = getValueByKey("INCEM");
        if (TextUtils.isEmpty(temp))
        {
            temp = DO_NOT_NEED_CHECK_ENGINE_MEMORY;
        }
        return TextUtils.equals(temp, "1");
    }

    @Override
    public boolean isNeedCheckHeartBeatDelay()
    {
        // HBMS, true only when it parses to OPEN; the fallback is OPEN.
        String needCheckDelay = getValueByKey("HBMS");
        Logger2.logHeartbeat("ServerConfigManager", "isNeedCheckHeartBeatDelay:" + needCheckDelay);
        int needCheck = NumberParser.parseIntOr(needCheckDelay,
                OPEN);
        return needCheck == OPEN;
    }

    @Override
    public boolean isNeedDisconnectAcquireLock()
    {
        // INDAL passed to NumberParser.parseBoolean with false as the fallback.
        String isNeedCheckLock = getValueByKey("INDAL");
        return NumberParser.parseBoolean(isNeedCheckLock, false);
    }

    public boolean isNeedDisconnectRetry()
    {
        // IDR passed to NumberParser.parseBoolean with false as the fallback.
        String isNeedRetry = getValueByKey("IDR");
        Logger2.logArgs("ServerConfigManager", "isNeedRetry=", isNeedRetry);
        return NumberParser.parseBoolean(isNeedRetry,
                DEFAULT_IS_NEED_DISCONNECT_RETRY);
    }

    @Override
    public boolean isNeedReportHbStableToServer()
    {
        String num = getValueByKey("RHSTS");
        if (TextUtils.isEmpty(num))
        {
            num = NEED_REPORT_HB_STABLE_TO_SERVER;
        }
        return NEED_REPORT_HB_STABLE_TO_SERVER.equals(num);
    }

    public boolean isNeedReportSleepMode()
    {
        // INRPSMS, true only when it parses to OPEN; the fallback is 1.
        String value = getValueByKey("INRPSMS");
        int isOn = NumberParser.parseIntOr(value, 1);
        return isOn == OPEN;
    }

    @Override
    public boolean isNonVpushAppControlOpen()
    {
        // NVACO, true only when it parses to 1; the fallback is 1.
        String value = getValueByKey("NVACO");
        Logger2.logMessage("ServerConfigManager", "isNonVpushAppControlOpen:" + value);
        boolean isNonVpushAppControlOpen = NumberParser.parseIntOr(value, 1) == 1;
        return isNonVpushAppControlOpen;
    }

    @Override
    public boolean isOMVPSwitchOn()
    {
        // OMVPSWITCH defaults to "1"; only exactly "1" returns true.
        String switchStr = getValueByKey("OMVPSWITCH");
        if (TextUtils.isEmpty(switchStr))
        {
            switchStr = "1";
        }
        return "1".equals(switchStr);
    }

    /**
     * Requires both user id 0 from PushInterfaceManager and OASOR equal to 1; because of &&, the
     * config is read only for user 0.
     */
    @Override
    public boolean isOpenAppShieldOperatorReport()
    {
        return PushInterfaceManager.getInstance().getMyUserId() == 0 && NumberParser.parseIntOr(getValueByKey("OASOR"), 0) == 1;
    }

    public boolean isOpenBatchReportShieldInfos()
    {
        // IOBRSI, true only when it parses to 1; the fallback is OPEN.
        String isOpen = getValueByKey("IOBRSI");
        Logger2.logMessage("ServerConfigManager", "isOpenBatchReporShieldInfos: " + isOpen);
        return NumberParser.parseIntOr(isOpen, OPEN) == 1;
    }

    @Override
    public boolean isOpenCatalogMsgReplace()
    {
        // IOCMSC, true only when it parses to OPEN; the fallback is OPEN.
        String isOpen = getValueByKey("IOCMSC");
        Logger2.logArgs("ServerConfigManager", "isOpenCatalogMsgReplace:", isOpen);
        int controlValue = NumberParser.parseIntOr(isOpen, OPEN);
        return controlValue == OPEN;
    }

    @Override
    public boolean isOpenCheckDeepLinkPermissions()
    {
        // IOCDP, true only when it parses to 1; the fallback is 1.
        String value = getValueByKey("IOCDP");
        return NumberParser.parseIntOr(value, 1) == 1;
    }

    public boolean isOpenDynamicAlarmAlign()
    {
        // IODAA, true only when it parses to OPEN; the fallback is OPEN.
        String isOpen = getValueByKey("IODAA");
        Logger2.logArgs("ServerConfigManager", "isOpenDynamicAlarmAlign:", isOpen);
        int controlValue = NumberParser.parseIntOr(isOpen, OPEN);
        return controlValue == OPEN;
    }

    @Override
    public boolean isOpenFirstLockingOnlyDispatchFbeAppTransparent()
    {
        // IOFODFT passed to NumberParser.parseBoolean with true as the fallback.
        String isOpen = getValueByKey("IOFODFT");
        Logger2.logArgs("ServerConfigManager", "isOpenFirstLockingOnlyDispatchFbeAppTransparent=", isOpen);
        return NumberParser.parseBoolean(isOpen, true);
    }

    @Override
    public boolean isOpenLocalMsgReport()
    {
        // RLMF defaults to "0", so it is off unless the value is exactly "1".
        String isOpen = getValueByKey("RLMF");
        if (TextUtils.isEmpty(isOpen))
        {
            isOpen = LOCAL_MSG_REPORT_SWITCH_OFF;
        }
        return TextUtils.equals(isOpen, "1");
    }

    @Override
    public boolean isOpenLocalNotificationControl()
    {
        // LNCN, true only when it parses to 1; the fallback is 0.
        String value = getValueByKey("LNCN");
        Logger2.logMessage("ServerConfigManager", "isOpenLocalNotificationControl:" + value);
        boolean isOpen = NumberParser.parseIntOr(value, 0) == 1;
        return isOpen;
    }

    @Override
    public boolean isOpenTransparentMsgControl()
    {
        // TMC defaults to "1" and is compared with SUPOWER_SWITCH_ON, which has the same text "1".
        String temp = getValueByKey("TMC");
        if (TextUtils.isEmpty(temp))
        {
            temp = TRANSPARENT_MSG_CONTROL_OPEN;
        }
        return SUPOWER_SWITCH_ON.equals(temp);
    }

    @Override
    public boolean isOpenUncaughtExceptionHandler()
    {
        // IOUEH passed to NumberParser.parseBoolean with true as the fallback.
        String isOpen = getValueByKey("IOUEH");
        Logger2.logArgs("ServerConfigManager", "isOpenUncaughtExceptionHandler=", isOpen);
        return NumberParser.parseBoolean(isOpen, true);
    }

    @Override
    public boolean isPushCoreThreadStopByTaskTimeout()
    {
        // IPCTST, true only when it parses to 1; the fallback is 1.
        String stopByTask = getValueByKey("IPCTST");
        Logger2.logArgs("ServerConfigManager", "isPushCoreThreadStopByTaskTimeout=", stopByTask);
        int parseIntOr = NumberParser.parseIntOr(stopByTask, 1);

        return parseIntOr == 1;
    }

    public boolean isRecordCommonLog()
    {
        // IRCCL, true only when it parses to 1; the fallback is 0.
        String isRecordLog = getValueByKey("IRCCL");
        int isIntRecordLog = NumberParser.parseIntOr(isRecordLog, 0);
        return isIntRecordLog == 1;
    }

    @Override
    public boolean isRecordDisconnectOnlineNode()
    {
        // Tests bit 0 of DOSF: "3" gives true, "2" gives false, and the fallback 0 gives false.
        String classifyKey = getValueByKey("DOSF");
        Logger2.logArgs("ServerConfigManager", "devExtentFlag=", classifyKey);
        return (NumberParser.parseIntOr(classifyKey, 0) & 1) != 0;
    }

    @Override
    public boolean isReportAllPushAppShield()
    {
        // RAPA, true only when it parses to 1; the fallback is 1.
        String value = getValueByKey("RAPA");
        return NumberParser.parseIntOr(value, 1) == 1;
    }

    /**
     * TOMER defaults to "1", the value named SWITCHOFF; only "2" returns true.
     */
    public boolean isReportNotificationBarCallbackMessageEventSwitchOn()
    {
        String switchStr = getValueByKey("TOMER");
        if (TextUtils.isEmpty(switchStr))
        {
            switchStr = TURN_ON_MESSAGE_EVENT_REPORTING_SWITCHOFF;
        }
        return TURN_ON_MESSAGE_EVENT_REPORTING_SWITCHON.equals(switchStr);
    }

    @Override
    public boolean isReportStatusBarStateChanged()
    {
        // IRSBSC, true only when it parses to 1; the fallback is 0.
        String enable = getValueByKey("IRSBSC");
        Logger2.logArgs("ServerConfigManager", "isReportStatusBarStateChanged:", enable);
        return NumberParser.parseIntOr(enable, 0) == 1;
    }

    @Override
    public boolean isReportSystemAppChannel()
    {
        // IRSACM, true only when it parses to 1; the fallback is CLOSE.
        return NumberParser.parseIntOr(getValueByKey("IRSACM"), CLOSE) == 1;
    }

    @Override
    public boolean isRespectUserExperienceImprovePlan()
    {
        String isRespect = getValueByKey("IUEIP");
        Logger2.logArgs("ServerConfigManager", "isRespectUserExperienceImprovePlan=", isRespect);
        // The constant comparison always yields 1, so IUEIP is on unless the server sends a number
        // other than 1.
        return NumberParser.parseIntOr(isRespect,
                NEED_CHECK_ALIAS_ISAGREEMENT.equals("1") ? 1 : 0) == 1;
    }

    public boolean isShieldModelScoreTestHost()
    {
        String isTestHost = getValueByKey("SMTH");
        // True only for exactly "1"; a missing SMTH gives false.
        return "1".equals(isTestHost);
    }

    /**
     * Reads SBP directly from the store; an empty or unparsable value leaves bigPic at 1, so the
     * default is true.
     */
    public boolean isShowBigPic()
    {
        int bigPic = 1;
        try
        {
            String picBig = mPushConfigSettings.getValue("SBP");
            if (!TextUtils.isEmpty(picBig))
            {
                try
                {
                    bigPic = Integer.parseInt(picBig);
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return bigPic == 1;
    }

    /**
     * Reloads the app store through prepareAppConfig before reading the speed flag.
     */
    public boolean isSpeed()
    {
        prepareAppConfig();
        return this.mAppConfigSettings.isSpeedMode();
    }

    @Override
    public boolean isSuPowerOpen()
    {
        // SUPSO defaults to "1"; only exactly "1" returns true.
        String temp = getValueByKey("SUPSO");
        if (TextUtils.isEmpty(temp))
        {
            temp = SUPOWER_SWITCH_ON;
        }
        return SUPOWER_SWITCH_ON.equals(temp);
    }

    @Override
    public boolean isSupportOpenNoExportAct()
    {
        // SONEACT defaults to "1"; only exactly "1" returns true.
        String temp = getValueByKey("SONEACT");
        if (TextUtils.isEmpty(temp))
        {
            temp = SUPPORT_OPEN_NO_EXPORT_ACTIVITY_OPEN_DEFAULT;
        }
        return TextUtils.equals(temp, "1");
    }

    @Override
    public boolean isSupportUseVHS()
    {
        String temp = getValueByKey("UVHS");
        if (TextUtils.isEmpty(temp))
        {
            temp = DEFAULT_USE_VHS;
        }
        return TextUtils.equals(temp, "0");
    }

    @Override
    public boolean isSupportsFindphoneToReceivePushInBootpage()
    {
        // SFTRPIBP defaults to "1"; only exactly "1" returns true.
        String switchStr = getValueByKey("SFTRPIBP");
        if (TextUtils.isEmpty(switchStr))
        {
            switchStr = SUPPORTS_FINDPHONE_TO_RECEIVE_PUSH_IN_BOOTPAGE_SWITCHON;
        }
        return SUPPORTS_FINDPHONE_TO_RECEIVE_PUSH_IN_BOOTPAGE_SWITCHON.equals(switchStr);
    }

    /**
     * TOAS defaults to "1" and is trimmed before the comparison, so " 1 " also counts as on.
     */
    public boolean isTurnOnAppUpload()
    {
        String switchStr = getValueByKey("TOAS");
        if (TextUtils.isEmpty(switchStr))
        {
            switchStr = TURN_ON_APP_UPLOAD_VALUE;
        }
        return TURN_ON_APP_UPLOAD_VALUE.equals(switchStr.trim());
    }

    /**
     * TAUM defaults to "0" and is trimmed before the comparison with "1", so it is off unless the
     * server sends "1".
     */
    public boolean isTurnOnAppUploadMd5()
    {
        String switchStr = getValueByKey("TAUM");
        if (TextUtils.isEmpty(switchStr))
        {
            switchStr = TURN_ON_APP_UPLOAD_MD5_DEFALUE;
        }
        return TURN_ON_APP_UPLOAD_VALUE.equals(switchStr.trim());
    }

    /**
     * Compares the code's decimal text with the IUPRUSC entries, or the default "3,9,11,12,13".
     * For example, 9 gives true and 10 gives false. Matching is exact, so an entry such as " 9"
     * would not match.
     */
    @Override
    public boolean isUpdateRegidUnBindSourceCode(int unBindSourceCode)
    {
        String unBindSCList = getValueByKey("IUPRUSC");
        Logger2.logArgs("ServerConfigManager", "isUpdateRegidUnBindSourceCode: " + unBindSCList, " "
                + "unBindSourceCode " +
                "", unBindSourceCode);
        if (TextUtils.isEmpty(unBindSCList))
        {
            unBindSCList = DEFAULT_UPDATE_REGID_UNBIND_SOURCECODE;
        }
        String[] scArray = unBindSCList.split(",");

        if (!CollectionUtils.isEmptyArray(scArray))
        {
            List<String> scList = Arrays.asList(scArray);
            if (!CollectionUtils.isEmptyList(scList))
            {
                return scList.contains(String.valueOf(unBindSourceCode));
            }
        }
        return false;
    }

    public boolean isUplinkDataCompression()
    {
        String value = getValueByKey("UPDC");
        // UPDC, true only when it parses to OPEN; the fallback is CLOSE.
        int open = NumberParser.parseIntOr(value,
                CLOSE);
        return open == OPEN;
    }

    @Override
    public boolean isUseHandlerThreadSendHeartBeat()
    {
        // UHSH, true only when it parses to 1; the fallback is CLOSE.
        String value = getValueByKey("UHSH");
        Logger2.logHeartbeat("ServerConfigManager", "isUseHandlerThreadSendHeartBeat:" + value);
        boolean isTrue = NumberParser.parseIntOr(value, CLOSE) == 1;
        return isTrue;
    }

    public boolean isUseNewMethodCheckConnect()
    {
        String control = getValueByKey("IUNNCC");
        // IUNNCC, true only when it parses to OPEN; the fallback is OPEN.
        int controlValue = NumberParser.parseIntOr(control,
                OPEN);
        return controlValue == OPEN;
    }

    /**
     * Returns false at once unless the running package, taken from PushCoreController's context,
     * equals the fixed name. Only then is UPEAI read: it defaults to "1" and is trimmed before the
     * comparison.
     */
    public boolean isUsePushEngineAppInfo()
    {
        String pkgName = PushCoreController.getInstance().getContext().getPackageName();
        if (!pkgName.equals("com.vivo.pushservice"))
        {
            return false;
        }
        String switchStr = getValueByKey("UPEAI");
        if (TextUtils.isEmpty(switchStr))
        {
            switchStr = USE_PUSHENGINE_APPINFO_SWITCH_ON;
        }
        return USE_PUSHENGINE_APPINFO_SWITCH_ON.equals(switchStr.trim());
    }

    @Override
    public boolean isUseSNI()
    {
        // USNI defaults to "1"; only exactly "1" returns true.
        String temp = getValueByKey("USNI");
        if (TextUtils.isEmpty(temp))
        {
            temp = DEFAULT_USE_SNI;
        }
        return TextUtils.equals(temp, "1");
    }

    @Override
    public boolean needCheckFakeNoticeSubscribed()
    {
        // IUFN defaults to "1"; only exactly "1" returns true.
        String needCheck = getValueByKey("IUFN");
        if (TextUtils.isEmpty(needCheck))
        {
            Logger2.logMessage(TAG, "needCheckFakeNoticeSubscribed userDefault value ");
            needCheck = INTERCEPT_UNSUBSCRIBE_FAKE_NOTIFICATION_DEFAULT;
        }
        return "1".equals(needCheck);
    }

    /**
     * Any NSBLS number other than 0 gives true, and so does the fallback 1; only an explicit "0"
     * turns it off.
     */
    public boolean notShowButtonOnLockedScreen()
    {
        String isNotShow = getValueByKey("NSBLS");
        int nsblsValue = NumberParser.parseIntOr(isNotShow,
                NOT_SHOW_BUTTON_ON_LOCKED_SCREEN_DEFAULT);
        Logger2.logArgs("ServerConfigManager", " nsblsValue ", nsblsValue);
        return nsblsValue != CLOSE;
    }

    /**
     * The order matters: the store is updated first, and the caches are emptied afterwards, so the
     * next getter parses the new values. mDynamicHbConfig is not reset here; updateNewestHbConfig
     * must be called to pick up a new DHS.
     */
    public void onMonitorConfigUpdate(Map<String, String> map)
    {
        mPushConfigSettings.updateItems(map);
        mReportLocalMsgAppList.clear();
        mReportLocalMsgAppBlackList.clear();
        mReportLocalMsgAppListByCalendar.clear();
        mShieldModelThresholds.clear();
        Logger2.logMessage("ServerConfigManager", "onMonitorConfigUpdate");
    }

    /**
     * Splits trimmed ';' entries of the form "pkg,mode" into a map. It returns null for an empty
     * string. Entries without a comma are skipped, and a later duplicate package replaces the
     * earlier one.
     */
    public HashMap<String, Integer> parseClientsStr(String s)
    {
        if (TextUtils.isEmpty(s))
        {
            return null;
        }
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        if (!TextUtils.isEmpty(s))
        {
            // entries are "pkgName,startMode", separated by ';'
            String[] clients = s.trim().split(";");
            for (String client : clients)
            {
                client = client.trim();
                String[] vars = client.trim().split(",");
                if (vars.length >= 2)
                {
                    try
                    {
                        String pkgName = vars[0];
                        // The mode is taken from everything after the first comma, not from
                        // vars[1]. For example, "a.b,3" gives 3, while "a.b,3,4" makes parseInt
                        // throw, so that entry is logged and skipped.
                        int startMode = Integer.parseInt(client.substring(pkgName.length() + 1));
                        result.put(pkgName, startMode);
                    } catch (Exception e)
                    {
                        Logger2.logException("ServerConfigManager", "str2Clients E  parseClientsStr: ", e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reloads the app store before storing the start mode through it.
     */
    public void setMode(int startMode)
    {
        prepareAppConfig();
        mAppConfigSettings.setMode(startMode);
    }

    /**
     * Rebuilds the config from DHS and compares it with the cached one using equals. Only a real
     * change replaces the cache and calls the dependency provider's updateDynamicConfig. When
     * nothing was cached yet, the new config is stored without that notification.
     */
    public void updateNewestHbConfig()
    {
        Logger2.logHeartbeat("ServerConfigManager", "updateNewestHbConfig");
        DynamicHbConfig newDynamicHbConfig = getNewestDynamicHbConfig();
        if (mDynamicHbConfig != null)
        {
            Logger2.logHeartbeat("ServerConfigManager", "mDynamicHbConfig=" + mDynamicHbConfig);
            if (!newDynamicHbConfig.equals(mDynamicHbConfig))
            {
                mDynamicHbConfig = newDynamicHbConfig;
                DependencyManager.getInstance().getRelyProvider().updateDynamicConfig();
            }
        } else
        {
            mDynamicHbConfig = newDynamicHbConfig;
        }
    }

    /**
     * UNHS parsed with Integer.parseInt; an empty or unparsable value leaves the default in place.
     */
    public boolean useNewHbStrategy()
    {
        String temp = getValueByKey("UNHS");
        int use = DEFAULT_USE_NEW_HB_INTERVAL;
        if (!TextUtils.isEmpty(temp))
        {
            try
            {
                use = Integer.parseInt(temp);
            } catch (Exception e)
            {
            }
        }
        return use == DEFAULT_USE_NEW_HB_INTERVAL;
    }

    /**
     * Asks the app store about the given mode without prepareAppConfig, so it uses whatever state
     * the store last loaded and needs mAppConfigSettings to be non-null.
     */
    public boolean isDebug(int mode)
    {
        return this.mAppConfigSettings.isDebugForMode(mode);
    }

    /**
     * Runs once at class load. It trims each default event id into a sized HashSet, wraps the set
     * unmodifiable, and builds the fixed-size default event-type list.
     */
    static
    {
        String[] array = ADD_TRACEID_EVENTID_LIST_DEFAULT.split(",");
        Set<String> set = new HashSet<String>(array.length);
        for (String eventId : array)
        {
            set.add(eventId.trim());
        }
        ADD_TRACEID_EVENTID_SET = Collections.unmodifiableSet(set);
        ADD_TRACEID_EVENTTYPE_LIST_DEFAULT = Arrays.asList(1, 2, 3, 5, 7, 8, 9, 14);
    }
}
