/*
 * Wraps a list of RecentMessage objects as the payload of a recent-message reply. One constructor
 * converts stored push messages, copying notification and message details into each RecentMessage.
 * Another reads the list back from a JSON array cursor, and writeTo() writes it as an object list.
 * CREATOR returns null instead of throwing when reading fails.
 */
package msg.cache;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore.StoredMessage;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;

import org.json.JSONException;

import app.util2.CollectionUtils;
import app.util2.JsonUtil;
import app.util2.Logger2;
import app.util2.NumberParser;

public class RecentMessageList implements JsonSerializable {
    public static final JsonSerializable.JsonCreator<RecentMessageList> CREATOR =
            new JsonSerializable.JsonCreator<RecentMessageList>() {
        @Override
        public RecentMessageList create(JsonArrayCursor parcel) {
            try {
                return new RecentMessageList(parcel);
            } catch (Exception e) {
                Logger2.reportError(6012, e.getMessage());
                return null;
            }
        }
    };
    /**
     * Initialised here so every constructor starts from an empty list that is then filled in
     * place.
     */
    private List<RecentMessage> messages = new ArrayList<>();

    public RecentMessageList() {}

    /**
     * Requires both the notification info and the message info to be non-null, which addMessages
     * checks before calling. The message id string is parsed to a long by NumberParser, and the
     * reserved fields are left unset.
     */
    private RecentMessage toRecentMessage(StoredMessage pushMessage) {
        RecentMessage message = new RecentMessage();
        MqttPublishPayload.NotificationInfo info = pushMessage.getNotificationInfo();
        MqttPublishPayload.MessageInfo messageInfo = pushMessage.getMessageInfo();
        message.setTargetType(pushMessage.getTargetType());
        message.setTargetContent(pushMessage.getTargetContent());
        message.setTitle(info.getTitle());
        message.setContent(info.getContent());
        message.setNotifyType(info.getNotifyType().getNumber());
        message.setPurePicUrl(info.getPurePicUrl());
        message.setIconUrl(info.getIconUrl());
        message.setCoverUrl(pushMessage.getCoverUrl());
        message.setSkipContent(pushMessage.getSkipContent());
        message.setSkipType(pushMessage.getSkipType());
        message.setShowTime(info.getShowTime());
        message.setMessageId(NumberParser.parseLong(pushMessage.getMessageId()));
        message.setKeyValues(JsonUtil.jsonToMap(messageInfo.getKeyValGroup()));
        message.setMacroReplace(info.getMacroReplace());
        message.setCompatibleType(messageInfo.getCompatibleType());
        message.setTimeStamp(pushMessage.getTimeStamp());
        return message;
    }

    @Override
    public void writeTo(JsonArrayCursor parcel) {
        parcel.writeObjectList(messages);
    }

    public void addMessages(List<StoredMessage> list) {
        // A null or empty list adds nothing. Null entries, and entries without message or
        // notification info, are skipped. Messages are appended, so calling this twice keeps both
        // batches, duplicates included.
        if (!CollectionUtils.isEmpty(list)) {
            for (StoredMessage pushMessage : list) {
                if (pushMessage != null && pushMessage.getMessageInfo() != null
                        && pushMessage.getNotificationInfo() != null) {
                    messages.add(toRecentMessage(pushMessage));
                }
            }
        }
    }

    public RecentMessageList(List<StoredMessage> list) {
        addMessages(list);
    }

    public RecentMessageList(JsonArrayCursor parcel) throws JSONException {
        // Each element is built by RecentMessage.CREATOR, which yields null instead of throwing on
        // a bad element.
        parcel.readObjectList(RecentMessage.CREATOR, messages);
    }
}
