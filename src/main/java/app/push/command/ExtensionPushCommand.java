/*
 * Command 2024 that carries an extension notification in both directions. On the sending side,
 * buildContent fills a notification model from a stored message. writeTo then sends that model as
 * JSON, and the same JSON is the payload key that CommandCreater signs. On the receiving side,
 * readFrom parses a JSON array into a notification content object and adds the image and timing
 * fields from the request. The two mapping helpers are inverses of each other for their three
 * known values.
 */
package app.push.command;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.pushcommon.model.RemoteNotificationContent;
import com.vivo.pushcommon.model.RemoteNotificationInfo;

import org.json.JSONArray;
import org.json.JSONException;

import app.push.command2.NotifyCommand;
import push.message.PushRequest;

import app.util2.Logger2;

public class ExtensionPushCommand extends NotifyCommand {

    /**
     * Only written on send; readFrom does not restore it, so on the receiving side it stays 0.
     */
    private int timeoutTime;
    /**
     * Set only by buildContent. While it is null, getPayloadKey returns an empty string, and
     * writeTo sends an empty extension_msg_v1.
     */
    private RemoteNotificationInfo contentModel;
    /**
     * Filled only by readFrom. It stays null until then, and also when the received JSON cannot be
     * parsed.
     */
    private RemoteNotificationContent notificationContent;

    public ExtensionPushCommand() {
        super(2024);
    }

    /**
     * The avatar URL replaces the icon only when the message is quiet and actually has an avatar;
     * otherwise the icon URL is used. The skip type passes through toSkipType, so proto number 4
     * becomes click type 1, and an unknown number becomes -1.
     */
    public void buildContent(StoredMessage message) {
        if (message == null) {
            return;
        }
        MqttPublishPayload.MessageInfo messageInfo = message.getMessageInfo();
        MqttPublishPayload.NotificationInfo notificationInfo = message.getNotificationInfo();

        contentModel = new RemoteNotificationInfo();
        contentModel.setType(0);
        contentModel.setToken(messageInfo.getTargetContent());
        contentModel.setTitle(notificationInfo.getTitle());
        contentModel.setBody(notificationInfo.getContent());
        if (message.isQuiet() && notificationInfo.hasAvatarUrl()) {
            contentModel.setImage(notificationInfo.getAvatarUrl());
        } else {
            contentModel.setImage(notificationInfo.getIconUrl());
        }
        contentModel.setNotifyId(notificationInfo.getNotifyId());
        int number = notificationInfo.getSkipType().getNumber();
        int clickType = toSkipType(number);
        contentModel.setClickType(clickType);
        contentModel.setClickUrl(notificationInfo.getSkipContent().toStringUtf8());
        contentModel.setExtraData(messageInfo.getExtraData());
    }

    public void setTimeoutTime(int timeoutTime) {
        this.timeoutTime = timeoutTime;
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
        // Captured before parsing, so the receive time marks when the request was handled rather
        // than when parsing ended.
        long arriveTime = System.currentTimeMillis();
        String contentJson = request.getString("extension_msg_v1");
        Logger2.debug("ExtensionPushCommand", "onReceive: " + contentJson);
        notificationContent = parseNotificationContent(contentJson);
        if (notificationContent != null) {
            // Only applied when parsing succeeded. Missing timing keys default to 0.
            notificationContent.setImage(request.getObject("extension_image"));
            notificationContent.setArriveClientTime(request.getLong("extension_arrive_client_time", 0L));
            notificationContent.setSendTime(request.getLong("extension_send_time", 0L));
            notificationContent.setReceiveTime(arriveTime);
        }
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        // Sends the same text that encryptCommand signs through getPayloadKey.
        String json = getPayloadKey();
        request.putString("extension_msg_v1", json);
        request.putInt("timeout_time", timeoutTime);
        Logger2.debugArgs("ExtensionPushCommand", "onSend: ", json);
    }

    @Override
    public String getPayloadKey() {
        if (contentModel != null) {
            return contentModel.toJson();
        } else {
            return "";
        }
    }

    public RemoteNotificationContent getNotificationContent() {
        return notificationContent;
    }

    /**
     * The first five entries are required. A missing or wrongly typed entry makes the getter throw
     * JSONException, and the method then returns null. A five-entry array yields content with no
     * click type or URL. A sixth entry adds the click type mapped through toNotificationStyle, so
     * 1 becomes 4.
     */
    private RemoteNotificationContent parseNotificationContent(String msgJson) {
        try {
            // 服务器下发的 JSON 数组：[是否展示, 标题, 内容, 角标类型, 角标数值, 点击类型, 点击 url]，后两项可缺省
            JSONArray array = new JSONArray(msgJson);
            RemoteNotificationContent content = new RemoteNotificationContent();
            boolean showInNotificationBar = array.getBoolean(0);
            content.setShowNotification(showInNotificationBar);
            String title = array.getString(1);
            content.setTitle(title);
            String body = array.getString(2);
            content.setBody(body);
            int badgeOperateType = array.getInt(3);
            content.setBadgeOperateType(badgeOperateType);
            int numericalValue = array.getInt(4);
            content.setBadgeValue(numericalValue);
            if (array.length() > 5) {
                int cilckType = array.getInt(5);
                content.setClickType(toNotificationStyle(cilckType));
            }
            if (array.length() > 6) {
                String clickUrl = array.getString(6);
                content.setClickUrl(clickUrl);
            }
            return content;
        } catch (JSONException e) {
            Logger2.error("ExtensionPushCommand", "jsonToNotificationContent error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps a proto skip type number to a click type: 1 to 0, 4 to 1, 2 to 2, and anything else to
     * -1.
     */
    private int toSkipType(int notificationStyle) {
        switch (notificationStyle) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 4:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Reverse of toSkipType, used for received click types: 0 to 1, 1 to 4, 2 to 2, and anything
     * else to -1.
     */
    private int toNotificationStyle(int skipType) {
        switch (skipType) {
            case 0:
                return 1;

            case 1:
                return 4;

            case 2:
                return 2;

            default:
                return -1;
        }
    }
}
