/*
 * Wraps an arrived stored push message, copies its protobuf message and notification data into the
 * inherited settings, and decides whether to suppress the notification while its app is in the
 * foreground. setMessageInfo must run before setNotificationInfo, which reads messageInfo fields
 * and reports ad exposure URLs through AdMonitor. checkAndSendNoShow runs the foreground check
 * and, on suppress, sends this command to the message's package and user. writeTo attaches raw
 * protobuf payloads only for targets passing version and app-type checks, and getPayloadKey
 * serialises the settings as JSON.
 */
package app.push.command;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.NotificationSettings;

import ad.memory.AdMonitor;

import app.platform.MessageUtil;
import app.push.DependencyManager;
import app.push.command2.BaseNotifyCommand;
import app.push.settings.ConfigManager;
import sender.CommandSender;
import app.util.DeviceUtil;
import app.util2.CollectionUtils;
import app.util2.JsonUtil;
import app.util2.Logger2;
import app.util2.ObjectJsonUtil;
import app.util2.VersionUtil;

import dispatch.MessageChecker;
import dispatch.NoticeDispatcher;

import push.message.PushRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnNotifyArrivedCommand extends BaseNotifyCommand {
    /**
     * Source of the sender identity, package, user id and flags used by the no-show check; when
     * null, shouldNotShow returns false and dispatch returns -1.
     */
    private MessageStore.StoredMessage client;
    private MqttPublishPayload.MessageInfo messageInfo;
    private MqttPublishPayload.NotificationInfo notificationInfo;
    private MessageChecker processor;
    private long arriveTime;

    public OnNotifyArrivedCommand(MessageStore.StoredMessage client) {
        settings = new NotificationSettings();
        this.client = client;
    }

    /**
     * Only checkAndSendNoShow calls this, and it treats any non-zero result as suppress.
     */
    private int checkNoShow() {                  // 返回0就显示通知，否则不显示该通知
        if (shouldNotShow()) {
            Logger2.d("OnNotifyArrivedSendComm", "msg no show on foreground");
            return 2199;
        }
        return 0;
    }

    /**
     * Runs only when the notification asks for macro replacement. The skip content and third
     * monitor URL are rewritten inside settings, but the rewritten expose URL lives only in the
     * parameter and is handed to AdMonitor. Each URL is registered under the same tag string
     * passed to replaceMacro, keyed by app id, notify id and user id.
     */
    private void reportExposeUrls(String thirdExposeUrl, String appId) {
        if (settings.isMacroReplace()) {
            String content = settings.getSkipContent();
            settings.setSkipContent(AdMonitor.getInstance().replaceMacro(content, "-1"));   // replace skip macro

            if (!TextUtils.isEmpty(settings.getThirdMonitorUrl())) {           // if the third monitor url is set
                settings.setThirdMonitorUrl(AdMonitor.getInstance().replaceMacro(settings.getThirdMonitorUrl(), "4")); // replace the third monitor url

                // save the third monitor url
                AdMonitor.getInstance().addAdMsg(appId, String.valueOf(getNotifyId()), getUserId(), settings.getThirdMonitorUrl(), "4");
            }

            if (!TextUtils.isEmpty(thirdExposeUrl)) {
                thirdExposeUrl = AdMonitor.getInstance().replaceMacro(thirdExposeUrl, "3");        // replace the third expose url
                // save the third expose url
                AdMonitor.getInstance().addAdMsg(appId, String.valueOf(getNotifyId()), getUserId(), thirdExposeUrl, "3");
            }
        } else {
            Logger2.d("OnNotifyArrivedSendComm", "not macro replace");
        }
    }

    /**
     * 判断并记录是否在前台不显示该通知，返回记录的标记
     */
    public boolean shouldNotShow() {
        // Without settings or a client the check cannot run, so the flag is left untouched and
        // checkNoShow reports 0.
        if (settings == null || client == null) {
            return false;
        }

        Logger2.e("OnNotifyArrivedSendComm", "isAppSupport=", DependencyManager.getInstance().getTokenProvider().isNoShowOnForegroundSupported(client.getSenderIdentity()));
        Logger2.e("OnNotifyArrivedSendComm", "isNoShowOnForeground=", client.isAutoRead());
        Logger2.e("OnNotifyArrivedSendComm", "checkAppForeground=", AbeProcessObserver.getInstance().checkAppForeground(client.getSenderIdentity()));
        Logger2.e("OnNotifyArrivedSendComm", "isDeviceInUse=", DeviceUtil.isDeviceInUse());
        // All five conditions must hold for suppression, and the first false one short-circuits
        // the rest. Example: if the device is not in use, the last check fails, the flag is set to
        // false and the method returns false.
        if (client.isExpired() && client.isAutoRead()
                && AbeProcessObserver.getInstance().checkAppForeground(client.getSenderIdentity())
                && DependencyManager.getInstance().getTokenProvider().isNoShowOnForegroundSupported(client.getSenderIdentity())
                && DeviceUtil.isDeviceInUse()) {
            // The no-show flag is kept in the settings' vibrate field, which is also the value
            // this method returns.
            setNoShowOnForeground(true);

            // encryptCommand receives this command after the flag is set; any exception it throws
            // is logged and ignored, so the return value still reflects the check.
            try {
                CommandCreater.encryptCommand(this, getNotifyId(), PushCoreController.getInstance().getContext());
            } catch (Exception e) {
                Logger2.error("OnNotifyArrivedSendComm", "isNoShowOnForeground=", e);
            }

            return settings.getVibrateEnabled();
        }

        setNoShowOnForeground(false);

        try {
            CommandCreater.encryptCommand(this, getNotifyId(), PushCoreController.getInstance().getContext());
        } catch (Exception e) {
            Logger2.error("OnNotifyArrivedSendComm", "isNoShowOnForeground=", e);
        }

        return settings.getVibrateEnabled();
    }

    private void sendNoShowMsgToClient(MessageStore.StoredMessage storedMessage) {
        // Sends this command itself, with the no-show flag inside its settings, to the stored
        // message's package and user; the send result is only logged.
        Logger2.e("OnNotifyArrivedSendComm", "sendNoShowOnForegroundMsgToClient : ", CommandSender.sendCommandToClient(PushCoreController.getInstance().getContext(), this, storedMessage.getAppPackage(), storedMessage.getUserId()));

    }

    /**
     * Returns true exactly when checkNoShow is non-zero, after the no-show message has been sent;
     * false means nothing was sent.
     */
    public boolean checkAndSendNoShow() {
        if (checkNoShow() != 0) {
            sendNoShowMsgToClient(client);
            return true;
        }
        return false;
    }

    public int dispatch() {
        if (processor == null || client == null) {
            return -1;
        }

        return processor.check(client);
    }

    /**
     * Only a NoticeDispatcher offers checkShield; for any other processor, a null one, or a
     * missing client, the result is 0.
     */
    public int runProcessor() {
        if (processor instanceof NoticeDispatcher && client != null) {
            return ((NoticeDispatcher) processor).checkShield(client);
        }

        return 0;
    }

    public IPushInterface.AppIdentity getPushInterface() {
        // Throws NullPointerException if the command was built with a null client, unlike dispatch
        // and shouldNotShow, which guard against it.
        return getClient().getSenderIdentity();
    }

    public MqttPublishPayload.MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public MqttPublishPayload.NotificationInfo getNotificationInfo() {
        return notificationInfo;
    }

    public MessageStore.StoredMessage getClient() {
        return client;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public void setProcessor(MessageChecker processor) {
        this.processor = processor;
    }

    public void setBigPic(boolean isSoundEnabled) { // isBigPic
        settings.setSoundEnabled(isSoundEnabled);
    }

    public void setMessageInfo(MqttPublishPayload.MessageInfo messageInfo) {
        this.messageInfo = messageInfo;

        // messageInfo must be non-null, or this first getter throws.
        settings.setTargetType(messageInfo.getTargetType().getNumber());
        settings.setTargetContent(messageInfo.getTargetContent());

        // The key/value group is a JSON object string; an empty string or a JSONException leaves
        // the empty map in place.
        String keyValGroup = messageInfo.getKeyValGroup();
        Map<String, String> confMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(keyValGroup)) {
            try {
                confMap = JsonUtil.toMap(new JSONObject(keyValGroup));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        settings.setKeyValueMap(confMap);
        settings.setPriority(messageInfo.getClassification());
    }

    public void setNoShowOnForeground(boolean isNoShowOnForeground) {
        settings.setVibrateEnabled(isNoShowOnForeground);
    }

    public void setNotificationInfo(MqttPublishPayload.NotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;

        settings.setTitle(notificationInfo.getTitle());
        settings.setContent(notificationInfo.getContent());
        settings.setNotifyType(notificationInfo.getNotifyType().getNumber());
        settings.setShowTime(notificationInfo.getShowTime());
        settings.setPurePicUrl(notificationInfo.getPurePicUrl());
        settings.setIconUrl(notificationInfo.getIconUrl());
        settings.setCoverUrl(notificationInfo.getCoverUrl());
        settings.setSkipContent(notificationInfo.getSkipContent().toStringUtf8());
        settings.setSkipType(notificationInfo.getSkipType().getNumber());
        // messageInfo must already be set through setMessageInfo or readFrom, or this line throws
        // NullPointerException.
        settings.setImportance(messageInfo.getAppType());
        settings.setSoundPath(messageInfo.getPackageName());
        settings.setRingtoneUri(messageInfo.getAppVersion());
        settings.setStyle(messageInfo.getMessageType().getNumber());
        // The macro flag and third monitor URL set here are read by reportExposeUrls below, so
        // they must come before that call.
        settings.setMacroReplace(notificationInfo.getMacroReplace());
        settings.setThirdMonitorUrl(notificationInfo.getThirdMonitorUrl());
        settings.setCompatibleType(messageInfo.getCompatibleType());
        settings.setVisibility(notificationInfo.getInnerPriority());
        settings.setFlags(notificationInfo.getDisplayStyle());

        //report expose with macro
        reportExposeUrls(notificationInfo.getThirdExposeUrl(), client.getAppPackage());

        // 脱机消息的第三方包名使用已存的
        if (client.isOffline() && !TextUtils.isEmpty(client.getThirdPackageName())) {
            // When this condition fails, the third-party package keeps whatever value settings
            // already held.
            settings.setThirdPackageName(client.getThirdPackageName());
        }

        settings.setRingtoneName(ConfigManager.getInstance().getDefaultRingtoneName());
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    @Override
    public int getUserId() {
        return getClient().getUserId();
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);

        // Any exception here, including a failed cast, is printed and ignored, leaving
        // notificationInfo unchanged.
        try {
            this.notificationInfo = (MqttPublishPayload.NotificationInfo) request.getObject("content");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without "content_res" bytes, both fields stay as set above. When they parse, a
            // notificationInfo that is still missing is rebuilt from the embedded push message, so
            // the bytes alone can restore both fields.
            byte[] messageInfoBytes = request.getByteArray("content_res");
            if (messageInfoBytes != null) {
                this.messageInfo = MqttPublishPayload.MessageInfo.parseFrom(messageInfoBytes);

                if (this.notificationInfo == null && this.messageInfo != null) {
                    this.notificationInfo = MqttPublishPayload.NotificationInfo.parseFrom(this.messageInfo.getPushMessage());
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // A parse failure is printed and ignored. messageInfo keeps its earlier value if the
            // first parse failed, or the new value if only the nested parse failed.
            e.printStackTrace();
        }
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);

        // Both keys go in together or neither does. A null context, target package or messageInfo
        // also skips them, leaving the receiver only the base fields.
        Context context = PushCoreController.getInstance().getContext();
        String targetPkg = request.getTargetPackage();
        // attach the protobuf payloads only when the target package passes the version and app type checks
        if (context != null && targetPkg != null
                && !VersionUtil.isBelow(CollectionUtils.getPackageVersion(context, targetPkg), 70L)
                && messageInfo != null
                && MessageUtil.isNativeAppType(messageInfo.getAppType())) {
            request.putObject("content", notificationInfo);
            request.putByteArray("content_res", messageInfo.toByteArray());
        }
    }

    @Override
    public String getPayloadKey() {
        // Serialises the whole settings object, so the key changes whenever any copied field or
        // the no-show flag changes.
        return ObjectJsonUtil.toJson(settings);
    }

    @Override
    public String toString() {
        return "OnNotifyArrivedCommand";
    }
}
