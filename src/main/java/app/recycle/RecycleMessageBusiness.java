/*
 * Handles recycle (revoke) instructions for push messages. Instructions are parsed from JSON, then
 * either cached as rules through statisticsReporter or resolved to concrete targets: stored
 * messages by message id, keyword or core SDK tag, or a posted notification by notify id. Those
 * targets are withdrawn locally, by a client command, or through the push engine's undo call.
 * Results are reported twice, as an offline report tagged "00070|050" and as a dispatch receipt
 * tied to the instruction's own stored message. A separate path cancels a posted notification when
 * a cached rule matches it, and cancelNotification records cancelled ids that isMessageRecycled
 * later consumes.
 */
package app.recycle;

import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import sender.CommandSender;
import app.push.PushConfig;
import dispatch.DispatchManager;
import app.push.command.CommandCreater;
import ad.util.MessageIdentity;
import app.message.OfflineMessage;
import push.scene2.SceneMultipleManager;
import push.notify.OpenControlNotifyController;
import app.platform.MessageUtil;
import recycle.RecycleDispatcher;
import recycle.RecycleInstruction;
import app.report.ReporterCenter;
import app.scene3.SceneNotifyManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Supplies the message-level hooks of AbstractRecycleBusiness. The inherited pushMessage,
 * pushProvider, statisticsReporter and tag fields are shared by most methods here.
 */
public class RecycleMessageBusiness extends AbstractRecycleBusiness {
    /**
     * Push engine handle for undo requests and notify-id lookups; the two sendUndo methods skip
     * their call when it is null.
     */
    private IPushInterface pushInterface;
    /**
     * Ids whose notifications were cancelled by cancelNotification. The list is created on first
     * add and drained one entry at a time by isMessageRecycled.
     */
    private List<String> cancelledMsgIds;

    /**
     * The first five arguments go unchanged to the superclass; only the push interface is kept
     * here.
     */
    public RecycleMessageBusiness(MessageStore provider, ReporterCenter push, String sdkVersion, PushConfig pkgName, RecycleDispatcher paramMap, IPushInterface dispatchReceiptListener) {
        super(provider, push, sdkVersion, pkgName, paramMap);
		pushInterface = dispatchReceiptListener;
    }

    /**
     * Used for revoke type 3. Returns null for a null input list, otherwise a new list that may be
     * empty. Null entries, entries without MessageInfo and entries whose package differs from the
     * instruction are skipped before the keyword test.
     */
    private List<MessageStore.StoredMessage> matchByKeyword(List<MessageStore.StoredMessage> paramMsgInfo, RecycleInstructionMsg entryList) {
        if (paramMsgInfo == null) {
            Logger2.warn("RecycleMessageBusiness", " getMatchMsgByKeyWord is null ");
            return null;
        } 
		String recycleInstructionMsg = entryList.getKeyword();
        List<MessageStore.StoredMessage> recycleMsgList = new ArrayList<>();
        for (MessageStore.StoredMessage storedMessage : paramMsgInfo) {
            if (storedMessage == null) {
                Logger2.debug("RecycleMessageBusiness", " getMatchMsgByKeyWord storedMessage is null ");
                continue;
            } 
            if (storedMessage.getMessageInfo() == null) {
                Logger2.info("RecycleMessageBusiness", " getMatchMsgByKeyWord MessageInfo is null msgid= ", storedMessage.getMessageId());
                continue;
            } 
            if (!isPkgMatch(storedMessage, entryList)) {
                Logger2.log("RecycleMessageBusiness", " getMatchMsgByKeyWord pkg name not match msg pkg =  ", storedMessage.getLargeIconUrl(), " recycle msg pkg= ", entryList.getPkgName());
                continue;
            } 
            // matchesKeyword returns false for an empty keyword, so an empty keyword would match
            // nothing here; queryMatchingMessages rejects that case before calling.
            boolean result = matchesKeyword(storedMessage, recycleInstructionMsg);
            if (result)
                recycleMsgList.add(storedMessage); 
        } 
        return recycleMsgList;
    }
	
    /**
     * Resolves the single message named by the instruction's message id. A missing message returns
     * the given list unchanged, while a package mismatch returns null after reporting event 2154,
     * so callers can tell "nothing found" from "refused".
     */
    private List<MessageStore.StoredMessage> collectByMsgId(RecycleInstructionMsg entryList, List<MessageStore.StoredMessage> recycleMsgList) {
        long msgId = entryList.getMessageId(); 
        if (msgId <= 0L) {
            Logger2.log("RecycleMessageBusiness", " getRecycleMsgByRecycleInstructionMsg  is null msgId= ", msgId);
            return null;
        } 
        // Lookup is keyed by the decimal message id and the instruction's user, so the same id
        // under another user is not found.
        MessageStore.StoredMessage recycleMsg = pushMessage.getMessage(String.valueOf(msgId), entryList.getUserId());
        if (recycleMsg == null || recycleMsg.getMessageInfo() == null) {
            return recycleMsgList;
        } 
        if (!isPkgMatch(recycleMsg, entryList)) {
            reportMessageEvent(recycleMsg);
            Logger2.log("RecycleMessageBusiness", " getRecycleMsgByRecycleInstructionMsg fail pkgName Mismatch msgId= ", recycleMsg.getMessageId());
            return null;
        } 
        recycleMsgList.add(recycleMsg);
        return recycleMsgList;
    }
	
    /**
     * Delegates the time-window query to the store; the bounds come straight from the
     * instruction's start and end times.
     */
    private List<MessageStore.StoredMessage> queryStoredMessages(long paramLong1, long paramLong2) {
        return pushMessage.getMessagesBetween(paramLong1, paramLong2);
    }

    /**
     * Matches on the stored tag, not on the package reported elsewhere through getLargeIconUrl.
     * The caller has already rejected an empty pkgName.
     */
    private boolean isTargetPackage(MessageStore.StoredMessage storedMessage, String pkgName, int userId) {
        return (userId == storedMessage.getUserId() && pkgName.equals(storedMessage.getTag()));
    }

    /**
     * Fills the offline report from the stored message and the instruction. Keys already in params
     * win only for "extent"; the other keys are overwritten.
     */
    private void reportRecycleMsg(MessageStore.StoredMessage recycleMsg, RecycleInstructionMsg recycleInstructionMsg, HashMap<String, String> params) {
        if (pushProvider == null)
            return; 
        // reportRecycleMsg is also called with null (from revokeMessage), in which case the extent
        // defaults to an empty JSON object.
        if (params == null)
            params = new HashMap<>(); 
        MqttPublishPayload.MessageInfo messageInfo = recycleMsg.getMessageInfo();
        if (messageInfo != null) {
            params.put("app_id", String.valueOf(messageInfo.getAppId()));
            params.put("msgType", String.valueOf(messageInfo.getMessageType().getNumber()));
        } 
        params.put("omi", String.valueOf(recycleMsg.getMessageId()));
        params.put("kw", recycleInstructionMsg.getKeyword());
        params.put("rcsv", recycleInstructionMsg.getCoreSdkVer());
        params.put("message_id", recycleInstructionMsg.getInstructionMsgId());
        params.put("sysUserId", String.valueOf(recycleMsg.getUserId()));
        if (!params.containsKey("extent")) {
            try {
                params.put("extent", (new JSONObject()).toString());
            } catch (Exception ex) {
                Logger2.exception("RecycleMessageBusiness", "reportRecycleResult error ", ex);
            } 
        }
        Logger2.info("RecycleMessageBusiness", "reportRecycleMsg的params参数=：", params);
        // The true flag and the event tag are passed through unchanged to OfflineMessage; the same
        // tag is used by reportRecycleParams.
        OfflineMessage offlineMessage = new OfflineMessage("00070|050", params, true);
        pushProvider.report(offlineMessage);
    }

    /**
     * Notify-id variant of reportRecycleMsg. Message id and user come from the stored message when
     * present, else from the identity returned by the push engine, else they are left out.
     */
    private void reportRecycleParams(MessageIdentity messageIdentify, MessageStore.StoredMessage recycleMsg, RecycleInstructionMsg recycleInstructionMsg, HashMap<String, String> params) {
        if (pushProvider == null)
            return; 
        if (params == null)
            params = new HashMap<>(); 
        if (recycleMsg != null) {
            MqttPublishPayload.MessageInfo messageInfo = recycleMsg.getMessageInfo();
            if (messageInfo != null) {
                params.put("app_id", String.valueOf(messageInfo.getAppId()));
                params.put("msgType", String.valueOf(messageInfo.getMessageType().getNumber()));
            } 
            params.put("omi", String.valueOf(recycleMsg.getMessageId()));
            params.put("sysUserId", String.valueOf(recycleMsg.getUserId()));
        } else if (messageIdentify != null) {
            params.put("omi", String.valueOf(messageIdentify.getMessageId()));
            params.put("sysUserId", String.valueOf(messageIdentify.getUserId()));
        } 
        params.put("kw", recycleInstructionMsg.getKeyword());
        params.put("rcsv", recycleInstructionMsg.getCoreSdkVer());
        params.put("message_id", recycleInstructionMsg.getInstructionMsgId());
        // -1 marks an instruction without a notify id. Only notify-id instructions add the
        // package, effective time, notify id and frequency keys.
        if (recycleInstructionMsg.getNotifyId() != -1) {
            params.put("pkg", recycleInstructionMsg.getPkgName());
            params.put("effectiveTime", String.valueOf(recycleInstructionMsg.getEffectiveTime()));
            params.put("notify_id", String.valueOf(recycleInstructionMsg.getNotifyId()));
            params.put("recyclingfrequency", String.valueOf(recycleInstructionMsg.getRecyclingFrequency()));
        } 
        // With no caller-supplied extent, a null identity produces
        // {"result":"1","reason":"notification not found"}; otherwise the extent is an empty JSON
        // object.
        if (!params.containsKey("extent")) {
            try {
                JSONObject jSONObject = new JSONObject();
                if (messageIdentify == null) {
                    jSONObject.put("result", "1");
                    jSONObject.put("reason", "notification not found");
                } 
                params.put("extent", jSONObject.toString());
            } catch (Exception ex) {
                Logger2.exception("RecycleMessageBusiness", "reportRecycleResult error ", ex);
            } 
        } 
        Logger2.info("RecycleMessageBusiness", "reportRecycleMsg的params参数=：", params);
        OfflineMessage offlineMessage = new OfflineMessage("00070|050", params, true);
        pushProvider.report(offlineMessage);
    }

    /**
     * Sends event 2154 for a message whose package did not match the instruction. The package
     * argument is empty when MessageInfo is null, and a non-numeric message id makes
     * Long.parseLong throw.
     */
    private void reportMessageEvent(MessageStore.StoredMessage recycleMsg) {
        MessageUtil.reportMessage(PushCoreController.getInstance().getContext(), (recycleMsg.getMessageInfo() == null) ? "" : recycleMsg.getSourcePackage(), Long.parseLong(recycleMsg.getMessageId()), 2154L, recycleMsg.getUserId());
    }

    /**
     * Called from the undo callback of sendUndoCommand. The engine's result code and description
     * become both the offline report's extent and the dispatch receipt.
     */
    private void reportRecycleResult(MessageStore.StoredMessage recycleMsg, RecycleInstructionMsg recycleInstructionMsg, String stoolId, String reason) {
        if (recycleMsg == null || recycleInstructionMsg == null) {
            Logger2.error("RecycleMessageBusiness", "reportRecycleResult error recycleMsg is empty or recycleInstructionMsg is empty ");
            return;
        } 
        HashMap<String, String> params = buildResultExtent(stoolId, reason, "reportRecycleResult");
        reportRecycleMsg(recycleMsg, recycleInstructionMsg, params);
        // The false argument is only echoed in a log line of reportFilteredMessage; hit or miss is
        // derived from stoolId equalling "0".
        reportFilteredMessage(recycleMsg, recycleInstructionMsg, stoolId, reason, false);
    }

    /**
     * Same as reportRecycleResult but for the notify-id path. Either a stored message or an engine
     * identity is enough to report.
     */
    private void reportRecycleResultByNotifyId(MessageIdentity messageIdentify, MessageStore.StoredMessage recycleMsg, RecycleInstructionMsg recycleInstructionMsg, String stoolId, String reason) {
        if ((recycleMsg == null && messageIdentify == null) || recycleInstructionMsg == null) {
            Logger2.error("RecycleMessageBusiness", "reportRecycleResultByNotifyId error recycleMsg is empty or recycleInstructionMsg is empty ");
            return;
        } 
        HashMap<String, String> params = buildResultExtent(stoolId, reason, "reportRecycleResultByNotifyId");
        reportRecycleParams(messageIdentify, recycleMsg, recycleInstructionMsg, params);
        reportFilteredMessage(recycleMsg, recycleInstructionMsg, stoolId, reason, true);
    }

    /**
     * Normalises null to an empty string so report values are never null.
     */
    private static String nullToEmpty(String paramString) {
        return (paramString == null) ? "" : paramString;
    }
	
    /**
     * Asks the push engine to withdraw a blocked message by its numeric id and user. The result
     * arrives through the listener.
     */
    private void sendUndoCommand(Context context, MessageStore.StoredMessage recycleMsg, RecycleInstructionMsg recycleInstructionMsg) {
        Logger2.info("RecycleMessageBusiness", "send undo command to push engine. message id: ", recycleMsg.getMessageId());
        Logger2.record(context, "向push引擎发送回收伪装通知命令，消息id: " + recycleMsg.getMessageId());
        // With no push interface nothing is sent and no result report is made for this message.
        if (pushInterface != null) {
           pushInterface.undoMessage(Long.parseLong(recycleMsg.getMessageId()), recycleMsg.getUserId(), new IPushInterface.HandleResultListener() {
               @Override
               public void onHandleResult(IPushInterface.SendFakeMessageResult result) {
                   // A null result is logged only; no report or receipt follows.
                   if (result == null) {
                      Logger2.warn("RecycleMessageBusiness", "push engine control error, result is null ");
                      Logger2.record(context, "push引擎管控失败，, result is null ");
                      return;
                   }
                   // Code 0 is treated as success and additionally reports event 1031 for the
                   // source package; every other code is logged as a failure.
                   if (result.getCode() == 0) {
                      Logger2.info("RecycleMessageBusiness", "undo fake message success, message id: ", recycleMsg.getMessageId(), " userId: ", recycleMsg.getUserId());
                      Logger2.record(context, "回收伪装通知成功，消息id: " + recycleMsg.getMessageId() + " userId: " + recycleMsg.getUserId());
                      MessageUtil.reportMessage(context, recycleMsg.getSourcePackage(), Long.parseLong(recycleMsg.getMessageId()), 1031L, recycleMsg.getUserId());
                   } else {
                      Logger2.info("RecycleMessageBusiness", "undo fake message ", recycleMsg.getMessageId(), "userId ", recycleMsg.getUserId(), " failed, code = ", result.getCode(), ", desc = ", result.getDescription());
                      Logger2.recordFailure(context, "回收伪装通知失败，原因：" + result.getDescription() + ", 消息id: " + recycleMsg.getMessageId() + " userId: " + recycleMsg.getUserId());
                   }
                   // Runs for every non-null result, so both success and failure reach the offline
                   // report and the dispatch receipt.
                   RecycleMessageBusiness.this.reportRecycleResult(recycleMsg, recycleInstructionMsg, String.valueOf(result.getCode()), result.getDescription());
               }
           });
        }
    }

    /**
     * Withdraws by notify id and package instead of message id. recycleMsg may be null when
     * reportRevokeResult found no stored message.
     */
    private void sendUndoByNotifyId(Context context, MessageIdentity messageIdentify, RecycleInstructionMsg recycleInstructionMsg, MessageStore.StoredMessage recycleMsg) {
        Logger2.info("RecycleMessageBusiness", "undoFakeMsgByNotifyId  send undo command to push engine. message : ", messageIdentify, " recycleInstructionMsg= ", recycleInstructionMsg);
        Logger2.record(PushCoreController.getInstance().getContext(), "undoFakeMsgByNotifyId 向push引擎发送回收伪装通知命令，消息id: " + messageIdentify + " recycleInstructionMsg= " + recycleInstructionMsg);
        if (pushInterface != null) {
           // The user comes from the engine's identity, while notify id and package come from the
           // instruction.
           pushInterface.undoMessage(recycleInstructionMsg.getNotifyId(), recycleInstructionMsg.getPkgName(), messageIdentify.getUserId(), new IPushInterface.HandleResultListener() {
               @Override
               public void onHandleResult(IPushInterface.SendFakeMessageResult result) {
                   if (result == null) {
                      Logger2.warn("RecycleMessageBusiness", "push engine control error, result is null ");
                      Logger2.record(context, "push引擎管控失败，, result is null ");
                      return;
                   }
                   // Success handling needs the stored message for its source package. With code 0
                   // but no stored message, this falls into the failure log, yet the receipt below
                   // still sees "0" and reports a hit.
                   if (result.getCode() == 0 && recycleMsg != null) {
                      Logger2.log("RecycleMessageBusiness", "undo fake message success, message id: ", result.getMsgId(), " userId: ", messageIdentify.getUserId());
                      Logger2.record(context, "回收伪装通知成功，消息id: " + result.getMsgId() + " userId: " + messageIdentify.getUserId());
                      MessageUtil.reportMessage(context, recycleMsg.getSourcePackage(), result.getMsgId(), 1031L, messageIdentify.getUserId());
                   } else {
                      Logger2.info("RecycleMessageBusiness", "undo fake message recycleInstructionMsg: ", recycleInstructionMsg, " failed, code = ", result.getCode(), ", desc = ", result.getDescription(), " recycleMsg isempty=  ", recycleMsg == null);
                      Logger2.recordFailure(context, "回收伪装通知失败，原因：" + result.getDescription() + ", recycleInstructionMsg: " + String.valueOf(recycleInstructionMsg));
                   } 
                   // Runs for every non-null result, whichever branch logged it.
                   RecycleMessageBusiness.this.reportRecycleResultByNotifyId(messageIdentify, recycleMsg, recycleInstructionMsg, String.valueOf(result.getCode()), result.getDescription());
               }
           });
        }
    }

    /**
     * Withdraws every cached message of a package for one user. The cache comes from the MQTT
     * connection, not from the inherited message store.
     */
    @Override
    public void cancelNotification(String pkgName, int userId) {
        if (TextUtils.isEmpty(pkgName))
            return; 
        List<MessageStore.StoredMessage> messageList = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache().getAllMessages();
        if (CollectionUtils.isEmpty(messageList)) {
            Logger2.warn("RecycleMessageBusiness", "not have pull third message");
            return;
        } 
        for (MessageStore.StoredMessage message : messageList) {
            // A message must match both the tag and the user id.
            if (isTargetPackage(message, pkgName, userId)) {
                // The id is recorded before the undo request, so isMessageRecycled can report it
                // even if the engine's callback has not arrived yet.
                addCancelledId(message.getMessageId());
				// This listener only logs the engine's code; no offline report or receipt is
				// produced on this path.
				pushInterface.undoMessage(Long.parseLong(message.getMessageId()), userId,  new IPushInterface.HandleResultListener() {
						@Override
						public void onHandleResult(IPushInterface.SendFakeMessageResult result) {
						    if (result == null) {
                              Logger2.warn("RecycleMessageBusiness", "push engine control error, result is null ");
						      return;
						    }
						    Logger2.log("RecycleMessageBusiness", "cancel message result code:", result.getCode(), " msgId:", message.getMessageId());
                        }
                }); 
				Logger2.log("RecycleMessageBusiness", "land page pkg uninstall, cancel notification: ", pkgName, " msgId:", message.getMessageId());
            } 
        } 
    }

	/**
	 * Consumes one recorded cancellation. For example, after cancelNotification added "42" once,
	 * the first call with "42" returns true and a second returns false. An empty or null id, or no
	 * list yet, returns false.
	 */
	@Override
	public boolean isMessageRecycled(String msgId) {
        if (cancelledMsgIds == null || TextUtils.isEmpty(msgId))
            return false; 
		return cancelledMsgIds.remove(msgId);
	}

    /**
     * Decides whether a newly posted notification is covered by a cached recycle rule; if it is,
     * cancels it and sends a hit receipt. Any exception returns false, and true is returned once
     * the notification key has been handed for cancellation, even when the receipt is skipped.
     */
    @Override
    public boolean matchesNotification(StatusBarNotification statusBarNotification, int userId, long realMessageId) {
        if (statusBarNotification == null) {
			return false; 
		}
        try {
            Notification notification = statusBarNotification.getNotification();
            if (notification == null || notification.extras == null)
                return false; 
            // An "override_pkgname" extra takes precedence over the posting package when looking
            // up notify-id rules.
            String overridePkgName = notification.extras.getString("override_pkgname");
            if (TextUtils.isEmpty(overridePkgName))
                overridePkgName = statusBarNotification.getPackageName(); 
            // The extra's default of -1 triggers the fallback, for example a notification without
            // the extra and with sbn id 7 uses notifyId 7.
            int notifyId = notification.extras.getInt("notify_id", -1);
            if (notifyId == -1) {
                notifyId = statusBarNotification.getId();
                Logger2.log("RecycleMessageBusiness", "interceptRecycledNotification: notifyId not in extras, fallback to sbn.getId()=", notifyId);
            } 
			// Without the rule holder no match is possible, so the notification is left alone.
			if (statisticsReporter == null)
                return false; 
			
            RecycleDispatcher.InstructionPair instructionPair = null;
            // A real push message id (neither 0 nor -1) selects the message-id rule lookup;
            // otherwise rules are looked up by package, notify id and user.
            if (realMessageId != 0L && realMessageId != -1L) {
                MessageStore.StoredMessage storedMessage = (pushMessage != null) ? pushMessage.getMessage(String.valueOf(realMessageId), userId) : null;
                if (storedMessage != null)
                    instructionPair = statisticsReporter.buildRecycleRequest(storedMessage); 
            } else if (notifyId != -1) {
				RecycleInstruction recycleInstruction = statisticsReporter.createRecycleInstruction(overridePkgName, notifyId, userId, null);
                if (recycleInstruction != null)
                    instructionPair = new RecycleDispatcher.InstructionPair(recycleInstruction, "notifyId"); 
            } 
            // A pair without an instruction counts as no match.
            if (instructionPair == null || instructionPair.instruction == null) {
                Logger2.log("RecycleMessageBusiness", "interceptRecycledNotification: no recycle rule matched, pushId=", realMessageId);
                return false;
            } 
            Logger2.log("RecycleMessageBusiness", "interceptRecycledNotification: message ", realMessageId, " has been recycled by ", instructionPair.messageId, ", cancelling notification");
            // Cancellation uses the notification key, so an empty key leaves the notification
            // posted while the method still goes on to report.
            String notificationKey = statusBarNotification.getKey();
            if (!TextUtils.isEmpty(notificationKey))
                PushInterfaceManager.getInstance().cancelNotifications(new String[] { notificationKey }); 
            // From here on only reporting remains; missing data skips the report but still returns
            // true.
            if (pushMessage == null) {
                Logger2.warn("RecycleMessageBusiness", "interceptRecycledNotification: mMessageStore is null, skip report");
                return true;
            } 
            RecycleInstruction recycleInstruction = instructionPair.instruction;
            // The receipt is attached to the instruction's own stored message, so it cannot be
            // sent if that message is gone.
            MessageStore.StoredMessage instructionMsg = pushMessage.getMessage(recycleInstruction.getInstructionMsgId(), recycleInstruction.getUserId());
            if (instructionMsg == null) {
                Logger2.log("RecycleMessageBusiness", "interceptRecycledNotification: instructionMsg not found, instructionMsgId=", recycleInstruction.getInstructionMsgId(), ", skip report");
                return true;
            } 
            // May be null on the notify-id path (realMessageId 0 or -1); buildRecycleParams then
            // falls back to the instruction's values.
            MessageStore.StoredMessage recycleMsg = pushMessage.getMessage(String.valueOf(realMessageId), userId);
            // Always a hit here, which sends dispatch code 2508.
            dispatchRecycleReceipt(recycleMsg, instructionMsg, recycleInstruction, true, "onNotificationPosted intercepted");
            Logger2.log("RecycleMessageBusiness", "interceptRecycledNotification: recyclePath=", instructionPair.messageId, 
					   " instructionMsgId=", recycleInstruction.getInstructionMsgId(), " recycledMsgId=", realMessageId);
        } catch (Exception ex) {
            Logger2.exception("RecycleMessageBusiness", "interceptRecycledNotification error", ex);
            return false;
        } 
        return true;
    }

	/**
	 * Caches a parsed instruction as a rule for later matching, choosing one of three paths.
	 * Nothing is cached for a null instruction, and errors are logged and swallowed.
	 */
	@Override
	protected void prepareRecycle(RecycleInstructionMsg recycleMessageInfo) {
        try {
            if (recycleMessageInfo != null) {
				String pkgName = recycleMessageInfo.getPkgName();
                int userId = recycleMessageInfo.getUserId();
				IPushInterface.AppIdentity uid = new IPushInterface.AppIdentity(pkgName, userId);
                // Notify-id path. An effectiveTime of 0 or less never expires; a positive one
                // already in the past drops the instruction.
                if (recycleMessageInfo.getNotifyId() != -1) {
                    // For example effectiveTime 1000 with a current time of 2000 skips, while
                    // effectiveTime 0 is registered regardless of the clock.
                    if (recycleMessageInfo.getEffectiveTime() > 0L && System.currentTimeMillis() > recycleMessageInfo.getEffectiveTime()) {
                        Logger2.log("RecycleMessageBusiness", "cacheRecycleInstructionSync: NotifyId path skip, effectiveTime expired, effectiveTime=", recycleMessageInfo.getEffectiveTime());
                        return;
                    } 
                    RecycleInstructionMsg recycleInstruction = RecycleInstructionMsg.createNotifyRevoke(recycleMessageInfo.getMessageId(), recycleMessageInfo.getNotifyId(), pkgName, userId, recycleMessageInfo.getEffectiveTime(), recycleMessageInfo.getRecyclingFrequency(), recycleMessageInfo.getFilterType(), recycleMessageInfo.getInstructionMsgId());
                   statisticsReporter.registerCallback(uid, recycleInstruction);
                    Logger2.log("RecycleMessageBusiness", "cacheRecycleInstructionSync: NotifyId path, notifyId=", recycleMessageInfo.getNotifyId());
                } else if (!recycleMessageInfo.isRevokeType0Or1()) {
                    cacheFuzzyRecycleRule(recycleMessageInfo);
                    Logger2.log("RecycleMessageBusiness", "cacheRecycleInstructionSync: fuzzy path, revokeType=", recycleMessageInfo.getRevokeType());
                } else {
                    // Types 0 or 1 need a positive message id; with 0 or less nothing is cached
                    // and nothing is logged.
                    long messageId = recycleMessageInfo.getMessageId();
                    if (messageId > 0L) {
                        // Filter type -1 with no effective time is handled at once through
                        // handleRecycle instead of being registered as a rule.
                        if (recycleMessageInfo.getFilterType() == -1 && recycleMessageInfo.getEffectiveTime() <= 0L) {
                           statisticsReporter.handleRecycle(pkgName, messageId, userId);
                            Logger2.log("RecycleMessageBusiness", "cacheRecycleInstructionSync: simple MsgId path, recycleMsgId=", messageId);
                        } else {
                            // The same expiry rule as the notify-id path applies before a strategy
                            // rule is registered.
                            if (recycleMessageInfo.getEffectiveTime() > 0L && System.currentTimeMillis() > recycleMessageInfo.getEffectiveTime()) {
                                Logger2.log("RecycleMessageBusiness", "cacheRecycleInstructionSync: strategy MsgId path skip, effectiveTime expired, effectiveTime=", recycleMessageInfo.getEffectiveTime());
                                return;
                            } 
                            RecycleInstructionMsg recycleInstruction = RecycleInstructionMsg.createMessageIdRevoke(messageId, recycleMessageInfo.getFilterType(), recycleMessageInfo.getEffectiveTime(), recycleMessageInfo.getRecyclingFrequency(), pkgName, userId, recycleMessageInfo.getInstructionMsgId());
                            statisticsReporter.registerCallback(uid, recycleInstruction);
                            Logger2.log("RecycleMessageBusiness", "cacheRecycleInstructionSync: strategy MsgId path, recycleMsgId=", messageId);
                        } 
                    } 
                } 
            } 
        } catch (Exception ex) {
            Logger2.exception("RecycleMessageBusiness", "cacheRecycleInstructionSync error", ex);
        } 
    }
	
	/**
	 * Registers a keyword or core-SDK rule keyed by package and user, carrying the time window,
	 * effective time, frequency and filter type of the instruction.
	 */
	private void cacheFuzzyRecycleRule(RecycleInstructionMsg recycleMessageInfo) {
        // Expiry check matching prepareRecycle: only a positive effectiveTime earlier than now
        // skips.
        if (recycleMessageInfo.getEffectiveTime() > 0L && System.currentTimeMillis() > recycleMessageInfo.getEffectiveTime()) {
            Logger2.log("RecycleMessageBusiness", " cacheFuzzyRecycleRule skip, effectiveTime expired, revokeType=", recycleMessageInfo.getRevokeType(), " effectiveTime=", recycleMessageInfo.getEffectiveTime());
                        return;
        } 
        RecycleInstructionMsg recycleInstruction = RecycleInstructionMsg.createKeywordRevoke(recycleMessageInfo.getRevokeType(), recycleMessageInfo.getKeyword(), recycleMessageInfo.getCoreSdkVer(), recycleMessageInfo.getStartTime(), recycleMessageInfo.getEndTime(), recycleMessageInfo.getEffectiveTime(), recycleMessageInfo.getRecyclingFrequency(), recycleMessageInfo.getFilterType(), recycleMessageInfo.getPkgName(), recycleMessageInfo.getUserId(), recycleMessageInfo.getInstructionMsgId());
        IPushInterface.AppIdentity uid = new IPushInterface.AppIdentity(recycleMessageInfo.getPkgName(), recycleMessageInfo.getUserId());
       statisticsReporter.registerCallback(uid, recycleInstruction);
        Logger2.log("RecycleMessageBusiness", " cacheFuzzyRecycleRule success, revokeType=", recycleMessageInfo.getRevokeType(), " keyword=", recycleMessageInfo.getKeyword(), " coreSdkVer=", recycleMessageInfo.getCoreSdkVer());
    }
	
    /**
     * An empty version in the instruction matches any SDK; otherwise it must equal the inherited
     * tag exactly.
     */
    private boolean isCoreSdkMatch(RecycleInstructionMsg entryList) {
        if (TextUtils.isEmpty(entryList.getCoreSdkVer())) {
           return true;
		}
        return TextUtils.equals(tag, entryList.getCoreSdkVer());
    }

    /**
     * Case-sensitive substring test on the notification title or content. A message without
     * NotificationInfo never matches, and neither does an empty keyword.
     */
    private boolean matchesKeyword(MessageStore.StoredMessage storedMessage, String keyword) {
        if (TextUtils.isEmpty(keyword) || storedMessage == null) {
            Logger2.warn("RecycleMessageBusiness", " checkIsFuzzyQueryMsg storedMessage is null or keyword is empty ");
            return false;
        } 
        // Only the notification's visible text is searched, not its extras or payload.
        MqttPublishPayload.NotificationInfo notificationInfo = storedMessage.getNotificationInfo();
        if (notificationInfo != null) {
            String title = notificationInfo.getTitle();
            String content = notificationInfo.getContent();
            boolean matchTitle = false;
            if (!TextUtils.isEmpty(title))
                matchTitle = title.contains(keyword); 
            boolean matchTest = false;
            if (!TextUtils.isEmpty(content))
                matchTest = content.contains(keyword); 
            if (matchTitle || matchTest)
                return true; 
        } 
        return false;
    }

    /**
     * TextUtils.equals is null-safe, so two null values count as a match.
     */
    private boolean isPkgMatch(MessageStore.StoredMessage recycleMsg, RecycleInstructionMsg recycleInstructionMsg) {
        return TextUtils.equals(recycleMsg.getLargeIconUrl(), recycleInstructionMsg.getPkgName());
    }

    /**
     * Copies every instruction field into a RecycleInstruction so buildRecycleParams can read one
     * record type. The message id becomes the record's recycle message id.
     */
    private RecycleInstruction toRecycleRecord(RecycleInstructionMsg paramRecycleInstructionMsg) {
        RecycleInstruction recycleInstruction = new RecycleInstruction();
        recycleInstruction.setInstructionMsgId(paramRecycleInstructionMsg.getInstructionMsgId());
        recycleInstruction.setAppId(paramRecycleInstructionMsg.getAppId());
        recycleInstruction.setPkgName(paramRecycleInstructionMsg.getPkgName());
        recycleInstruction.setRecycleMsgId(paramRecycleInstructionMsg.getMessageId());
        recycleInstruction.setNotifyId(paramRecycleInstructionMsg.getNotifyId());
        recycleInstruction.setEffectiveTime(paramRecycleInstructionMsg.getEffectiveTime());
        recycleInstruction.setRecyclingFrequency(paramRecycleInstructionMsg.getRecyclingFrequency());
        recycleInstruction.setFilterType(paramRecycleInstructionMsg.getFilterType());
        recycleInstruction.setUserId(paramRecycleInstructionMsg.getUserId());
        recycleInstruction.setRevokeType(paramRecycleInstructionMsg.getRevokeType());
        recycleInstruction.setKeyword(paramRecycleInstructionMsg.getKeyword());
        recycleInstruction.setCoreSdkVer(paramRecycleInstructionMsg.getCoreSdkVer());
        recycleInstruction.setStartTime(paramRecycleInstructionMsg.getStartTime());
        recycleInstruction.setEndTime(paramRecycleInstructionMsg.getEndTime());
        return recycleInstruction;
    }
	
    /**
     * Builds the dispatch receipt map. recycle_result is "1" for a hit and "0" otherwise, and
     * missing instruction values fall back to the recycled message when one is given.
     */
    private static HashMap<String, String> buildRecycleParams(MessageStore.StoredMessage recycleMsg, RecycleInstruction recycleInstruction, boolean hit, String desc) {
        HashMap<String, String> params = new HashMap<>();
        params.put("recycle_result", hit ? "1" : "0");
        params.put("recycle_reason", nullToEmpty(desc));
        // Fall back to the recycled message's own values when the instruction lacks them
        String appId = nullToEmpty(recycleInstruction.getAppId());
        // For example an empty instruction app id with a message whose app id is 42 yields "42";
        // with no message or no MessageInfo the empty string is kept.
        params.put("recycle_appid", TextUtils.isEmpty(appId) && recycleMsg != null && recycleMsg.getMessageInfo() != null ? String.valueOf(recycleMsg.getMessageInfo().getAppId()) : appId);
        String pkgName = nullToEmpty(recycleInstruction.getPkgName());
        // The package fallback reads getLargeIconUrl, the same field isPkgMatch compares.
        params.put("recycle_pkg", TextUtils.isEmpty(pkgName) && recycleMsg != null ? nullToEmpty(recycleMsg.getLargeIconUrl()) : pkgName);
        String msgId;
        if (recycleMsg != null) {
            msgId = nullToEmpty(recycleMsg.getMessageId());
        } else {
            msgId = "";
        }
        // With no stored message the instruction's recycle message id is used, so the key is
        // always present.
        params.put("recycle_msg_id", TextUtils.isEmpty(msgId) ? String.valueOf(recycleInstruction.getRecycleMsgId()) : msgId);
        // Notify-id records leave out recycle_filter_type; all other records carry it along with
        // effective time and frequency.
        if (recycleInstruction.hasNotifyId()) {
            params.put("recycle_notify_id", String.valueOf(recycleInstruction.getNotifyId()));
            params.put("recycle_effective_time", String.valueOf(recycleInstruction.getEffectiveTime()));
            params.put("recycle_frequency", String.valueOf(recycleInstruction.getRecyclingFrequency()));
            return params;
        }
        params.put("recycle_filter_type", String.valueOf(recycleInstruction.getFilterType()));
        params.put("recycle_effective_time", String.valueOf(recycleInstruction.getEffectiveTime()));
        params.put("recycle_frequency", String.valueOf(recycleInstruction.getRecyclingFrequency()));
        return params;
    }

    /**
     * Wraps a result code and reason into an "extent" JSON entry. A code of "0" gives result "1",
     * and any other value, including null, gives "0".
     */
    private HashMap<String, String> buildResultExtent(String resultCode, String reason, String caller) {
        String failed = "0";
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("result", TextUtils.equals(resultCode, "0") ? "1" : failed);
            jSONObject.put("reason", reason);
            params.put("extent", jSONObject.toString());
            return params;
        } catch (Exception ex) {
            Logger2.exception("RecycleMessageBusiness", caller + " error ", ex);
            return params;
        }
    }

    /**
     * Sends a dispatch result for the instruction message, carrying the receipt map. Failures are
     * logged and not rethrown.
     */
    private void dispatchRecycleReceipt(MessageStore.StoredMessage recycleMsg, MessageStore.StoredMessage instructionMsg, RecycleInstruction recycleInstruction, boolean hit, String reason) {
        // 2508 is sent for a hit and 2509 for a miss.
        int code = 2508;
        if (!hit)
            code = 2509; 
        try {
            HashMap<String, String> hashMap = buildRecycleParams(recycleMsg, recycleInstruction, hit, reason);
            DispatchManager.getInstance().notifyDispatchResult(instructionMsg, code, hashMap);
        } catch (Exception ex) {
            Logger2.exception("RecycleMessageBusiness", "dispatchRecycleReceipt error ", ex);
        } 
    }

    /**
     * Keeps the messages whose package matches the instruction and, when a keyword is set, whose title or content contains it.
     */  
    private List<MessageStore.StoredMessage> removeDisMatchByCoreSdk(List<MessageStore.StoredMessage> paramMsgInfo, RecycleInstructionMsg recycleInstructionMsg) {
        if (paramMsgInfo == null) {
            Logger2.warn("RecycleMessageBusiness", " removeDisMatchMsg is null ");
            return null;
        }
        String keyword = recycleInstructionMsg.getKeyword();
        List<MessageStore.StoredMessage> recycleMsgList = new ArrayList<>();
        for (MessageStore.StoredMessage message : paramMsgInfo) {
            if (message == null) {
                Logger2.debug("RecycleMessageBusiness", " getMatchMsgByCoreSdkVer storedMessage is null ");
                continue;
            }
            if (message.getMessageInfo() == null) {
                Logger2.info("RecycleMessageBusiness", " getMatchMsgByCoreSdkVer MessageInfo is null msgid= ", message.getMessageId());
                continue;
            }
            if (!isPkgMatch(message, recycleInstructionMsg)) {
                Logger2.log("RecycleMessageBusiness", " getMatchMsgByKeyWord pkg name not match msg pkg =  ", message.getLargeIconUrl(), " recycle msg pkg= ", recycleInstructionMsg.getPkgName());
                continue;
            } 
            // With no keyword, every package-matching message is kept.
            if (TextUtils.isEmpty(keyword)) {
                recycleMsgList.add(message);
                continue;
            } 
            boolean result = matchesKeyword(message, keyword);
            if (result)
                recycleMsgList.add(message); 
        } 
        return recycleMsgList;
    }

    /**
     * Lazily creates a copy-on-write list; duplicate ids are kept, one per add.
     */
    private void addCancelledId(String msgId) {
        if (cancelledMsgIds == null)
            cancelledMsgIds = new CopyOnWriteArrayList<>(); 
        cancelledMsgIds.add(msgId);
    }

	/**
	 * Resolves revoke types 3 (keyword) and 2 (core SDK) over the instruction's time window. Any
	 * other type returns an empty list rather than null, while invalid type 3 or type 2 input
	 * returns null.
	 */
	@Override
	protected List<MessageStore.StoredMessage> queryMatchingMessages(RecycleInstructionMsg entryList) {
        if (entryList == null) {
            Logger2.warn("RecycleMessageBusiness", " getRecycleMsgByRecycleInstructionMsg error recycleInstructionMsg is null ");
            return null;
        } 
        List<MessageStore.StoredMessage> result = new ArrayList<>();
        Logger2.log("RecycleMessageBusiness", " removeDisMatchMsg getRevokeType is ", entryList.getRevokeType(), " keyword = ", entryList.getKeyword(), " coreSDkVer = ", entryList.getCoreSdkVer());
        // Type 3 needs a keyword. Messages are then filtered by package and keyword text.
        if (entryList.getRevokeType() == 3) {
            if (TextUtils.isEmpty(entryList.getKeyword())) {
                Logger2.warn("RecycleMessageBusiness", " removeDisMatchMsg getRevokeType And getKeyword is not match keyword is empty ");
                return null;
            }
            long start = entryList.getStartTime();
            long end = entryList.getEndTime();
			List<MessageStore.StoredMessage> allMessages = queryStoredMessages(start, end);
            result = matchByKeyword(allMessages, entryList);
        }
        // Type 2 needs a version equal to the inherited tag. Messages are then filtered by package
        // and, if set, keyword.
        if (entryList.getRevokeType() == 2) {
            if (TextUtils.isEmpty(entryList.getCoreSdkVer())) {
                Logger2.warn("RecycleMessageBusiness", " removeDisMatchMsg getRevokeType And getKeyword is not match coreSDkVer is empty ");
                return null;
            } 
            if (!isCoreSdkMatch(entryList)) {
                Logger2.log("RecycleMessageBusiness", " getRecycleMsgByRecycleInstructionMsg fail core SDK Mismatch recycle core SDK ", entryList.getCoreSdkVer());
                return null;
            } 
            long startTime = entryList.getStartTime();
            long endTime = entryList.getEndTime();
            List<MessageStore.StoredMessage> allMessages = queryStoredMessages(startTime, endTime);
            result = removeDisMatchByCoreSdk(allMessages, entryList);
        }
        return result;
	}

    /**
     * Resolves a message-id instruction to at most one stored message. Null means no usable id or
     * a package mismatch, while an empty list means the id was not found.
     */
    @Override
	protected List<MessageStore.StoredMessage> queryAllMessages(RecycleInstructionMsg entryList) {
        List<MessageStore.StoredMessage> result = new ArrayList<>();
        if (entryList.getMessageId() <= 0L) {
            Logger2.warn("RecycleMessageBusiness", " removeDisMatchMsg getRevokeType And getKeyword is not match msgID is empty ");
            return null;
        }
        // collectByMsgId may return the same empty list or null; the result is passed on as is.
        result = collectByMsgId(entryList, result);
        return result;
	}

	/**
	 * Asks the push engine which message produced the instruction's notification. Null is returned
	 * when the notify id is -1, the package is empty or the engine finds nothing.
	 */
	@Override
	protected MessageIdentity revokeByNotifyId(RecycleInstructionMsg entryList) {
        if (entryList == null) {
            Logger2.warn("RecycleMessageBusiness", " getRecycleMsgByNotifyId recycleInstructionMsg is empty ");
            return null;
        } 
        if (entryList.getNotifyId() == -1) {
            Logger2.warn("RecycleMessageBusiness", " getRecycleMsgByNotifyId notifyid is empty ");
            return null;
        } 
        int notifyId = entryList.getNotifyId();
        if (notifyId == -1 || TextUtils.isEmpty(entryList.getPkgName())) {
            Logger2.log("RecycleMessageBusiness", " getRecycleByNotifyId notifyId is null ", entryList);
            return null;
        } 
        // The lookup is by user, notify id and package. reportRevokeResult treats the returned
        // message id "-1" as "no stored message".
        MessageIdentity messageIdentity = pushInterface.getMessageByNotifyId(entryList.getUserId(), notifyId, entryList.getPkgName());
        if (messageIdentity == null) {
            Logger2.log("RecycleMessageBusiness", " getRecycleByNotifyId messageIdentity is null ", entryList);
            return null;
        } 
        Logger2.log("RecycleMessageBusiness", " getRecycleByNotifyId messageIdentity is  ", messageIdentity, " recycleInstructionMsg= ", entryList);
        return messageIdentity;
	}

	/**
	 * Parses the instruction JSON carried in entryId, then stamps it with the delivering package
	 * and the carrier message's id and user. Later reports and receipts look up that carrier
	 * message by these ids.
	 */
	@Override
	protected RecycleInstructionMsg parseRecycleMessage(String entryId, String pkgName, MessageIdentity uid) {
		RecycleInstructionMsg entryList = (new RecycleInstructionMsg()).parseFromJson(entryId);
        if (entryList == null)
            return null; 
        // These values overwrite anything parsed from the JSON.
        entryList.setPkgName(pkgName);
        entryList.setInstructionMsgId(uid.getMessageId());
        entryList.setUserId(uid.getUserId());
        return entryList;
	}

	/**
	 * Sends the dispatch receipt for an instruction. It is skipped when the instruction or its
	 * carrier message can no longer be found, and the hit flag comes from errorCode being "0", not
	 * from the boolean argument.
	 */
	@Override
	protected void reportFilteredMessage(MessageStore.StoredMessage message, RecycleInstructionMsg entryList, String errorCode, String errorMsg, boolean hit) {
        if (entryList == null) {
            Logger2.log("RecycleMessageBusiness", "reportRecycleReceiptViaLongConnection error recycleInstructionMsg is empty", " isNotifyIdPath= ", hit);
            return;
        }
        MessageStore.StoredMessage instructionMessage = null;
        if (pushMessage != null)
            instructionMessage = pushMessage.getMessage(entryList.getInstructionMsgId(), entryList.getUserId()); 
        if (instructionMessage == null) {
            Logger2.print("RecycleMessageBusiness", "reportRecycleReceiptViaLongConnection instructionMessage not found, msgId=" + entryList.getInstructionMsgId() + " skip");
            return;
        } 
        // For example errorCode "0" sends 2508 and errorCode "1" sends 2509.
        dispatchRecycleReceipt(message, instructionMessage, toRecycleRecord(entryList), TextUtils.equals(errorCode, "0"), errorMsg);
	}

    /**
     * Withdraws one matched stored message. The offline report is sent first, then the message is
     * recalled and the rule holder is told. The withdrawal then either goes through the push
     * engine (blocked messages) or to the app as a client command. Exceptions after the report are
     * logged and swallowed.
     */
    @Override
	protected void revokeMessage(MessageStore.StoredMessage message, RecycleInstructionMsg entryList) {
        if (message == null) {
            return;
        }
        try {
            // Because the report comes first, it is sent even if a later step throws, for example
            // on a non-numeric message id.
            reportRecycleMsg(message, entryList, null);
            MqttPublishPayload.MessageInfo messageInfo = message.getMessageInfo();
            Context context = PushCoreController.getInstance().getContext();
            long realMessageId = Long.parseLong(message.getMessageId());
            int appId = messageInfo.getAppId();
            String pkgName = messageInfo.getPackageName();
            int userId = message.getUserId();
            // Withdraws any pending delivery of this message for its own user before the
            // notification is handled.
            MessageUtil.recallWaitingMessage(context, String.valueOf(appId), pkgName, realMessageId, userId);
           statisticsReporter.handleRecycle(pkgName, realMessageId, entryList.getUserId());
       	   MessageIdentity uid = new MessageIdentity(String.valueOf(realMessageId), userId);
			pushMessage.hasMessage("", uid);
            Logger2.info("RecycleMessageBusiness", "undoMessage  delMsgId : ", realMessageId, " appid= ", appId, " pkgname= ", pkgName, " apptype = ", messageInfo.getAppType());
            // Blocked messages are shown by this process, so their pending tasks and open-control
            // command are removed and the engine is asked to undo. The result is reported later
            // from the undo callback.
            if (message.isBlocked()) {
                SceneNotifyManager.getInstance().removeTask(realMessageId);
                SceneMultipleManager.getInstance().cancelMessageTask(realMessageId);
                (OpenControlNotifyController.getInstance(context)).removeCommand(realMessageId);
                sendUndoCommand(context, message, entryList);
            } else {
                SceneNotifyManager.getInstance().removeTask(realMessageId);
                SceneMultipleManager.getInstance().cancelMessageTask(realMessageId);
                CommandSender.sendCommandToClient(context, 
                                           CommandCreater.createOnRecycleMsgReceiveCommand(message), 
										   message.getAppPackage(),
										   message.getUserId());
            } 
		} catch (Exception ex) {
            Logger2.exception("RecycleMessageBusiness", "undoLocalMessage error : ", ex);
        } 
    }

    /**
     * Handles the notify-id path once revokeByNotifyId has run. A null identity reports
     * "notification not found" with code "1", so the receipt is a miss (2509).
     */
    @Override
	protected void reportRevokeResult(MessageIdentity messageIdentity, RecycleInstructionMsg entryList) {
        if (messageIdentity == null) {
            reportRecycleParams(null, null, entryList, null);
            reportFilteredMessage(null, entryList, "1", "notification not found", true);
            return;
        } 
        try {
            MessageStore.StoredMessage storedMessage = null;
            // A message id of "-1" skips the store lookup, so the engine is asked to undo by
            // notify id with no stored message.
            if (!TextUtils.equals(messageIdentity.getMessageId(), "-1")) {
               storedMessage = pushMessage.getMessage(messageIdentity.getMessageId(), entryList.getUserId());
                if (storedMessage != null && storedMessage.getMessageInfo() != null) {
                    // A stored message of another package stops here after event 2154, with no
                    // offline report, recall or undo.
                    if (!TextUtils.equals(storedMessage.getLargeIconUrl(), entryList.getPkgName())) {
                        reportMessageEvent(storedMessage);
                        Logger2.log("RecycleMessageBusiness", " undoLocalMessageByNotifyId fail pkgName Mismatch msgId= ", storedMessage.getMessageId());
			             return;
                    } 
                } 
            } 
			// Reported before any recall, with the stored message when found and the engine
			// identity otherwise.
			reportRecycleParams(messageIdentity, storedMessage, entryList, null);
            // A found message is recalled; the engine undo follows only when it is blocked, so a
            // found non-blocked message gets no undo and no receipt here.
            if (storedMessage != null) {
                MqttPublishPayload.MessageInfo messageInfo = storedMessage.getMessageInfo();
                Context context = PushCoreController.getInstance().getContext();
                long realMessageId = Long.parseLong(storedMessage.getMessageId());
                MessageUtil.recallWaitingMessage(context, String.valueOf(messageInfo.getAppId()), messageInfo.getPackageName(), realMessageId, storedMessage.getUserId());
				
            	MessageIdentity uid = new MessageIdentity(String.valueOf(realMessageId), storedMessage.getUserId());
				pushMessage.hasMessage("", uid);
                Logger2.log("RecycleMessageBusiness", "undoLocalMessageByNotifyId  delMsgId : ", realMessageId, " appid= ", messageInfo.getAppId(), " pkgname= ", messageInfo.getPackageName(), " apptype = ", messageInfo.getAppType());
                if (storedMessage.isBlocked()) {
                    SceneNotifyManager.getInstance().removeTask(realMessageId);
                    SceneMultipleManager.getInstance().cancelMessageTask(realMessageId);
                    (OpenControlNotifyController.getInstance(context)).removeCommand(realMessageId);
                    sendUndoByNotifyId(context, messageIdentity, entryList, storedMessage);
                } 
            } else {
                // Without a stored message the engine undo still runs, and its callback reports
                // through reportRecycleResultByNotifyId.
                sendUndoByNotifyId(PushCoreController.getInstance().getContext(), messageIdentity, entryList, null);
            } 
        } catch (Exception ex) {
            Logger2.exception("RecycleMessageBusiness", "undoLocalMessageByNotifyId error : ", ex);
        } 
	}
}
