/*
 * Builds and uploads diagnostic reports about a single push message, keyed by message id and user
 * id. Each of the three public methods returns at once and does its work on the common thread
 * pool. uploadPayload and uploadDispatchResult parse the identity from JSON content, while
 * uploadDispatchResultById takes it directly. The payload path uploads a type 3 report with device
 * identifiers, the cached message re-encoded with its notification title and content replaced, the
 * trace description and the identity. The two dispatch-result paths upload a type 4 report holding
 * the sender, message type and trace description.
 */
package push.trace;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.tracemessage.bean.TraceMessage;

import app.logging.UploadTraceManager;

import app.push.DependencyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.ThreadPools;
import app.util2.Logger2;

import app.logging.MsgTraceManager;

import app.logging.MsgTraceInfo;

import app.result.ResultListener;

import app.util.DeviceUtil;

import ad.util.MessageIdentity;

import com.vivo.push.docking.MessageStore;

public class TraceUploader {

    /**
     * Returns the text of a JSON array of "label: value" strings, not an object. The caller nests
     * that text as a string value. Whatever the getters return is joined into the label as text.
     */
    private String buildDeviceInfo() {
        JSONArray array = new JSONArray();
        array.put("core sdk version: 6800");
        array.put("android version: " + Build.VERSION.SDK_INT);
        array.put("clientId: " + DependencyManager.getInstance().getSessionManager().getClientId());
        array.put("imei: " + DependencyManager.getInstance().getCoreSettings().getImei());
        array.put("openid: " + DependencyManager.getInstance().getPrefs().getLocalOpenid());
        array.put("vaid: " + DependencyManager.getInstance().getCoreSettings().getVaid());
        // The guid and gaid lines are added only when DeviceUtil reports an overseas device.
        if (DeviceUtil.isOverseas()) {
            array.put("guid: " + DependencyManager.getInstance().getCoreSettings().getGuid());
            array.put("gaid: " + DependencyManager.getInstance().getCoreSettings().getGaid());
        }

        return array.toString();
    }

    /**
     * Looks up the trace and the cached message for the identity. The sender and message type are
     * written only when the message is still cached, while "msgTrace" is written in every case
     * that does not throw, as an empty string when no trace exists. All throwables are logged and
     * the partial object is returned.
     */
    private String buildDispatchResultContent(MessageIdentity messageIdentity) {
        JSONObject jsonObject = new JSONObject();
        try {
            TraceMessage traceMessage = MsgTraceManager.getInstance().queryTraceMessage(messageIdentity);
            String traceContent = traceMessage == null ? "" : traceMessage.describe();
            MessageStore.StoredMessage storedMessage = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext())
                    .getMessageCache().getMessage(messageIdentity.getMessageId(), messageIdentity.getUserId());
            if (storedMessage != null) {
                jsonObject.put("appInfo", storedMessage.getSenderIdentity().toString());
                jsonObject.put("消息类型", storedMessage.getMessageInfo().getMessageType());
            }

            // "msgTrace" is put after the optional fields, so an exception in them also leaves it
            // out.
            jsonObject.put("msgTrace", traceContent);
        } catch (JSONException e) {
            Logger2.e("UploadMsgTraceImpl", "generateDispatchResultReportContent ", e);
        } catch (Throwable e) {
            Logger2.e("UploadMsgTraceImpl", "generateDispatchResultReportContent", e);
        }
        return jsonObject.toString();
    }

    /**
     * The report fields are written in order. An exception stops at that point but keeps the
     * fields already written. Example: if buildMessageInfo throws, "deviceInfo", "payload" and
     * "msgTrace" stay and "mMessageInfo" is absent.
     */
    private String buildPbReportContent(MessageStore.StoredMessage storedMessage, MessageIdentity identity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceInfo", buildDeviceInfo());
            if (storedMessage != null) {
                // An empty payload array encodes to an empty string, the same value as the
                // no-message branch.
                jsonObject.put("payload", Base64.encodeToString(getUploadPayload(storedMessage), Base64.NO_WRAP));
            } else {
                jsonObject.put("payload", "");
            }

            TraceMessage traceMessage = MsgTraceManager.getInstance().queryTraceMessage(identity);
            String traceContent = traceMessage == null ? "" : traceMessage.describe();
            jsonObject.put("msgTrace", traceContent);

            String messageInfo = buildMessageInfo(identity);
            jsonObject.put("mMessageInfo", messageInfo);
        } catch (JSONException e) {
            Logger2.e("UploadMsgTraceImpl", " generatePbReportContent jsonerror ", e);
        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", " generatePbReportContent error ", e);
        }
        return jsonObject.toString();
    }

    private String buildMessageInfo(MessageIdentity identity) {
        if (identity == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("messageId", identity.getMessageId());
            json.put("userId", identity.getUserId());
        } catch (JSONException e) {
            // The JSONException becomes a RuntimeException, which the generic catch in
            // buildPbReportContent takes.
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    private MessageStore.StoredMessage getUploadMessage(MessageIdentity messageIdentity) {
        // Invalid identities return null without touching the message cache. The caller then
        // uploads an empty payload.
        if (messageIdentity == null || !messageIdentity.isValid()) {
            Logger2.d("UploadMsgTraceImpl", "getUploadMsg messageIdentity is empty");
            return null;
        }

        try {
            return MqttPushConnection.getInstance(PushCoreController.getInstance().getContext())
                    .getMessageCache().getMessage(messageIdentity.getMessageId(), messageIdentity.getUserId());

        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", "getUploadMessage", e);
        }
        return null;
    }

    /**
     * Expects JSON such as {"msgId":"m1","userId":3}. Missing fields fall back to "" and 0, so
     * only empty content or malformed JSON yields null. An identity with an empty id can still be
     * returned.
     */
    private MessageIdentity parseMessageIdentity(String content) {
        if (TextUtils.isEmpty(content)) {
            Logger2.d("UploadMsgTraceImpl", "getUploadMsg content is empty");
            return null;
        }

        try {
            JSONObject object = new JSONObject(content);
            String msgId = object.optString("msgId");
            int userId = object.optInt("userId");

            return new MessageIdentity(msgId, userId);

        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", "", e);
        }
        return null;
    }

    /**
     * Copies the stored message's info and swaps its push message for notification info whose
     * title and content are fixed placeholder text, so the real text is not uploaded. Returns an
     * empty array for a null message or any failure.
     */
    private byte[] getUploadPayload(MessageStore.StoredMessage storedMessage) {
        if (storedMessage == null) {
            Logger2.d("UploadMsgTraceImpl", " getUploadPayload storedMessage is null");
            return new byte[0];
        }

        try {
            MqttPublishPayload.MessageInfo.Builder messageInfoBuilder = MqttPublishPayload.MessageInfo.newBuilder(storedMessage.getMessageInfo());
            MqttPublishPayload.NotificationInfo.Builder notificatinInfoBuilder;
            if (storedMessage.getNotificationInfo() != null) {
                notificatinInfoBuilder = MqttPublishPayload.NotificationInfo.newBuilder(storedMessage.getNotificationInfo());
                notificatinInfoBuilder.setTitle("XXXXXXXXXX");
                notificatinInfoBuilder.setContent("XXXXXXXXXX");
            } else {
                // Without stored notification info, a new one carrying only the placeholder title
                // and content is built, so the payload always holds a notification.
                notificatinInfoBuilder = MqttPublishPayload.NotificationInfo.newBuilder();
                notificatinInfoBuilder.setTitle("XXXXXXXXXX");
                notificatinInfoBuilder.setContent("XXXXXXXXXX");
            }

            // The notification is serialized and set as the push message bytes of the copied info
            // before the whole info is serialized.
            MqttPublishPayload.MessageInfo messageInfo = messageInfoBuilder.setPushMessage(notificatinInfoBuilder.build().toByteString()).build();

            return messageInfo.toByteArray();

        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", " getUploadPayload error ", e);
        }
        return new byte[0];
    }

    public void uploadPayload(final String content) {

        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(content)) {
                    Logger2.d("UploadMsgTraceImpl", "uploadPayload content isempty : " + content);
                    return;
                }
                // Only empty content or unparseable JSON stops here. The identity's validity is
                // checked later, in getUploadMessage.
                MessageIdentity identity = parseMessageIdentity(content);
                if (identity == null) {
                    Logger2.d("UploadMsgTraceImpl", "uploadPayload messageIdentity isempty  ");
                    return;
                }

                // May be null when the identity is invalid or the message is no longer cached. The
                // report is still uploaded with an empty payload.
                MessageStore.StoredMessage msg = getUploadMessage(identity);

                String logContent = buildPbReportContent(msg, identity);

                MsgTraceInfo info = new MsgTraceInfo.Builder().setLog(logContent)
                        .setClient(DependencyManager.getInstance().getSessionManager().getClientId())
                        .setType(3).setMsgId(identity.getMessageId()).build();
                UploadTraceManager.getInstance(PushCoreController.getInstance().getContext()).upload(info, new ResultListener() {
                    @Override
                    public void onResult(int result) {
                        Logger2.d("UploadMsgTraceImpl", "client log report : " + result);
                    }
                });
            }
        });
    }

    /**
     * Uses the same parsing as uploadPayload but uploads the type 4 dispatch-result report. The
     * parsed identity is not checked for validity before the trace and message lookups.
     */
    public void uploadDispatchResult(final String content) {

        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(content)) {
                    Logger2.d("UploadMsgTraceImpl", "uploadPayload content isempty : " + content);
                    return;
                }
                MessageIdentity identity = parseMessageIdentity(content);
                if (identity == null) {
                    Logger2.w("UploadMsgTraceImpl", "uploadPayload messageIdentity isempty  ");
                    return;
                }

                // Runs the lookups even when the identity holds an empty id or a zero user id.
                String logContent = buildDispatchResultContent(identity);
                MsgTraceInfo info = new MsgTraceInfo.Builder().setLog(logContent)
                        .setClient(DependencyManager.getInstance().getSessionManager().getClientId())
                        .setType(4).setMsgId(identity.getMessageId()).build();
                UploadTraceManager.getInstance(PushCoreController.getInstance().getContext()).upload(info, new ResultListener() {
                    @Override
                    public void onResult(int result) {
                        Logger2.d("UploadMsgTraceImpl", "client log report : " + result);
                    }
                });
            }
        });
    }

    /**
     * Skips JSON parsing and builds the identity from the arguments. An empty messageId stops the
     * upload, while any userId, zero included, is accepted.
     */
    public void uploadDispatchResultById(final String messageId, final int userId) {

        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(messageId)) {
                    Logger2.d("UploadMsgTraceImpl", "uploadPayload content isempty : " + messageId);
                    return;
                }

                MessageIdentity identity = new MessageIdentity(messageId, userId);
                String logContent = buildDispatchResultContent(identity);
                MsgTraceInfo info = new MsgTraceInfo.Builder().setLog(logContent)
                        .setClient(DependencyManager.getInstance().getSessionManager().getClientId())
                        .setType(4).setMsgId(identity.getMessageId()).build();
                UploadTraceManager.getInstance(PushCoreController.getInstance().getContext()).upload(info, new ResultListener() {
                    @Override
                    public void onResult(int result) {
                        Logger2.d("UploadMsgTraceImpl", "client log report : " + result);
                    }
                });
            }
        });
    }
}
