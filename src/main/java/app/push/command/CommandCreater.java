/*
 * Builds the outgoing push commands from a stored message and signs each one before returning it.
 * Each public factory reads the message id as a long, fills a command from the message's info,
 * then calls encryptCommand. encryptCommand signs the command's payload key with the RSA private
 * key and stores the Base64 signature on the command. Every factory returns null for a null
 * message. On other failures most factories return null, but the recycle factory can return a
 * command that was created and then not signed.
 */
package app.push.command;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import java.security.PrivateKey;

import app.crypto.SecurityKeyPairManager;

import app.push.command2.NotifyCommand;
import app.push.command2.RecycleMsgReceiveCommand;

import app.util2.Logger2;
import app.util2.NumberParser;
import app.util2.RsaUtils;

public class CommandCreater {
    /**
     * Builds an extension push command whose notify id is the message id. timeoutTime is only
     * stored here; ExtensionPushCommand.writeTo sends it under timeout_time. Returns null for a
     * null message or when signing throws.
     */
    public static ExtensionPushCommand createExtensionPushSendCommand(StoredMessage message, int timeoutTime) {
        if (message == null) {
            return null;
        }

        ExtensionPushCommand payload = new ExtensionPushCommand();
        payload.buildContent(message);
        payload.setNotifyId(NumberParser.parseLong(message.getMessageId()));
        payload.setSticky(message.isSticky());
        payload.setTimeoutTime(timeoutTime);
        try {
            // The id is parsed again here only so encryptCommand can include it in its failure log
            // and exception message.
            encryptCommand(payload, NumberParser.parseLong(message.getMessageId()), PushCoreController.getInstance().getContext());
            return payload;
        } catch (Exception e) {
            Logger2.errorWithCause("CommandCreater", "createExtensionPushSendCommand error: ", e);
            return null;
        }
    }

    /**
     * Builds the arrival command. The big-picture flag comes from the server config cached for
     * this context, not from the message. A non-numeric message id makes Long.parseLong throw; the
     * catch turns that into a null result.
     */
    public static OnNotifyArrivedCommand createNotifyArrivedSendCommand(StoredMessage message) {
        if (message == null) {
            Logger2.error("CommandCreater", "createNotifyArrivedSendCommand error： msg is null");
            return null;
        }
        Context context = PushCoreController.getInstance().getContext();
        try {
            long notifyId = Long.parseLong(message.getMessageId());
            OnNotifyArrivedCommand onNotifyArrivedCommand = new OnNotifyArrivedCommand(message);
            onNotifyArrivedCommand.setNotifyId(notifyId);
            onNotifyArrivedCommand.setMessageInfo(message.getMessageInfo());
            onNotifyArrivedCommand.setNotificationInfo(message.getNotificationInfo());
            onNotifyArrivedCommand.setBigPic(ServerConfigManagerImpl.getInstance(context).isShowBigPic());
            encryptCommand(onNotifyArrivedCommand, notifyId, context);
            return onNotifyArrivedCommand;
        } catch (Exception e) {
            Logger2.error("CommandCreater", "createNotifyArrivedSendCommand error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Builds the click command for the third-party app. The notify id is set before
     * buildNotificationItem runs, and notificationShowTime is copied onto the command unchanged.
     * Signing comes last, after every field is filled.
     */
    public static OnNotifyClickSendToThirdAppSendCommand createNotifyClickSendToThirdAppCommand(StoredMessage message, long notificationShowTime) {
        if (message == null) {
            Logger2.error("CommandCreater", "createNotifyClickSendToThirdAppCommand error： msg is null");
            return null;
        }
        Context context = PushCoreController.getInstance().getContext();
        try {
            long notifyId = Long.parseLong(message.getMessageId());
            OnNotifyClickSendToThirdAppSendCommand onNotifyClickSendToThirdAppSendCommand = new OnNotifyClickSendToThirdAppSendCommand(message);
            onNotifyClickSendToThirdAppSendCommand.setNotifyId(notifyId);
            onNotifyClickSendToThirdAppSendCommand.buildNotificationItem();
            onNotifyClickSendToThirdAppSendCommand.setNotificationTime(notificationShowTime);
            encryptCommand(onNotifyClickSendToThirdAppSendCommand, notifyId, context);
            return onNotifyClickSendToThirdAppSendCommand;
        } catch (Exception e) {
            Logger2.errorWithCause("CommandCreater", "createNotifyClickSendToThirdAppCommand error: ", e);
            return null;
        }
    }

    /**
     * Uses event type 0 and keeps the message's own sticky value. The null check before signing
     * passes a null from createOnMessageCommand straight through to the caller.
     */
    public static OnMessageCommand createOnMessageSendCommand(StoredMessage message) {
        if (message == null) {
            Logger2.error("CommandCreater", "createOnMessageSendCommand error： msg is null");
            return null;
        }
        Context context = PushCoreController.getInstance().getContext();
        try {
            // This parse only labels failures inside encryptCommand; createOnMessageCommand parses
            // the id again for the notify id. A non-numeric id throws here and the method returns
            // null.
            long notifyId = Long.valueOf(message.getMessageId()).longValue();
            OnMessageCommand onMessageCommand = createOnMessageCommand(message, 0);
            if (onMessageCommand != null) {
                encryptCommand(onMessageCommand, notifyId, context);
                return onMessageCommand;
            }
            return onMessageCommand;
        } catch (Exception e) {
            Logger2.error("CommandCreater", "createOnMessageSendCommand error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same as createOnMessageSendCommand, but with event type 1 and sticky forced to false. There
     * is no null check, so a null from createOnMessageCommand makes setSticky throw
     * NullPointerException. The catch turns that into a null result.
     */
    public static OnMessageCommand createOnMessageSendCommandWithFlag(StoredMessage message) {
        if (message == null) {
            Logger2.error("CommandCreater", "createOnMessageSendCommand error： msg is null");
            return null;
        }
        Context context = PushCoreController.getInstance().getContext();
        try {
            long notifyId = Long.valueOf(message.getMessageId()).longValue();
            OnMessageCommand onMessageCommand = createOnMessageCommand(message, 1);
            onMessageCommand.setSticky(false);
            encryptCommand(onMessageCommand, notifyId, context);
            return onMessageCommand;
        } catch (Exception e) {
            Logger2.error("CommandCreater", "createOnMessageSendCommand error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Shared builder for both on-message factories. The content is the push message bytes decoded
     * as UTF-8, and eventType is stored on the inner transmission message. The wakeup time is set
     * only for messages that are not selected. Any exception, including a non-numeric id, gives
     * null.
     */
    private static OnMessageCommand createOnMessageCommand(StoredMessage message, int eventType) {
        if (message == null) {
            Logger2.error("CommandCreater", "createOnMessageSendCommand error： msg is null");
            return null;
        }
        try {
            long messageId;
            messageId = Long.valueOf(message.getMessageId());
            OnMessageCommand onMessageCommand = new OnMessageCommand();
            onMessageCommand.setMessageInfo(message.getMessageInfo());
            onMessageCommand.setContent(message.getMessageInfo().getPushMessage().toStringUtf8());
            onMessageCommand.setNotifyId(messageId);
            onMessageCommand.setSticky(message.isSticky());
            onMessageCommand.setEventType(eventType);
            if (!message.isSelected()) {
                onMessageCommand.setVpushWakeup(message.getPullingUpTime());
            }
            return onMessageCommand;
        } catch (Exception e) {
            Logger2.error("CommandCreater", "createOnMessageSendCommand error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Builds a recycle receipt whose message id and notify id are both the stored message id.
     */
    public static RecycleMsgReceiveCommand createOnRecycleMsgReceiveCommand(StoredMessage message) {
        if (message == null) {
            Logger2.error("CommandCreater", "createOnRecycleMsgReceiveCommand error： msg is null");
            return null;
        }
        RecycleMsgReceiveCommand recycleMsgRequestReceivedCommand = null;
        try {
            Context context = PushCoreController.getInstance().getContext();
            long uid = Long.valueOf(message.getMessageId()).longValue();
            recycleMsgRequestReceivedCommand = new RecycleMsgReceiveCommand();
            recycleMsgRequestReceivedCommand.setMessageId(uid);
            recycleMsgRequestReceivedCommand.setNotifyId(uid);
            recycleMsgRequestReceivedCommand.setAppType(message.getMessageInfo().getAppType());
            encryptCommand(recycleMsgRequestReceivedCommand, uid, context);
            return recycleMsgRequestReceivedCommand;
        } catch (Exception e) {
            Logger2.error("CommandCreater", "createOnMessageSendCommand error: " + e.getMessage());
            // The command is created before signing. If encryptCommand throws, this returns that
            // unsigned command; if the id parse throws first, it returns null.
            return recycleMsgRequestReceivedCommand;
        }
    }

    /**
     * Signs t.getPayloadKey() with the private key from the key pair manager. The signature is
     * computed over the payload key as it stands at this moment, so every factory must call this
     * after all fields that feed getPayloadKey are set. It throws when the key cannot be parsed or
     * the signature is empty, and logs j, the notify id, through the context. Callers catch the
     * exception and drop the command.
     */
    protected static <T extends NotifyCommand> void encryptCommand(T t, long j, Context context) throws Exception {
        PrivateKey rsaPrivateKey = null;
        try {
            rsaPrivateKey = RsaUtils.parsePrivateKey(SecurityKeyPairManager.getInstance().getPrivateKey());
        } catch (Exception e) {
            Logger2.debug("CommandCreater", "生成秘钥失败");
            Logger2.logWithContext(context, "生成秘钥失败");
            throw new Exception("生成秘钥失败");
        }
        String sign = RsaUtils.signToBase64(t.getPayloadKey(), rsaPrivateKey);
        // An empty signature is treated as a failure, so setSecurityContent is reached only with a
        // non-empty value.
        if (TextUtils.isEmpty(sign)) {
            Logger2.logWithValue("CommandCreater", "消息加密失败:", j);
            Logger2.logWithContext(context, "消息加密失败:" + j);
            throw new Exception("消息加密失败:" + j);
        }
        t.setSecurityContent(sign);
    }
}
