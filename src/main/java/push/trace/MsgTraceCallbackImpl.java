/*
 * Records each node's dispatch result for a push message into its message trace and saves the
 * trace. A result reaches onMessageNodeDispatchResult and then goes to a zero-delay timer task.
 * That task adds the node to the trace from MsgTraceManager and writes the trace to the database
 * when it was saved before or when dispatch is complete. Once dispatch is complete, the task drops
 * the local copy. Building an instance registers it as a message status listener, and a delayed
 * message is then forwarded to the log delegate as a node result.
 */
package push.trace;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.tracemessage.bean.TraceMessage;

import app.timer.TimerManager;

import app.callback.MessageStatusListener;

import app.push.ListenerRegistry;

import app.logging.LogStorageManager;

import app.logging.MsgTraceManager;

import ad.util.MessageIdentity;

import app.util2.Logger2;

public class MsgTraceCallbackImpl implements TraceCallback, MessageStatusListener {

    /**
     * Each construction registers this instance with the message status cache, so creating one
     * subscribes it to status callbacks.
     */
    public MsgTraceCallbackImpl() {
        ListenerRegistry.getInstance().getMessageStatusCache().register(this);
    }

    private synchronized void reportDispatchResult(final MessageIdentity messageIdentity, final int resultCode, final String nodeName
            , final boolean isDispatchComplete) {
        // Null or invalid identities are dropped before anything is scheduled. The lock covers
        // only this check and the scheduling, not the trace work that the timer runs later.
        if (messageIdentity == null || !messageIdentity.isValid()) {
            return;
        }

        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                TraceMessage traceMessage = MsgTraceManager.getInstance().obtainTraceMessage(messageIdentity, resultCode);
                if (traceMessage != null) {
                    MsgTraceManager.getInstance().addNode(traceMessage, resultCode, nodeName);
                    // A trace saved once is rewritten on every later node so the stored copy stays
                    // current. A trace never saved is written only when dispatch completes.
                    if (traceMessage.isHasSaveDb() || isDispatchComplete) {
                        saveTraceMessage(traceMessage);
                    }
                    //下发完成
                    if (isDispatchComplete) {
                        // Removal comes after the save so that the final node is persisted before
                        // the local copy is discarded.
                        MsgTraceManager.getInstance().removeLocal(messageIdentity);
                    }
                }
            }
        }, 0);

    }

    private boolean saveTraceMessage(TraceMessage traceMessage) {
        if (traceMessage == null) {
            Logger2.d("MsgTraceCallBackImpl", "  saveTraceMsgToDB tempTrace is null ");
            return false;
        }
        String mTraceContent = traceMessage.toJson().toString();
        // The node count stays 0 when the trace has no node list.
        int nodes = 0;
        if (traceMessage.getNodes() != null) {
            nodes = traceMessage.getNodes().size();
        }
        boolean mHasIntercept = traceMessage.isIntercepted();
        boolean success = MsgTraceManager.getInstance().getTraceDao().updateTraceMessage(traceMessage.getMsgId(), traceMessage.getUserId()
                , mTraceContent, nodes, 0, mHasIntercept);
        Logger2.d("MsgTraceCallBackImpl", "  saveTraceMsgToDB is success=" + success + " msgId = " + traceMessage.getMsgId());
        // Old data is pruned after every write attempt, whether or not the update succeeded.
        MsgTraceManager.getInstance().deleteOldData();
        return success;
    }

    @Override
    public void onMessageNodeDispatchResult(MessageIdentity messageIdentity, int packetId, String nodeTag, boolean isDispatchComplete) {
        Logger2.d("MsgTraceCallBackImpl", "onMessageNodeDispatchResult msgId= " + messageIdentity + " nodeName= " + nodeTag
                + " resultCode= " + packetId + "  isDispatchComplete is " + isDispatchComplete);
        // The packetId argument travels on as the result code recorded for the node.
        reportDispatchResult(messageIdentity, packetId, nodeTag, isDispatchComplete);
    }

    @Override
    public void onMessageDispatchSuccess(MessageStore.StoredMessage storedMessage) {
    }

    @Override
    public void onMessageIntercepted(MessageStore.StoredMessage storedMessage, int errorCode) {
    }

    @Override
    public void onMessageClear(MessageIdentity messageIdentity) {

    }

    @Override
    public void onMessageDelayed(MessageStore.StoredMessage storedMessage, int errorCode) {
        LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(storedMessage.getMessageRecord(), errorCode, "DelayNode", false);
    }

    @Override
    public void onMessageShow(MessageStore.StoredMessage storedMessage) {

    }


}
