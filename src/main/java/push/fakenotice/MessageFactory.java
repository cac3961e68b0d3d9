/*
 * Turns an OnNotifyArrivedCommand into an IPushInterface.Message for the push engine.
 * createNotifyMsg builds the lighter request used for the engine's control check, taking title and
 * content from the notification settings. createFakeNotifyMsg builds the full displayable message
 * from the command's StoredMessage, adding icons, a content PendingIntent, badge, group and
 * picture fields. When the server gives no positive notify id, a local one comes from a static
 * seed that is written back to prefs on each step. The icon helpers try resources from the package
 * named by the stored message's tag before falling back to that package's app icon.
 */
package push.fakenotice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.vivo.push.IPushInterface.Message;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo;
import com.vivo.push.core.proto.MqttPublishPayload.NotificationInfo;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.pushcommon.model.NotificationSettings;
import com.vivo.pushcommon.model.RemoteNotificationContent;

import app.push.command.OnNotifyArrivedCommand;
import app.push.DependencyManager;
import app.push2.PushReportClient;
import app.util2.CollectionUtils;
import util.DefaultPlatformChannel;
import app.util2.DeviceFlags;
import app.util2.Logger2;
import app.util2.NetUtils;
import app.util2.NumberParser;
import app.util2.PlatformChannel;

import java.util.List;

public class MessageFactory {
    /**
     * Loaded once when the class initialises, so local ids resume from the last value persisted by
     * nextNotifyId rather than restarting.
     */
    private static int notifyIdSeed = DependencyManager.getInstance().getPrefs().getLastLocalNotifyId();

    /**
     * Returns null when the command or its client is missing, or when notification info or message
     * info is null. The message-info check comes after most fields are set, so that partially
     * built message is dropped. The intent passed in gets an intent_userId extra before it is
     * wrapped.
     */
    public static Message createFakeNotifyMsg(Context context, String packageName, OnNotifyArrivedCommand onNotifyArrivedCommand, Intent intent, boolean clickReport) {
        if (onNotifyArrivedCommand == null || onNotifyArrivedCommand.getClient() == null) {
            DependencyManager.getInstance().getConfigHolder().logError("MessageFactory", "createFakeNotifyMsg error, command == null || command.getStoredMessage() == null");
            return null;
        }
        StoredMessage storedMessage = onNotifyArrivedCommand.getClient();
        Message message = new Message();
        message.setMessageId(onNotifyArrivedCommand.getNotifyId());
        NotificationInfo notificationInfo = onNotifyArrivedCommand.getNotificationInfo();
        if (notificationInfo == null) {
            DependencyManager.getInstance().getConfigHolder().logError("MessageFactory", "createFakeNotifyMsg error, notificationInfo is null");
            Logger2.error("MessageFactory", "createFakeNotifyMsg error, notificationInfo is null");
            return null;
        }
        message.setMessageBizType(notificationInfo.getMessageBizType());
        message.setAppPriority(notificationInfo.getAppPriority());
        message.setInnerPriority(notificationInfo.getInnerPriority());
        message.setTopTime(notificationInfo.getTopTime());
        message.setArdTitle(notificationInfo.getArdTitle());
        message.setArdContent(notificationInfo.getArdContent());
        // A positive server id is kept; zero or negative falls back to a locally generated id, and
        // a generated id is never positive.
        if (notificationInfo.getNotifyId() > 0) {
            message.setNotifyId(notificationInfo.getNotifyId());
        } else {
            message.setNotifyId(nextNotifyId());
        }
        message.setPackageName(packageName);
        NotificationSettings settings = onNotifyArrivedCommand.getNotificationSettings();
        message.setNoticeTitile(storedMessage.getTitle());
        message.setNoticeContent(storedMessage.getContent());
        message.setIsShowTime(settings.isShowTime());
        message.setIconImageUrl(settings.getIconImageUrl());
        // isQuiet selects the chat layout: the icon bitmap becomes the avatar and the chat-style
        // flag is set from the same value, which is true here. Otherwise the bitmap is used as the
        // plain icon image.
        if (storedMessage.isQuiet()) {
            message.setAvatarBitmap(storedMessage.getIconBitmap());
            message.setAvatarUrl(storedMessage.getAvatarUrl());
            message.setIsChatStyle(storedMessage.isQuiet());
            message.setIsGroupChat(storedMessage.isChatStyleExtended());
            message.setPersonName(storedMessage.getPersonName());
        } else {
            message.setIconImageBitmap(storedMessage.getIconBitmap());
        }
        message.setSendTime(storedMessage.getSendTime());
        MessageInfo messageInfo = onNotifyArrivedCommand.getMessageInfo();
        if (messageInfo == null) {
            DependencyManager.getInstance().getConfigHolder().logError("MessageFactory", "createFakeNotifyMsg error, msgInfo is null");
            Logger2.error("MessageFactory", "message info is empty, not should happen");
            return null;
        }
        message.setChannelType(messageInfo.getMessageChannel());
        message.setNotifyType(messageInfo.getMessageType().getNumber());
        Logger2.debug("MessageFactory", message.toString());
        message.setUserId(storedMessage.getUserId());
        message.setDisplayStyle(notificationInfo.getDisplayStyle());
        // With getSoundEnabled false, cover and pure-picture URLs are set only when the network
        // type code is not mobile; with it true they are always set.
        if (!settings.getSoundEnabled()) {
            Logger2.debug("MessageFactory", "not show picture in mobile net.");
            Logger2.trace(context, "移动网络下不展示大图");
            if (NetUtils.getNetworkTypeCode(context) != NetUtils.TYPE_MOBILE) {
                Logger2.debug("MessageFactory", "current isn't mobile net.");
                Logger2.trace(context, "当前为非移动网络");
                message.setCoverImageUrl(settings.getCoverImageUrl());
                message.setPurePicUrl(settings.getPurePicUrl());
            } else {
                Logger2.debug("MessageFactory", "current is mobile net.");
                Logger2.trace(context, "当前为移动网络");
            }
        } else {
            message.setCoverImageUrl(settings.getCoverImageUrl());
            message.setPurePicUrl(settings.getPurePicUrl());
        }
        message.setNoticeType(settings.getNoticeType());
        message.setNoticeStyle(settings.getFlagType());
        message.setMessageType(settings.getImportance());
        intent.putExtra("intent_userId", storedMessage.getUserId());
        // With clickReport, the intent opens as an activity through getContentPendingIntent and
        // the click-report flag is 1. Without it, the intent is wrapped as a service whose request
        // code is notify id plus user id, so id 105 for user 10 gives 115.
        if (clickReport) {
            message.setClickReport(1);
            message.setContentIntent(getContentPendingIntent(context, storedMessage.getSkipType(), storedMessage.getUserId(), (int) onNotifyArrivedCommand.getNotifyId(), intent));
        } else {
            message.setContentIntent(PendingIntent.getService(context, ((int) onNotifyArrivedCommand.getNotifyId()) + onNotifyArrivedCommand.getUserId(), intent, 201326592));
        }
        message.setAppFakeMsg(storedMessage.isBlocked());
        message.setSmallIcon(getSmallIconRes(storedMessage, context));
        message.setNotifyIcon(getNotifyIconRes(storedMessage, context));
        // The title is shown for every compatible type except 1.
        message.setShowTitle(messageInfo.getCompatibleType() != 1);
        message.setHasSubtitle(storedMessage.hasSubtitle());
        message.setSubtitle(storedMessage.getSubtitle());
        // Activation is only looked up when a package name was passed, though the lookup uses the
        // stored message's app package.
        if (packageName != null) {
            message.setAppActivated(PushReportClient.getInstance().isAppActivated(storedMessage.getAppPackage()));
        }
        message.setButtons(storedMessage.getButtons());
        message.setHasCustomChannel(storedMessage.hasCustomChannel());
        message.setCustomChannelType(storedMessage.getVersion());
        message.setNeedCheckBitmapMd5(storedMessage.isDownload());
        // Clear times are copied only when positive, so zero or negative leaves the Message's own
        // value in place.
        if (storedMessage.getClearTime() > 0) {
            message.setClearTime(storedMessage.getClearTime());
        }
        if (storedMessage.getNoClearTime() > 0) {
            message.setNoClearTime(storedMessage.getNoClearTime());
        }
        // A failure reading the live-notification info is logged, and the message is still
        // returned without that field.
        if (storedMessage.isExpirable()) {
            try {
                message.setLiveNotification(storedMessage.getStyleInfo().getNotificationInfo());
            } catch (Exception e) {
                Logger2.errorWithException("MessageFactory", "parse LiveNotification error", e);
            }
        }
        setBadgeInfo(context, message, storedMessage);
        message.setGroupId(storedMessage.getGroupId());
        message.setIsGroupPresentation(storedMessage.isGroupPresentation());
        // This runs after the settings-based cover URL was set, so for cached messages the stored
        // cover URL replaces it.
        if (storedMessage.isCached()) {
            Logger2.debug("MessageFactory", "isMidPictureMsg");
            message.setMidPictureUrl(storedMessage.getChannelId());
            message.setCoverImageUrl(storedMessage.getCoverUrl());
        }
        if (storedMessage.isShowBadge()) {
            Logger2.debug("MessageFactory", "isCatalogMsg");
            message.setCatalogContents(storedMessage.getMedias());
        }
        if (!TextUtils.isEmpty(storedMessage.getSummary())) {
            Logger2.debug("MessageFactory", "replaceIconUrl:" + storedMessage.getSummary());
            message.setReplaceIconUrl(storedMessage.getSummary());
        }
        return message;
    }

    /**
     * Performs no null checks on notification info, message info or settings;
     * FakeNotifySendTask2.send checks the first two before calling. Group id and presentation are
     * copied only when the command has a client.
     */
    public static Message createNotifyMsg(Context context, OnNotifyArrivedCommand onNotifyArrivedCommand) {
        Message message = new Message();
        message.setMessageId(onNotifyArrivedCommand.getNotifyId());
        NotificationInfo notificationInfo = onNotifyArrivedCommand.getNotificationInfo();
        message.setMessageBizType(notificationInfo.getMessageBizType());
        message.setAppPriority(notificationInfo.getAppPriority());
        message.setInnerPriority(notificationInfo.getInnerPriority());
        message.setTopTime(notificationInfo.getTopTime());
        message.setPackageName(onNotifyArrivedCommand.getMessageInfo().getPackageName());
        NotificationSettings settings = onNotifyArrivedCommand.getNotificationSettings();
        message.setNoticeTitile(settings.getNoticeTitle());
        message.setNoticeContent(settings.getNoticeContent());
        message.setIsShowTime(settings.isShowTime());
        message.setIconImageUrl(settings.getIconImageUrl());
        if (!settings.getSoundEnabled()) {
            Logger2.debug("MessageFactory", "not show picture in mobile net.");
            Logger2.trace(context, "移动网络下不展示大图");
            if (NetUtils.getNetworkTypeCode(context) != NetUtils.TYPE_MOBILE) {
                Logger2.debug("MessageFactory", "current isn't mobile net.");
                Logger2.trace(context, "当前为非移动网络");
                message.setCoverImageUrl(settings.getCoverImageUrl());
                message.setPurePicUrl(settings.getPurePicUrl());
            } else {
                Logger2.debug("MessageFactory", "current is mobile net.");
                Logger2.trace(context, "当前为移动网络");
            }
        } else {
            message.setCoverImageUrl(settings.getCoverImageUrl());
            message.setPurePicUrl(settings.getPurePicUrl());
        }
        message.setNoticeType(settings.getNoticeType());
        message.setNoticeStyle(settings.getFlagType());
        message.setMessageType(settings.getImportance());
        message.setUserId(onNotifyArrivedCommand.getUserId());
        Logger2.trace(context, "向push引擎发送通知管控请求，消息id: " + onNotifyArrivedCommand.getNotifyId());
        // Top time is divided by 1000 for the log, so 5000 prints as 5s. Zero or less skips only
        // the log, since the value was already copied.
        if (notificationInfo.getTopTime() > 0) {
            Logger2.debug("MessageFactory", "message id: " + onNotifyArrivedCommand.getNotifyId() + " will keep at top for " + (notificationInfo.getTopTime() / 1000) + "s");
            Logger2.trace(context, "消息id: " + onNotifyArrivedCommand.getNotifyId() + ", 将置顶" + (notificationInfo.getTopTime() / 1000) + "s");
        }
        if (onNotifyArrivedCommand.getClient() != null) {
            message.setGroupId(onNotifyArrivedCommand.getClient().getGroupId());
            message.setIsGroupPresentation(onNotifyArrivedCommand.getClient().isGroupPresentation());
        }
        return message;
    }

    // Generated notify ids cycle through a negative range and are persisted after each step.
    private static synchronized int nextNotifyId() {
        // Increment, wrap and save run under the class lock, so two callers cannot receive the
        // same id.
        notifyIdSeed++;
        // Returned ids range from -30000000 to -2000. From -2001 the step gives -2000, which is
        // kept, while from -2000 it gives -1999 and wraps to -30000000.
        if (notifyIdSeed > -2000) {
            notifyIdSeed = -30000000;
        }
        DependencyManager.getInstance().getPrefs().setLastLocalNotifyId(notifyIdSeed);
        return notifyIdSeed;
    }

    /**
     * Returns 0 for a null context, an empty package name, or when no package info exists for that
     * user.
     */
    private static int getPackageIconRes(String packageName, Context context, int userId) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return 0;
        }
        PackageInfo packageInfo = DependencyManager.getInstance().getCoreSettings().getPackageInfoForUser(packageName, userId);
        return packageInfo != null ? packageInfo.applicationInfo.icon : 0;
    }

    /**
     * Any failure creating the package context is logged and turns into a null result, which the
     * icon helpers treat as no resource.
     */
    private static PlatformChannel loadPackageResources(String packageName, Context context) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        Context packageContext = null;
        try {
            packageContext = context.createPackageContext(packageName, 2);
        } catch (Exception e) {
            Logger2.logException("MessageFactory", e);
        }
        if (packageContext != null) {
            PlatformChannel channel = new DefaultPlatformChannel();
            channel.init(packageContext);
            return channel;
        }
        return null;
    }

    /**
     * Where summary icons are supported, a package listed in the server config or opted out
     * through its metadata gets 0 before any lookup. Otherwise a played message takes
     * getChannelType from the tag package's resources. If that is not positive, a blocked message
     * falls back to the tag package's app icon for its user, and anything else gets 0.
     */
    private static int getNotifyIconRes(StoredMessage storedMessage, Context context) {
        int iconRes = 0;
        if (storedMessage == null) {
            return 0;
        }
        if (DeviceFlags.isSummaryIconSupported()) {
            List<String> notSetSummaryIconPkgList = ServerConfigManagerImpl.getInstance(context).getNotSetSummaryIconPkgList();
            Logger2.debugValue("MessageFactory", "not need set notify icon list config:", notSetSummaryIconPkgList);
            if ((!CollectionUtils.isEmpty(notSetSummaryIconPkgList) && notSetSummaryIconPkgList.contains(storedMessage.getAppPackage())) || isNotSetSummaryIcon(context, storedMessage.getAppPackage())) {
                return 0;
            }
        }
        if (context != null && storedMessage.isPlayed()) {
            PlatformChannel loadPackageResources = loadPackageResources(storedMessage.getTag(), context);
            if (loadPackageResources != null) {
                iconRes = loadPackageResources.getChannelType();
            }
        }
        if (iconRes > 0) {
            return iconRes;
        }
        if (storedMessage.isBlocked()) {
            return getPackageIconRes(storedMessage.getTag(), context, storedMessage.getUserId());
        }
        return 0;
    }

    /**
     * Both branches pass the same request code, intent and flags to the push callback; only the
     * user argument differs.
     */
    public static PendingIntent getContentPendingIntent(Context context, int skipType, int userId, int requestCode, Intent intent) {
        // Skip type 2 for user 999 is started as user 0.
        if (skipType == 2 && userId == 999) {
            return DependencyManager.getInstance().getPushCallback().getActivityAsUser(context, requestCode, intent, 201326592, null, 0);
        }
        return DependencyManager.getInstance().getPushCallback().getActivityAsUser(context, requestCode, intent, 201326592, null, userId);
    }

    /**
     * Mirrors getNotifyIconRes without the summary-icon opt-out. Played messages take getChannelId
     * from the tag package's resources, and only blocked ones fall back to the app icon.
     */
    private static int getSmallIconRes(StoredMessage storedMessage, Context context) {
        int iconRes = 0;
        if (storedMessage == null) {
            return 0;
        }
        if (context != null && storedMessage.isPlayed()) {
            PlatformChannel loadPackageResources = loadPackageResources(storedMessage.getTag(), context);
            if (loadPackageResources != null) {
                iconRes = loadPackageResources.getChannelId();
            }
        }
        if (iconRes > 0) {
            return iconRes;
        }
        if (storedMessage.isBlocked()) {
            return getPackageIconRes(storedMessage.getTag(), context, storedMessage.getUserId());
        }
        return 0;
    }

    /**
     * Returns true only when the metadata value exists and parses to false; a missing value, or
     * one parsing to true, lets the summary icon be set. For example, a value of false makes
     * getNotifyIconRes return 0.
     */
    private static boolean isNotSetSummaryIcon(Context context, String packageName) {
        boolean result = true;
        Object value = CollectionUtils.getMetaData(context, packageName, "above.os6.vpush.fake.notify.set.vivo.summary.icon.res");
        Logger2.debugValue("MessageFactory", "isAppNotSetSummeryIcon:", value);
        if (value == null || NumberParser.parseBoolean(value.toString(), true)) {
            result = false;
        }
        return result;
    }

    /**
     * Picks the badge in priority order. An inner collapsible message whose cached count for its
     * app and user reaches the server limit gets type 0. Next comes a text-only message's
     * client-supplied badge type and number, then the badge in its message info, and otherwise a
     * type from the display style. With a limit of 50, a count of 50 suppresses the badge, while
     * 49 goes on to the later checks.
     */
    private static void setBadgeInfo(Context context, Message message, StoredMessage storedMessage) {
        boolean overLimit = true;
        if (storedMessage.isInnerGoFakeMsg() && storedMessage.isCollapsible()) {
            int count = MqttPushConnection.getInstance(context).getMessageCache().getCount(storedMessage.getAppId(), storedMessage.getUserId());
            int longSaveInnerMsgMaxNum = ServerConfigManagerImpl.getInstance(context).getLongSaveInnerMsgMaxNum();
            StringBuilder builder = new StringBuilder().append("inner fake notify, not update badge ?");
            if (count <= longSaveInnerMsgMaxNum) {
                overLimit = false;
            }
            Logger2.debug("MessageFactory", builder.append(overLimit).toString());
            if (count >= longSaveInnerMsgMaxNum) {
                message.setBadgeType(0);
                return;
            }
        }
        RemoteNotificationContent notificationSettings = storedMessage.getNotificationSettings();
        if (storedMessage.isTextOnly() && notificationSettings != null && notificationSettings.hasBadgeOperateType()) {
            Logger2.debug("MessageFactory", "extension msg, client has modify badge");
            message.setBadgeType(notificationSettings.getBadgeOperateType());
            message.setBadgeNum(notificationSettings.getBadgeValue());
            return;
        }
        MessageInfo messageInfo = storedMessage.getMessageInfo();
        // Without badge info, type 1 is used when hasDisplayStyle8Or200 is true, else 0, and no
        // badge number is set.
        if (messageInfo == null || !messageInfo.hasBadge()) {
            message.setBadgeType(storedMessage.hasDisplayStyle8Or200() ? 1 : 0);
        } else {
            message.setBadgeType(messageInfo.getBadge().getType());
            message.setBadgeNum(messageInfo.getBadge().getCount());
        }
    }
}
