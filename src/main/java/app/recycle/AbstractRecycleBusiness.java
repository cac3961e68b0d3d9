/*
 * Carries out a recall instruction against stored push messages. undoMessage parses the
 * instruction through a subclass hook and runs prepareRecycle on the calling thread. Then, on the
 * common thread pool, it either revokes directly by notify id, or queries the message store, drops
 * entries hit by the instruction's filterType bitmask and revokes the rest one by one. Subclasses
 * supply parsing, querying, revoking and reporting, while this class holds the shared store,
 * reporters, tag and settings and does the filtering. onPackageRemoved separately purges one
 * user's stored messages for a removed package.
 */
package app.recycle;

import java.util.ArrayList;
import java.util.List;

import ad.util.MessageIdentity;

import app.push.PushConfig;
import app.report.ReporterCenter;
import app.util2.AppLogger;
import app.util2.CollectionUtils;
import app.util2.ThreadPools;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MessageStore.StoredMessage;

import recycle.RecycleDispatcher;

/**
 * 撤回消息的实现基类，包含需要的公共参数
 * 用于提取公共方法和回调
 */
abstract class AbstractRecycleBusiness implements RecycleMessageCallback {
    //公共属性
    protected MessageStore pushMessage;
    protected app.report.ReporterCenter pushProvider;
    protected String tag;
    protected PushConfig pushSettings;
    protected RecycleDispatcher statisticsReporter;

    /**
     * Stores the collaborators as given, with no null checks, so pushMessage must be non-null
     * before onPackageRemoved runs.
     */
    public AbstractRecycleBusiness(MessageStore pushMessage, ReporterCenter pushProvider, String tag, PushConfig pushSettings, RecycleDispatcher statisticsReporter) {
        this.pushMessage = pushMessage;
        this.pushProvider = pushProvider;
        this.tag = tag;
        this.pushSettings = pushSettings;
        this.statisticsReporter = statisticsReporter;
    }

    /**
     * Called synchronously on the caller's thread before the background task is queued, so any
     * setup done here is finished before revocation starts.
     */
    abstract protected void prepareRecycle(final RecycleInstructionMsg recycleInstructionMsg);


    /**
     * Used for every revoke type other than 0 and 1 when no notify id is set; a null result skips
     * revocation entirely.
     */
    protected abstract List<MessageStore.StoredMessage> queryMatchingMessages(RecycleInstructionMsg recycleInstructionMsg);

    /**
     * Used for revoke types 0 and 1; its list still passes through filterByMessageType before
     * anything is revoked.
     */
    protected abstract List<MessageStore.StoredMessage> queryAllMessages(RecycleInstructionMsg recycleInstructionMsg);

    /**
     * Chosen whenever the instruction's notifyId is not -1; the store is not queried and
     * filterType is not applied on this path, and the result goes straight to reportRevokeResult.
     */
    protected abstract MessageIdentity revokeByNotifyId(RecycleInstructionMsg recycleInstructionMsg);

    /**
     * A null return makes undoMessage log and stop before prepareRecycle or any background work.
     */
    protected abstract RecycleInstructionMsg parseRecycleMessage(String packageName, String instructionMsgId, MessageIdentity sbn);

    /**
     * Invoked by filterByMessageType once per removed message; any exception it throws is caught
     * there, so filtering continues.
     */
    protected abstract void reportFilteredMessage(MessageStore.StoredMessage entity, RecycleInstructionMsg recycleInstructionMsg, String recycleType, String reason, boolean isExtended);

    /**
     * 判断消息是否应该被 filterType 过滤掉（不撤回）。
     * filterType 是位掩码：bit0(1)=transparent, bit1(2)=foreground, bit2(4)=groupSummary
     * 返回 true 表示消息命中 filterType → 从撤回列表中移除
     * @param entity 待判断的消息
     * @param filterType 撤回指令携带的过滤类型
     */
    private boolean shouldFilter(MessageStore.StoredMessage entity, int filterType) {
        // Worked example: filterType 3 sets bits 0 and 1, so a foreground message or a transparent
        // non-summary message is filtered, while a transparent group summary is kept because bit 2
        // is clear; with filterType 5 that same summary is filtered by the last check.
        boolean isTransparent = entity.isTransparent();
        boolean isForeground = entity.isForeground();
        boolean isGroupSummary = entity.isGroupSummary();
        // bit0 只命中非 groupSummary 的 transparent 消息
        if ((filterType & 1) != 0 && isTransparent && !isGroupSummary) {
            return true;
        }
        if ((filterType & 2) != 0 && isForeground) {
            return true;
        }
        return (filterType & 4) != 0 && isGroupSummary;
    }

    /**
     * Called once per surviving non-null message, in list order, on the pool thread.
     */
    protected abstract void revokeMessage(StoredMessage entity, RecycleInstructionMsg recycleInstructionMsg);

    abstract protected void reportRevokeResult(MessageIdentity sbn, RecycleInstructionMsg recycleInstructionMsg);

    @Override
    public void onPackageRemoved(String packageName, int userId) {
        // Removes each stored message whose user id matches and whose tag equals packageName,
        // leaving null entries and other users' messages; packageName must be non-null because
        // equals is called on it.
        List<StoredMessage> messages = pushMessage.getAllMessages();
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        for (StoredMessage message : messages) {
            if (message != null && message.getUserId() == userId && packageName.equals(message.getTag())) {
                pushMessage.removeMessage(message.getMessageId(), message.getMessageRecord());
            }
        }
    }

    @Override
    public void undoMessage(final String packageName, final String instructionMsgId, final MessageIdentity sbn) {
        final RecycleInstructionMsg recycleInstructionMsg = parseRecycleMessage(packageName, instructionMsgId, sbn);
        if(recycleInstructionMsg == null){
            AppLogger.log("RecycleMessageBusiness", " undoMessage error recycleInstructionMsg is null ");
            return;
        }
        // Runs before the task is queued, so its effects are already in place when the background
        // revocation reads the instruction.
        prepareRecycle(recycleInstructionMsg);

        // Querying, revoking and reporting all happen off the calling thread; undoMessage returns
        // without waiting for them.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try{
                    // 按通知id直撤，不走消息库查询
                    if(recycleInstructionMsg.getNotifyId() != -1){
                        MessageIdentity messageIdentity = revokeByNotifyId(recycleInstructionMsg);
                        reportRevokeResult(messageIdentity, recycleInstructionMsg);
                        // Returning here means filterType is never applied to notify-id recalls.
                        return;
                    }

                    // Types 0 and 1 take queryAllMessages and any other type takes
                    // queryMatchingMessages; for example an instruction from
                    // createMessageIdRevoke, type 1, goes to queryAllMessages.
                    final List<StoredMessage> messageList = recycleInstructionMsg.isRevokeType0Or1() ? queryAllMessages(recycleInstructionMsg) : queryMatchingMessages(recycleInstructionMsg);

                    if (messageList != null) {
                        List<StoredMessage> filteredList = filterByMessageType(messageList, recycleInstructionMsg);
                        for(StoredMessage messageEntity : filteredList){
                            // filterByMessageType drops nulls only when it actually filters, so
                            // with filterType -1 or 0 nulls can still reach this loop.
                            if(messageEntity == null){
                                continue;
                            }
                            revokeMessage(messageEntity, recycleInstructionMsg);
                        }
                    }
                }catch (Exception e){
                    // An exception from any hook ends the remaining revocations for this
                    // instruction and is only logged.
                    AppLogger.logError("RecycleMessageBusiness", " undoMessage error !!! ", e);
                }
            }
        });
    }

    /**
     * 根据 filterType 过滤消息列表
     * 若 filterType == -1（未设置）或 0（未指定），不过滤，全部返回
     * 其余值按位掩码判断，命中的消息被移除并以 2509 上报被过滤原因
     * @param messageList 待过滤的消息列表
     * @param recycleInstructionMsg 撤回指令（含 filterType 和 instructionMsgId）
     * @return 过滤后的消息列表
     */
    protected List<StoredMessage> filterByMessageType(List<StoredMessage> messageList, RecycleInstructionMsg recycleInstructionMsg) {
        if (CollectionUtils.isEmpty(messageList)) {
            return messageList;
        }

        int filterType = recycleInstructionMsg.getFilterType();

        // filterType == -1 表示未设置，不过滤
        if (filterType == -1 || filterType == 0) {
            return messageList;
        }

        // 其余值进入过滤
        List<StoredMessage> filteredList = new ArrayList<>();
        // Null entries are dropped here, unlike the early returns above, which hand back the input
        // list itself.
        for (StoredMessage messageEntity : messageList) {
            if (messageEntity == null) {
                continue;
            }

            if (shouldFilter(messageEntity, filterType)) {
                // 命中过滤条件，不撤回，上报2509
                AppLogger.logJoined("RecycleMessageBusiness", " filterByMessageType: message filtered out, msgId=",
                        messageEntity.getMessageId(), " filterType=", filterType);
                // Report failures are contained per message, so one failing report stops neither
                // this loop nor the later revocations.
                try {
                    reportFilteredMessage(messageEntity, recycleInstructionMsg,
                            "1", "filterType mismatch", false);
                } catch (Exception e) {
                    AppLogger.logError("RecycleMessageBusiness", " filterByMessageType report 2509 error, msgId=" + messageEntity.getMessageId(), e);
                }
            } else {
                filteredList.add(messageEntity);
            }
        }

        // Example: 5 non-null messages with 2 hit by the mask logs original size 5 and filtered
        // size 3.
        AppLogger.logJoined("RecycleMessageBusiness", " filterByMessageType: original size=", messageList.size(), " filtered size=", filteredList.size(), " filterType=", filterType);
        return filteredList;
    }

}
