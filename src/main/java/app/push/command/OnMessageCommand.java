/*
 * Pass-through message command that wraps a transmission message together with the raw message
 * info proto and a content string. The setters fill both this object's fields and the inner
 * message. writeTo serializes everything into the request and readFrom rebuilds it. getPayloadKey
 * returns the inner message's JSON, so that JSON is what CommandCreater signs.
 */
package app.push.command;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.TransmissionMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.command2.MessageCommand;
import push.message.PushRequest;

import app.util2.JsonUtil;

public class OnMessageCommand extends MessageCommand {

    private MqttPublishPayload.MessageInfo messageInfo;
    private String content;

    /**
     * Written only when positive; readFrom does not restore it.
     */
    private int vpushWakeup;

    public OnMessageCommand() {
        message = new TransmissionMessage();
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
        content = request.getString("content");
        // The proto bytes are optional. If parsing fails, the error is printed and messageInfo
        // keeps its previous value.
        byte[] messageInfoBytes = request.getByteArray("content_res");
        if (messageInfoBytes != null) {
            try {
                messageInfo = MqttPublishPayload.MessageInfo.parseFrom(messageInfoBytes);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        String msgV1 = request.getString("msg_v1");
        // Without msg_v1, the empty message created in the constructor is kept and the event type
        // is not read.
        if (!TextUtils.isEmpty(msgV1)) {
            message = new TransmissionMessage(msgV1);
            int eventType = request.getInt("transmission_message_event_type", 0);
            message.setEventType(eventType);
        }
    }

    @Override
    public String toString() {
        return "OnMessageCommand";
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        Context context = PushCoreController.getInstance().getContext();
        String token = request.getToken();
        // The raw content and proto bytes are sent only when a context and a request token exist.
        // In that case messageInfo must already be set, because toByteArray is called on it.
        if (context != null && token != null) {
            request.putString("content", content);
            request.putByteArray("content_res", messageInfo.toByteArray());
        }
        request.putString("msg_v1", message.toJson());
        request.putInt("transmission_message_event_type", message.getEventType());
        if (vpushWakeup > 0) {
            request.putInt("vpush_wakeup", vpushWakeup);
        }
    }

    /**
     * Copies the target type and content onto the inner message and turns the key/value group JSON
     * into its extra map. An empty or unparsable group leaves the initial empty HashMap in place.
     */
    public void setMessageInfo(MqttPublishPayload.MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
        message.setTargetType(messageInfo.getTargetType().getNumber());
        message.setTargetContent(messageInfo.getTargetContent());

        // extInfo
        String keyValGroup = messageInfo.getKeyValGroup();
        Map<String, String> extMap = new HashMap<>();
        if (!TextUtils.isEmpty(keyValGroup)) {
            try {
                JSONObject jsonObject = new JSONObject(keyValGroup);
                extMap = JsonUtil.toMap(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        message.setExtraMap(extMap);

    }

    @Override
    public String getPayloadKey() {
        return message.toJson();
    }

    public void setEventType(int type) {
        message.setEventType(type);
    }

    /**
     * Stored in two places: the field is sent as content, and the inner message copy ends up in
     * msg_v1 and in the signed payload key.
     */
    public void setContent(String content) {
        this.content = content;
        message.setContent(content);
    }

    public void setVpushWakeup(int second) {
        this.vpushWakeup = second;
    }
}
