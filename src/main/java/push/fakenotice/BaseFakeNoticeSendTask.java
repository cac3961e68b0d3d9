/*
 * Decides how a fake notification for a target app is delivered and builds the Intent it opens.
 * createTask picks one of four subclasses by type, and each subclass supplies createIntent and
 * getErrorCode. sendFakeNotice then chooses among three FakeNoticeSender routes built in the
 * constructor: the push service sender, the activity sender or the service sender. A skip content
 * error code is reported, and depending on the Android version, the server config and the client's
 * local flag, it either stops delivery through DispatchManager or lets it continue into
 * sendByLegacyRoute. parseDeeplinkSkipContent and parseIntentUri are protected helpers that turn
 * skip content into a package-bound Intent carrying the settings' extras.
 */
package push.fakenotice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.LogPrinter;
import app.push.command.OnNotifyArrivedCommand;
import app.push.config.PushConfig2;
import app.report.ReporterCenter;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.NetUtils;
import com.vivo.push.docking.MessageStore;
import com.vivo.pushcommon.model.NotificationSettings;
import dispatch.DispatchManager;
import sysnotify.NotifyCallbackManager;

public abstract class BaseFakeNoticeSendTask {
    protected Context context;
    protected ReporterCenter eventReporter;
    protected LogPrinter logger;
    protected OnNotifyArrivedCommand message;

    protected DeviceInfoProvider pushSettings;
    protected PushConfig2 callback;
    /**
     * Notification settings of the message. reportParseFailure reads the skip type from here.
     */
    protected NotificationSettings skipContent;
    protected String packageName;

    /**
     * When true, an error code does not block delivery by itself: sendFakeNotice skips the clicked
     * and SDK-version check, and parseDeeplinkSkipContent keeps the parsed Intent despite a
     * nonzero find code unless the Android S interception rule is in force.
     */
    protected boolean isInterceptSwitchClosed = false;
    /**
     * noSdkSender targets the push service package, activitySender asks the push engine to show
     * the notice, and serviceSender is the plain service-pull sender; all three act on this task's
     * message.
     */
    protected FakeNoticeSender noSdkSender;
    protected FakeNoticeSender activitySender;
    protected FakeNoticeSender serviceSender;

    /**
     * message, its client and its notification settings are all read here, so they must be
     * non-null at construction. isInterceptSwitchClosed is copied once from the client's isLocal
     * flag and never refreshed.
     */
    public BaseFakeNoticeSendTask(Context context, String packageName, OnNotifyArrivedCommand message, ReporterCenter eventReporter, LogPrinter logger, DeviceInfoProvider pushSettings, PushConfig2 callback) {
        this.context = context;
        this.packageName = packageName;
        this.message = message;
        this.logger = logger;
        this.eventReporter = eventReporter;

        this.pushSettings = pushSettings;
        this.callback = callback;
        noSdkSender = new PushServiceFakeNoticeSender(context, packageName, message, logger);
        activitySender = new PullActivityFakeNoticeSender(context, packageName, message, logger);
        serviceSender = new FakeNoticePullByServiceManner(context, packageName, message, logger);

        this.skipContent = message.getNotificationSettings();

        isInterceptSwitchClosed = this.message.getClient().isLocal();
    }

    /**
     * Maps type 1 to the launch task, 2 to the activity task, 3 to the custom-link task and 4 to
     * the deep-link task. Any other value only logs a warning and returns null, so callers must
     * check the result before calling sendFakeNotice.
     */
    public static BaseFakeNoticeSendTask createTask(int taskType, Context context, String packageName, OnNotifyArrivedCommand message,
                                                    ReporterCenter eventReporter, LogPrinter logger,
                                                    DeviceInfoProvider pushSettings, PushConfig2 callback) {
        BaseFakeNoticeSendTask task = null;
        switch (taskType) {
            case 1:
                task = new LaunchFakeNotifyTask(context, packageName, message, eventReporter, logger, pushSettings, callback);
                break;
            case 2:
                task = new ActivityFakeNotifyTask(context, packageName, message, eventReporter, logger, pushSettings, callback);
                break;
            case 3:
                task = new CustomLinkFakeNotifyTask(context, packageName, message, eventReporter, logger, pushSettings, callback);
                break;
            case 4:
                task = new DeepLinkFakeNotifyTask(context, packageName, message, eventReporter, logger, pushSettings, callback);
                break;
            default:
                Logger2.warn("BaseFakeNotifySendClientTask", "sendFakeNoticeToClient skip type error : notifyDistributionTask null");
                break;
        }
        return task;
    }

    public abstract Intent createIntent();

    /**
     * Returns the error code of the skip content, 0 when there is none.
     *
     * @return errorCode
     */
    public abstract int getErrorCode();

    /**
     * Route order: on Android S or later with the server's intercept-error-deeplink flag, the
     * activity sender is used. Otherwise, new-SDK apps and messages whose client is visible or
     * open-url go to the activity sender on Android P and later, and to the no-SDK sender below P;
     * everything else goes to the service sender. Example: Android 10, intercept flag off, old
     * SDK, client visible, so the activity sender is used.
     */
    private void sendByLegacyRoute(int errorCode) {

        boolean isInnerGoFake = false;
        boolean isOpenUrl = false;
        // A missing client leaves both flags false, which sends an old-SDK app to the service
        // sender.
        if (message.getClient() != null) {
            isInnerGoFake = message.getClient().isVisible();
        }
        if (message.getClient() != null) {
            isOpenUrl = message.getClient().isOpenUrl();
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        long coreSdkVersionCode = 6800L;
        logger.logDebug("BaseFakeNotifySendClientTask", "Build.VERSION.SDK_INT = " + sdkVersion + ", BuildConfig.CORE_SDK_VERSION_CODE = "
                + coreSdkVersionCode + " isInnerGoFake= " + isInnerGoFake);

        if (sdkVersion >= Build.VERSION_CODES.S && DependencyManager.getInstance().getServerConfig().isInterceptErrorDeeplinkMsg()) {
            Intent newIntent = createIntent();
            sendPullAppByActivity(newIntent, errorCode);
        } else if (CollectionUtils.isNewSdkVersion(context, packageName) || isInnerGoFake || isOpenUrl) {
            if (sdkVersion >= Build.VERSION_CODES.P && coreSdkVersionCode >= 1780) {
                logger.logDebug("BaseFakeNotifySendClientTask", "sendFakeNoticeOld() go Activity scheme");
                Intent newIntent = createIntent();
                sendPullAppByActivity(newIntent, errorCode);
            } else {
                Logger2.d("BaseFakeNotifySendClientTask", "sendFakeNoticeOld() go no sdk scheme, and click start Activity scheme");
                Intent newIntent = createIntent();
                noSdkSender.sendFakeNotice(newIntent);
            }
        } else {
            logger.logDebug("BaseFakeNotifySendClientTask", "sendFakeNoticeOld() go start service scheme");
            Intent intent = createIntent();
            serviceSender.sendFakeNotice(intent);
        }
    }

    /**
     * Gets pkg's launch Intent from core settings, binds it to pkg, replaces all its flags with
     * the channel manager's pending-intent flags for isSpecial and copies the extras. Returns
     * null, after logging, both when no launch Intent exists and when any step throws.
     */
    private Intent getLaunchIntent(Map<String, String> extra, String pkg, boolean isSpecial) {
        Intent intent = null;
        try {
            intent = DependencyManager.getInstance().getCoreSettings().getLaunchIntent(pkg);
            if (intent != null) {
                intent.setPackage(pkg);
                intent.setFlags(DependencyManager.getInstance().getChannelManager().getPendingIntentFlags(isSpecial));
                putExtras(intent, extra);
            } else {
                logger.logError("BaseFakeNotifySendClientTask", "getLaunchIntent LaunchIntent is null");
            }
        } catch (Exception e) {
            logger.logError("BaseFakeNotifySendClientTask", "getLaunchIntent LaunchIntent Exception" + e.getMessage());
        }
        return intent;

    }

    //----------------------------------Utils------------------------
    private void sendPullAppByActivity(Intent intent, int errorCode) {
        // A null Intent counts as a jump-parameter failure: the error code is sent to
        // DispatchManager instead of showing anything.
        if (intent == null) {
            logger.logDebug("BaseFakeNotifySendClientTask", "sendPullAppByActivityMessage intent is null ");
            reportJumpParamError(errorCode, message.getNotifyId());
            return;
        }
        activitySender.sendFakeNotice(intent);

    }

    /**
     * Logs the same text at error and debug level, then reports code as the dispatch result with
     * no extra params. Nothing is reported when message or its client is null.
     */
    private void reportJumpParamError(int code, long id) {
        logger.logError("BaseFakeNotifySendClientTask", " \u8df3\u8f6c\u53c2\u6570\u6821\u9a8c\u5931\u8d25\u3001 code=   " + code + " notifyId =" + id);
        logger.logDebug("BaseFakeNotifySendClientTask", " \u8df3\u8f6c\u53c2\u6570\u6821\u9a8c\u5931\u8d25\u3001 code=   " + code + " notifyId =" + id);
        if (message != null && message.getClient() != null) {
            DispatchManager.getInstance().notifyDispatchResult(message.getClient(), code, null);
        }

    }

    /**
     * Sends the fake notice. Without an SDK the push engine is used directly; with an SDK
     * a skip content error is reported and may stop the notice before the legacy route runs.
     *
     * @param hasSdk whether the target app integrates the push SDK
     */
    public void sendFakeNotice(boolean hasSdk) {
        // Without notification settings the notice is dropped silently, and no dispatch result is
        // reported.
        if (this.skipContent == null) {
            return;
        }

        // On overseas builds with no system click callback, the message goes to the no-SDK sender
        // before the error code or SDK presence is looked at. With a callback, it falls through to
        // the normal route.
        if (DeviceInfo.isOverseas) {
            boolean hasClickCallback = NotifyCallbackManager.getInstance().hasSystemClickCallback();
            if (!hasClickCallback) {
                logger.logDebug("BaseFakeNotifySendClientTask", "overseas no click callback, use NoSdk  notifyId=" + message.getNotifyId());
                noSdkSender.sendFakeNotice(createIntent());
                return;
            } else {
                logger.logDebug("BaseFakeNotifySendClientTask", "overseas has click callback, keep original route  notifyId=" + message.getNotifyId());
            }
        }

        // The error code is computed before the hasSdk branch but is only used for apps that have
        // the SDK.
        int errorCode = getErrorCode();
        if (!hasSdk) {
            logger.logDebug("BaseFakeNotifySendClientTask", " \u65e0SDK\u7684\uff0c\u76f4\u63a5\u62c9\u8d77push\u5f15\u64ce\uff0c\u8d70\u65e0SDK\u903b\u8f91    notifyId =" + message.getNotifyId());
            noSdkSender.sendFakeNotice(createIntent());
        } else {
            // For SDK apps, a nonzero code is always reported as a parse failure first. Delivery
            // then stops on Android S or later when the server intercept flag is set. When the
            // switch is not closed, it also stops unless the message was clicked and the app's SDK
            // is old. Example: nonzero code, Android 11, switch not closed, clicked, old SDK: the
            // code is reported, then the notice still goes out by the legacy route.
            if (errorCode != 0) {
                reportParseFailure(errorCode, packageName, message.getNotifyId(), message.getUserId());

                logger.logInfo("BaseFakeNotifySendClientTask", " \u5f00\u5173\u72b6\u6001mIsInterceptFakeMsgSwitchClosed= "
                        + isInterceptSwitchClosed + " hasSDK =" + hasSdk + " Build.VERSION.SDK_INT= " + Build.VERSION.SDK_INT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && DependencyManager.getInstance().getServerConfig().isInterceptErrorDeeplinkMsg()) {
                    logger.logInfo("BaseFakeNotifySendClientTask", " android S\u7684\u8bbe\u5907 \u627e\u4e0d\u5230\u843d\u5730\u9875\u901a\u77e5\u76f4\u63a5\u62e6\u622a\u3001\u901a\u77e5\u4e0d\u5c55\u793a code=   " + errorCode + " notifyId =" + message.getNotifyId());
                    reportJumpParamError(errorCode, message.getNotifyId());
                    return;
                }

                if (!isInterceptSwitchClosed) {
                    boolean isClicked = message.getClient().isClicked();
                    if (isClicked && !CollectionUtils.isNewSdkVersion(context, packageName)) {
                        logger.logDebug("BaseFakeNotifySendClientTask", " \u5916\u90e8\u5e94\u7528\u901a\u77e5\u63a5\u5165\u5c0f\u4e8e480\u7684SDK\uff0c\u540e\u53f0\u914d\u7f6e\u62e6\u622a\u4e5f\u9700\u8981\u7ee7\u7eed\u5206\u53d1    notifyId =" + message.getNotifyId());
                    } else {
                        reportJumpParamError(errorCode, message.getNotifyId());
                        return;
                    }
                }
            }
            // Reached with a zero code or when the checks above let an error through. The code is
            // passed on so that a null Intent later is reported with it.
            sendByLegacyRoute(errorCode);
        }
    }

    /**
     * put extras to intent
     *
     * @param intent intent
     * @param extras extras
     * @return intent
     */
    protected Intent putExtras(Intent intent, Map<String, String> extras) {
        // Copies each entry with a non-null key as a string extra, including null values, and
        // returns the same Intent it changed. A null map adds nothing.
        if (extras != null && extras.entrySet() != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        }
        return intent;
    }

    /**
     * For an external client, the launch Intent of the client's tag is returned and findCode is
     * ignored. Otherwise the skip content is parsed for that package. The Intent is returned when
     * findCode is 0, or when the switch is closed and the Android S interception rule is not in
     * force; otherwise the result is null. Example: findCode nonzero, switch closed, Android 12
     * with the flag on gives null. Any exception also gives null.
     */
    protected Intent parseDeeplinkSkipContent(String skipContent, MessageStore.StoredMessage client, NotificationSettings settings, int findCode) {
        Intent skipIntent;
        try {
            boolean isSpecial = client.isSpecial();
            boolean isUseMainActivityShowMsg = client.isExternal();
            logger.logInfo("BaseFakeNotifySendClientTask", "parsingDeeplinkSkipContent  isUseMainActivityShowMsg " + isUseMainActivityShowMsg + "; findCode = " + findCode);
            if (isUseMainActivityShowMsg) {
                skipIntent = getLaunchIntent(settings.getExtras(), client.getTag(), isSpecial);
                return skipIntent;
            } else {
                String pkg = client.getTag();
                skipIntent = parseIntentUri(skipContent, pkg, settings, isSpecial);
                if ((isInterceptSwitchClosed && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && DependencyManager.getInstance().getServerConfig().isInterceptErrorDeeplinkMsg()))
                        || findCode == 0) {
                    return skipIntent;
                }
                logger.logInfo("BaseFakeNotifySendClientTask", "parsingDeeplinkSkipContent  local pkgName is " + pkg + "; findCode = " + findCode);
                return null;
            }
        } catch (Exception e) {
            logger.logError("BaseFakeNotifySendClientTask", "sendFakeNoticeToClient open activity error : " + skipContent + e.getMessage());
            return null;
        }
    }

    protected Intent parseIntentUri(String skipContent, String pkg, NotificationSettings settings, boolean isSpecial) {
        Intent skipIntent;

        try {
            // Parsing with URI_INTENT_SCHEME keeps any selector from the URI. Clearing it and
            // setting pkg limits resolution to that package. The flags are then replaced and the
            // settings' extras are added. A parse error, or null settings, ends in a logged null.
            skipIntent = Intent.parseUri(skipContent, Intent.URI_INTENT_SCHEME);
            skipIntent.setSelector(null);
            skipIntent.setPackage(pkg);
            skipIntent.setFlags(DependencyManager.getInstance().getChannelManager().getPendingIntentFlags(isSpecial));
            putExtras(skipIntent, settings.getExtras());
            return skipIntent;
        } catch (Exception e) {
            logger.logError("BaseFakeNotifySendClientTask", "sendFakeNoticeToClient open activity error : " + skipContent + e.getMessage());
            return null;
        }
    }

    /**
     * report
     *
     * @param code      error code
     * @param pkg       packageName
     * @param notifyId  notifyId
     * @param sysUserId sysUserId
     */
    protected void reportParseFailure(int code, String pkg, long notifyId, int sysUserId) {
        // Does nothing when eventReporter is null. Any exception, including one from a null
        // skipContent, is printed and swallowed so that reporting cannot interrupt sendFakeNotice.
        try {
            if (eventReporter != null) {
                Map<String, String> params = new HashMap<>();
                params.put("error_code", String.valueOf(code));
                params.put("nt", NetUtils.getNetworkTypeName(context));
                // phone_time is wall-clock milliseconds, message_id carries the notifyId, and
                // app_id is added only when the channel manager returns a non-empty value for pkg.
                params.put("phone_time", String.valueOf(System.currentTimeMillis()));
                params.put("client_id", DependencyManager.getInstance().getSessionManager().getClientId());
                params.put("clientsdk_ver", String.valueOf(CollectionUtils.getClientSdkVersion(context, pkg)));
                params.put("core_ver", String.valueOf(6800L));
                params.put("skip_type", String.valueOf(skipContent.getSkipType()));
                params.put("message_id", String.valueOf(notifyId));
                params.put("package_name", pkg);
                params.put("sysUserId", String.valueOf(sysUserId));
                String appId = DependencyManager.getInstance().getChannelManager().getAppId(pkg);
                if (!TextUtils.isEmpty(appId)) {
                    params.put("app_id", appId);
                }
                logger.logInfo("BaseFakeNotifySendClientTask", "\u4e0a\u62a5skipcontent\u89e3\u6790\u5931\u8d25\u57cb\u70b9\u6570\u636e=\uff1a" + params);
                logger.logDebug("BaseFakeNotifySendClientTask", "\u4e0a\u62a5skipcontent\u89e3\u6790\u5931\u8d25\u57cb\u70b9\u6570\u636e=\uff1a" + params + "" + " + eventid=00072|050");
                OfflineMessage message = new OfflineMessage("00072|050", params, false);
                eventReporter.report(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
