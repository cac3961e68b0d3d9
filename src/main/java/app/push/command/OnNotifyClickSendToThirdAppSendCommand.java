/*
 * Builds a click command for a stored message and forwards its notification to a third-party app.
 * buildNotificationItem rebuilds a fresh settings object from the stored message's protobuf data
 * and keeps both protobuf objects. writeTo then serialises those settings as JSON under
 * "notification_v1" and, for targets passing version and app-type checks, also attaches the raw
 * protobuf payloads. Before buildNotificationItem runs, the JSON holds empty default settings and
 * messageInfo is null, so no protobuf payload is attached.
 */
package app.push.command;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.NotificationSettings;

import app.platform.MessageUtil;
import app.push.settings.ConfigManager;
import app.util2.JsonUtil;
import app.util2.Logger2;
import app.util2.ObjectJsonUtil;
import app.util2.CollectionUtils;
import app.util2.VersionUtil;

import app.push.command2.NotifyCommand;

import push.message.PushRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnNotifyClickSendToThirdAppSendCommand extends NotifyCommand {
    /**
     * Starts as empty settings and is replaced by buildNotificationItem, so any value set on it
     * earlier is discarded.
     */
    private NotificationSettings notificationItem = new NotificationSettings();
    /**
     * Cached copy of the JSON last written by writeTo, used for the log line.
     */
    private String notificationJson;
    private MessageStore.StoredMessage client;
    private MqttPublishPayload.MessageInfo messageInfo;
    private MqttPublishPayload.NotificationInfo notificationInfo;

    public OnNotifyClickSendToThirdAppSendCommand(MessageStore.StoredMessage storedMessage) {
        super(2025);
        this.client = storedMessage;
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);

        // Settings are serialised at send time, so setNotificationTime must run before sending for
        // the time to be included.
        this.notificationJson = ObjectJsonUtil.toJson(notificationItem); // switch to json
        request.putString("notification_v1", this.notificationJson);

        Context context = PushCoreController.getInstance().getContext();
        // Both keys go in together or neither does; messageInfo is set only by
        // buildNotificationItem, so an unbuilt command never carries them.
        String targetPkg = request.getTargetPackage();
        // attach the protobuf payloads only when the target package passes the version and app type checks
        if (context != null && targetPkg != null
                && !VersionUtil.isBelow(CollectionUtils.getPackageVersion(context, targetPkg), 70L)
                && messageInfo != null
                && MessageUtil.isNativeAppType(messageInfo.getAppType())) {
            request.putObject("content", notificationInfo);
            request.putByteArray("content_res", messageInfo.toByteArray());
        }

        Logger2.e("OnNotifyClickSendToThirdAppSendCommand", "onSend: ", notificationJson);
    }

    @Override
    public String getPayloadKey() {
        return ObjectJsonUtil.toJson(notificationItem);
    }

    public void buildNotificationItem() {
        // With no stored message nothing is rebuilt, and the default empty settings stay in place.
        if (client == null) {
            return;
        }

        Context context = PushCoreController.getInstance().getContext();
        // The stored message must hold both protobuf objects; a null one throws on the first
        // getter below.
        MqttPublishPayload.MessageInfo msgItem = client.getMessageInfo();
        // This local notificationItem is the protobuf notification and shadows the settings field
        // of the same name, which is reached only through this.
        MqttPublishPayload.NotificationInfo notificationItem = client.getNotificationInfo();
        this.messageInfo = msgItem;
        this.notificationInfo = notificationItem;

        // rebuild the item from the stored message
        NotificationSettings insideNotificationItem = this.notificationItem = new NotificationSettings();
        // The new settings object is assigned to both the field and the local alias, so every
        // setter below fills the object that writeTo serialises.
        insideNotificationItem.setTitle(notificationItem.getTitle());
        insideNotificationItem.setContent(notificationItem.getContent());
        insideNotificationItem.setNotifyType(notificationItem.getNotifyType().getNumber());
        insideNotificationItem.setShowTime(notificationItem.getShowTime());
        insideNotificationItem.setPurePicUrl(notificationItem.getPurePicUrl());
        insideNotificationItem.setIconUrl(notificationItem.getIconUrl());
        insideNotificationItem.setCoverUrl(notificationItem.getCoverUrl());
        insideNotificationItem.setSkipContent(notificationItem.getSkipContent().toStringUtf8());
        insideNotificationItem.setSkipType(notificationItem.getSkipType().getNumber());
        insideNotificationItem.setImportance(msgItem.getAppType());
        insideNotificationItem.setSoundPath(msgItem.getPackageName());
        insideNotificationItem.setRingtoneUri(msgItem.getAppVersion());
        // The sound-enabled value comes from the server config's big-picture switch, not from the
        // message.
        insideNotificationItem.setSoundEnabled(ServerConfigManagerImpl.getInstance(context).isShowBigPic());
        insideNotificationItem.setStyle(msgItem.getMessageType().getNumber());
        insideNotificationItem.setMacroReplace(notificationItem.getMacroReplace());
        insideNotificationItem.setThirdMonitorUrl(notificationItem.getThirdMonitorUrl());
        insideNotificationItem.setCompatibleType(msgItem.getCompatibleType());
        insideNotificationItem.setVisibility(notificationItem.getInnerPriority());
        insideNotificationItem.setFlags(notificationItem.getDisplayStyle());

        if (client.isOffline() && !TextUtils.isEmpty(client.getThirdPackageName())) {
            insideNotificationItem.setThirdPackageName(client.getThirdPackageName());
        }

        insideNotificationItem.setRingtoneName(ConfigManager.getInstance().getDefaultRingtoneName());
        insideNotificationItem.setTargetType(msgItem.getTargetType().getNumber());
        insideNotificationItem.setTargetContent(msgItem.getTargetContent());
        // An empty or malformed key/value JSON string leaves an empty map; parse errors are logged
        // and skipped.
        String kvr = msgItem.getKeyValGroup();
        Map<String, String> confMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(kvr)) {
            try {
                confMap = JsonUtil.toMap(new JSONObject(kvr));
            } catch (JSONException e) {
                Logger2.error("OnNotifyClickSendToThirdAppSendCommand", " setInsideNotificationItem ", e);
            }
        }
        insideNotificationItem.setKeyValueMap(confMap);
        insideNotificationItem.setPriority(msgItem.getClassification());
        insideNotificationItem.setLargeIconUrl(client.getLargeIconUrl());

    }

    /**
     * Call this after buildNotificationItem, because that method replaces notificationItem and
     * drops any time set earlier.
     */
    public void setNotificationTime(long time) {
        if (notificationItem != null) {
            notificationItem.setNotifyTime(time);
        }
    }
}
