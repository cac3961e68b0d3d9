/*
 * Decides whether a stored push message may be delivered and hands it to a handler.
 * dispatchMessage reports data flow and applies a boot-page gate that lets only the find-phone
 * package through. It then picks a MessageChecker from DispatchManager, holds messages back before
 * the first unlock, and lets the checker dispatch; the outcome is gathered in a DispatchCallback
 * whose code is returned. dispatchArrivedMessages clears the notification controller and replays
 * stored messages whose arrival time is far enough from now. checkMessageTarget is a separate gate
 * that returns 0 when a message fits this device, or the code of the first check that failed.
 */
package com.vivo.push.docking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.TargetType;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import app.account.SystemAccountManager;
import app.action.AppActionAdaptor;
import app.action.AppSubscribeChecker;
import app.push.DependencyManager;
import dispatch.DispatchCallback;
import dispatch.DispatchManager;
import dispatch.InnerCommandDispatcher;
import dispatch.MessageChecker;
import dispatch.TransparentDispatcher;
import app.subscribe3.FbeAdapter;
import app.crypto.AppUtils;
import app.crypto.FlowDataManager;
import app.logging.LogStorageManager;
import app.model.SubscribeItem;
import push.notify.OpenControlNotifyController;
import app.platform.MessageUtil;
import app.request.VirtualSimNetManager;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.PackageSelector;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 消息分派
 */
public class MqttMsgDispatcher {

    /**
     * Returns -1 for a null message, 6000 when the boot-page gate rejects the package, and -3 when
     * the message is held before first unlock. Otherwise it returns the callback's code: 1024 with
     * no checker, 2197 when isSoundEnabled is false, 2332 on an exception, or whatever the checker
     * reports.
     */
    public static int dispatchMessage(Context context, StoredMessage msg) {
        // Holds an override code; only a nonzero value here replaces the callback's result at the
        // end.
        int retCode[] = {0};
        if (msg == null) {
            Logger2.error("MqttMsgCallback", "handle msg is null", new Throwable());
            return -1;
        }

        // Created before the try so that the catch block can still record 2332 through the same
        // callback.
        DispatchCallback resultCallback = new DispatchCallback(msg);
        try {
            Logger2.record(context, "isDirectionalPush : " + msg.isNeedAlert());
            // Flow is charged to the package that pickSupportedPackage resolves for this user,
            // using the data length from the push params; it is skipped when the message info is
            // missing or flow reporting is disabled.
            if (msg.getMessageInfo() != null && !msg.getPushParams().isFlowReportDisabled()) {
                FlowDataManager.getInstance().reportFlow(
                        AppUtils.pickSupportedPackage(msg.getMessageInfo().getPackageName(), msg.getUserId()),
                        msg.getUserId(), msg.getPushParams().getDataLength(), context);
            }
            // The gate applies only when all three conditions hold; if any is false, every package
            // continues to dispatch.
            if (DependencyManager.getInstance().getServerConfig().isSupportsFindphoneToReceivePushInBootpage()
                    && PushInterfaceManager.getInstance().isBootpageUserAuthorizationSwitchOn()
                    && msg.getMessageInfo() != null) {
                if (!DependencyManager.getInstance().getCoreSettings().isFindPhoneApp(msg.getMessageInfo().getPackageName())) {
                    Logger2.info("MqttMsgCallback", "handlePushMsg The current state can only distribute findphone msg pkg= "
                            + msg.getMessageInfo().getPackageName() + " msgid= " + msg.getMessageId());
                    // The node result is logged with the same code that is returned to the caller.
                    LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(msg.getMessageRecord(), 6000, "DispatchNode", false);
                    return 6000;
                }
            }

            // The checker may be null; that case reaches the 1024 result below unless the message
            // is held first.
            MessageChecker checker = DispatchManager.getInstance().selectNode(msg);

            // 开机首次解锁拦截消息
            if (isBlockedBeforeUnlock(context, msg, checker)) {
                // The log records 5034, but the caller gets -3. The create time is set to 1 before
                // returning.
                LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(msg.getMessageRecord(), 5034, "DispatchNode", false);
                msg.setCreateTime(1L);
                return -3;
            }

            // Only messages with sound enabled reach a checker; all others finish with 2197 and
            // are not dispatched.
            if (msg.isSoundEnabled()) {
                if (checker != null) {
                    checker.dispatch(msg, resultCallback);
                } else {
                    resultCallback.onResult(1024);
                }
            } else {
                resultCallback.onResult(2197);
            }
        } catch (Exception e) {
            Logger2.error("MqttMsgCallback", "handlePushMsg error:", e);
            resultCallback.onResult(2332);
        }

        return retCode[0] == 0 ? resultCallback.getResultCode() : retCode[0];
    }

    /**
     * clearAll runs first, even when the store has no messages for this clientId.
     */
    public static void dispatchArrivedMessages(Context context, String clientId, MessageStore msgStore) {
        OpenControlNotifyController controller = OpenControlNotifyController.getInstance(context);
        controller.clearAll();
        // 获取仓库中所有已经到达的消息
        Iterator<StoredMessage> it = msgStore.getIterator(clientId);
        if (it != null) {
            // 处理过期消息
            dispatchOverdueMessages(context, it);
        } else {
            Logger2.info("MqttMsgCallback", "getAllArrivedMessages is null");
        }
    }

    // 设定规则对收到的过期消息进行处理
    private static void dispatchOverdueMessages(Context context, Iterator<StoredMessage> it) {
        StoredMessage msg = null;
        // 第一步、判断到达时间
        int notDispatchTime = DependencyManager.getInstance().getServerConfig().getNotDispatchMessageTime() * 1000;
        while (it.hasNext()) {
            msg = it.next();
            if (msg == null) {
                Logger2.warn("MqttMsgCallback", "handlePushMsg is null");
                continue;
            }
            long currentTime = System.currentTimeMillis();
            long timeStamp = msg.getTimeStamp();
            Logger2.infoParts("MqttMsgCallback", "currentTime=", currentTime, " arriveTime=", timeStamp, " notDispatchTime=", notDispatchTime);
            // With a limit of 60000 ms, a message that arrived 90000 ms ago is dispatched and one
            // that arrived 30000 ms ago is skipped. Because of abs, a timestamp 90000 ms in the
            // future is also dispatched.
            if (Math.abs(currentTime - timeStamp) >= notDispatchTime) {
                // 第二步、处理过期消息
                dispatchMessage(context, msg);
            } else {
                Logger2.record(context, "not handlePushMsg " + msg.getMessageId());
                Logger2.warn("MqttMsgCallback", "handlePushMsg msg is too new " + msg.getMessageId());
            }
        }
    }

    /**
     * 检查自定义通知和控制通知的订阅状态
     */
    private static int interceptCustomNotification2(Context context, int userId, MessageType msgType,
                                                    String pkgName, MessageInfo msgInfo) {
        // Only the two notification types are checked. When the app is subscribed and supports
        // custom notifications, control falls through to default and returns 0, as every other
        // type does.
        switch (msgType) {
            case CUSTOMNOTIFICATION:
            case CONTROLNOTIFICATION:
                if (!TextUtils.isEmpty(pkgName)) {
                    if (!AppSubscribeChecker.getInstance().isSubscribed(pkgName, userId)) {
                        // The pass-check flag lets an unsubscribed app through. Without it, the
                        // server switch decides between 2107 (switch on) and 0 (switch off).
                        if (msgInfo == null || !msgInfo.getPassCheckSub()) {
                            boolean switchStr = DependencyManager.getInstance().getServerConfig().needCheckFakeNoticeSubscribed();
                            int ret = switchStr ? 2107 : 0;
                            Logger2.infoParts("MqttMsgCallback", "interceptCustomNotification return ret = ", ret, ", switchStr = ", switchStr);
                            return ret;
                        }
                        Logger2.info("MqttMsgCallback", "getPassCheckSub is true");
                        return 0;
                    } else if (!PackageSelector.isCustomNotificationSupported(context, pkgName)) {
                        // 自定义通知下发 当订阅时选择器不支持，需要取消订阅
                        AppActionAdaptor.getInstance().unsubscribeApp("Push.PackageReplace", pkgName, userId, true);
                        // 直接返回
                        return 2116;
                    }
                } else {
                    Logger2.info("MqttMsgCallback", "pb pkg name is null");
                    return 2108;
                }
            default:
                return 0;
        }
    }

    /**
     * 是否需要拦截普通消息，开机首次解锁不处理和不显示
     *
     * @return true需要拦截
     */
    private static boolean isBlockedBeforeUnlock(Context context, StoredMessage msg, MessageChecker checker) {
        // 内部指令消息允许分发
        if (checker instanceof InnerCommandDispatcher) {
            // Inner command messages are never held, whatever the unlock state.
            return false;
        }
        // 透传消息
        if (checker instanceof TransparentDispatcher) {
            // A transparent message is held only when this switch is on, the FbeAdapter is not
            // available, message info exists, and the target app is not direct-boot aware.
            if (!DependencyManager.getInstance().getServerConfig().isOpenFirstLockingOnlyDispatchFbeAppTransparent()) {
                return false;
            }
            if (!FbeAdapter.getInstance().isAvailable()) {
                if (msg.getMessageInfo() != null) {
                    // 支持直接启动(FBE)的应用，不需要拦截
                    if (!isDirectBootApp(msg.getAppPackage(), msg.getUserId())) {
                        // 首次解锁前不处理和不显示透传消息
                        Logger2.info("MqttMsgCallback", "not handle and show message before first unlock");
                        Logger2.record(context, "not handle and show message before first unlock");
                        return true;
                    }
                }
            }
        } else {
            // Every other checker, including a null one, holds the message when
            // FbeAdapter.shouldDispatch returns true for its package.
            if (msg.getMessageInfo() != null && FbeAdapter.getInstance().shouldDispatch(msg.getMessageInfo().getPackageName())) {
                // 首次解锁前不处理和不显示消息
                Logger2.info("MqttMsgCallback", "not handle and show message before first unlock");
                Logger2.record(context, "not handle and show message before first unlock");
                return true;
            }
        }

        return false;
    }

    /**
     * 检查应用的FBE
     *
     * @return true是FBE应用
     */
    private static boolean isDirectBootApp(String pkgName, int userId) {
        // Starts false, so a lookup failure or a null ApplicationInfo counts as not direct-boot
        // aware, and the transparent message is held.
        boolean isFbeApp = false;
        try {
            ApplicationInfo applicationInfo = PushCoreController.getInstance().getContext().getPackageManager().getApplicationInfoAsUser(pkgName, 786432, userId);
            isFbeApp = applicationInfo != null ? applicationInfo.isDirectBootAware() : false;
            Logger2.infoParts("MqttMsgCallback", "isFbeApp: ", isFbeApp, " pkgName= ", pkgName, " userid= ", userId);
            return isFbeApp;
        } catch (Exception e) {
            Logger2.error("MqttMsgCallback", "isFbeApp", e);
        }

        return isFbeApp;
    }

    /**
     * 检测是否能够下发
     *
     * @return 为0代表可以下发，否则说明不能下发
     */
    @SuppressLint("WrongConstant")
    public static int checkMessageTarget(Context context, SubscribeItem cacheSubscribeItem, MessageInfo info) {
        // 判读如果info为空，默认1024
        if (info == null) {
            Logger2.infoParts("MqttMsgCallback", "msgInfo is ", info);
            // A null info is rejected with 1024 before any other check.
            return 1024;
        }

        /** 虚拟sim网关，如果是查找手机特殊通道指令，可以下发 */
        if (VirtualSimNetManager.getInstance().isVirtualSimActive()) {
            // While the virtual SIM is active, only the find-phone package passes; every other
            // package gets 2150.
            if (!"com.vivo.findphone".equals(info.getPackageName())) {
                Logger2.recordWarn(PushCoreController.getInstance().getContext(), "virtual sim net");
                return 2150;
            }
        }

        // The user id is taken from the cached item's type, or is 0 when there is no cached item.
        int userId = 0;
        SubscribeItem item = cacheSubscribeItem;
        if (item != null) {
            userId = item.getType();
        }
        // 判断是否满足下发条件
        TargetType targetType = info.getTargetType();
        // A build number mismatch gives 2110. An empty local build number skips the check and
        // passes.
        if (targetType.equals(TargetType.SYSTEMVERSION)) {
            String buildNumber = DeviceInfo.getBuildNumber();
            if (!TextUtils.isEmpty(buildNumber) && !buildNumber.equals(info.getTargetContent())) {
                Logger2.infoParts("MqttMsgCallback", "buildderNumber is ", buildNumber, " and target is ", info.getTargetContent());
                return 2110;
            }
        } else if (targetType.equals(TargetType.OPENID)) {
            String curAccountTag = SystemAccountManager.getInstance().getUniqueTag();
            String targetContent = info.getTargetContent();
            // TextUtils.equals is null-safe, so a null account tag matches a null target content.
            if (!TextUtils.equals(curAccountTag, targetContent)) {
                Logger2.infoParts("MqttMsgCallback", "curAccountTag is ", curAccountTag, " and target is ", targetContent);
                return 2111;
            }
        }
        // 如果是HAP消息，则只检查引擎版本，否则走后续检查流程
        if (MessageUtil.isHybridAppType(info.getAppType())) {
            if (TextUtils.isEmpty(info.getSdkVersion())) {
                return 0;
            }
            String[] sdkVersion = info.getSdkVersion().split(",");
            List<String> sdkVersioList = Arrays.asList(sdkVersion);
            String reactNativeVersion = String.valueOf(CollectionUtils.getVersionCode(context, "com.vivo.hybrid"));
            if (sdkVersioList.contains(reactNativeVersion)) {
                return 0;
            }
            Logger2.infoParts("MqttMsgCallback", "react ", reactNativeVersion, " not in target sdk versions ", sdkVersioList);
            return 2112;
        }

        // 检测指定应用是否安装，并在获取应用信息成功的情况下判断其版本是否符合下发条件
        PackageInfo packageInfo = null;
        // When the resolved package name is empty, the install lookup is skipped and packageInfo
        // stays null; a named but missing package gives 2113.
        String pkgName = AppUtils.pickSupportedPackage(info.getPackageName(), userId);
        if (!TextUtils.isEmpty(pkgName)) {
            packageInfo = DependencyManager.getInstance().getCoreSettings().getPackageInfo(pkgName, userId);
            if (packageInfo == null) {
                Logger2.info("MqttMsgCallback", "get app info is null");
                return 2113;
            }
        }

        // The installed versionName must exactly match one comma-separated entry. If versions are
        // listed but no package info was loaded, the result is 2113.
        if (!TextUtils.isEmpty(info.getAppVersion())) {
            String[] appVersion = info.getAppVersion().split(",");
            List<String> appVersionList = Arrays.asList(appVersion);
            if (packageInfo != null) {
                if (!appVersionList.contains(packageInfo.versionName)) {
                    Logger2.info("MqttMsgCallback", "not in target app version");
                    return 2114;
                }
            } else {
                Logger2.info("MqttMsgCallback", "app info is null");
                return 2113;
            }
        }

        String[] sdkVersion = null;
        MessageType msgType = info.getMessageType();
        // Each break leads to interceptCustomNotification2. A return here ends the check with that
        // code.
        switch (msgType) {
            case NOTIFICATION:
            case PENETRATE:
                // 需要订阅的应用必须已订阅，除非消息允许跳过订阅检查
                if (!PackageSelector.isSubscribeRequired(context, pkgName) || (cacheSubscribeItem != null && cacheSubscribeItem.isSubscribed())) {
                    if (!TextUtils.isEmpty(info.getSdkVersion())) {
                        sdkVersion = info.getSdkVersion().split(",");
                        List<String> sdkVersionList = Arrays.asList(sdkVersion);
                        // 判断 订阅时上报的版本
                        if (cacheSubscribeItem != null && sdkVersionList.contains(cacheSubscribeItem.getSdkVersion())) {
                            break;
                        }
                        Logger2.info("MqttMsgCallback", "not in target sdk version");
                        return 2112;
                    }
                    break;
                } else {
                    Logger2.infoParts("MqttMsgCallback", "cacheSubscribeItem is ", cacheSubscribeItem);
                    // Without a subscription, a message flagged to pass the subscription check
                    // still goes through the same sdk version test; otherwise the result is 2107.
                    if (info.getPassCheckSub()) {
                        if (!TextUtils.isEmpty(info.getSdkVersion())) {
                            sdkVersion = info.getSdkVersion().split(",");
                            List<String> sdkVersionList = Arrays.asList(sdkVersion);
                            // 判断 订阅时上报的版本
                            if (cacheSubscribeItem != null && sdkVersionList.contains(cacheSubscribeItem.getSdkVersion())) {
                                break;
                            }
                            Logger2.info("MqttMsgCallback", "not in target sdk version");
                            return 2112;
                        }
                        break;
                    }
                    return 2107;
                }
            // Inner transparent messages are matched against this app's own version code, not the
            // target's.
            case INNERPENETRATE:
                if (!TextUtils.isEmpty(info.getSdkVersion())) {
                    sdkVersion = info.getSdkVersion().split(",");
                    List<String> sdkVersionList = Arrays.asList(sdkVersion);
                    String packageName = context.getPackageName();
                    String packageVersion = String.valueOf(CollectionUtils.getVersionCode(context, packageName));
                    if (!sdkVersionList.contains(packageVersion)) {
                        Logger2.infoParts("MqttMsgCallback", packageVersion, " not in target sdk versions ", sdkVersionList);
                        return 2112;
                    }
                }
                break;
            case CUSTOMNOTIFICATION:
                // Custom notifications are accepted only when running inside the expected service
                // package; otherwise the result is 2115.
                if (!"com.vivo.pushservice".equals(context.getPackageName())) {
                    Logger2.infoParts("MqttMsgCallback", context.getPackageName(), " is not pushservice app");
                    return 2115;
                }
                if (PackageSelector.isCustomNotificationSupported(context, pkgName)) {
                    // Subscription and version checks run only for apps that need a subscription;
                    // other supported apps pass directly.
                    if (PackageSelector.isSubscribeRequired(context, pkgName)) {
                        if (cacheSubscribeItem == null || !cacheSubscribeItem.isSubscribed()) {
                            Logger2.infoParts("MqttMsgCallback", "cacheSubscribeItem is ", cacheSubscribeItem);
                            return 2107;
                        }

                        if (!TextUtils.isEmpty(info.getSdkVersion())) {
                            sdkVersion = info.getSdkVersion().split(",");
                            List<String> sdkVersionList = Arrays.asList(sdkVersion);
                            String packageName = context.getPackageName();
                            String packageVersion = String.valueOf(CollectionUtils.getVersionCode(context, packageName));
                            if (!sdkVersionList.contains(packageVersion)) {
                                Logger2.infoParts("MqttMsgCallback", packageVersion, " not in target sdk versions ", sdkVersionList);
                                return 2112;
                            }
                        }
                    }
                } else {
                    Logger2.infoParts("MqttMsgCallback", pkgName, " is not support by custom notification ");
                    return 2116;
                }
                break;
            // These types need a package name (2108 if empty) and match the target app's own
            // version code against the list.
            case CONTROLNOTIFICATION:
            case ACTIVATE_APP:
                if (TextUtils.isEmpty(pkgName)) {
                    Logger2.info("MqttMsgCallback", "pb pkg name is null");
                    return 2108;
                }
                if (!TextUtils.isEmpty(info.getSdkVersion())) {
                    sdkVersion = info.getSdkVersion().split(",");
                    List<String> sdkVersionList = Arrays.asList(sdkVersion);
                    String packageVersion = String.valueOf(CollectionUtils.getVersionCode(context, pkgName));
                    if (!sdkVersionList.contains(packageVersion)) {
                        Logger2.infoParts("MqttMsgCallback", packageVersion, " not in target sdk versions ", sdkVersionList);
                        return 2112;
                    }
                }
                break;
            case BADGE_PENETRATE:
                // Badge messages skip all type checks here.
                break;
            default:
                // Any unlisted message type is rejected with 2117.
                return 2117;
        }

        // The final result comes from the subscription recheck, which may unsubscribe an app as a
        // side effect.
        int ret = interceptCustomNotification2(context, userId, msgType, pkgName, info);
        Logger2.infoParts("MqttMsgCallback", "interceptCustomNotification() return ret = ", ret, ", msgType = ", msgType);
        return ret;
    }
}
