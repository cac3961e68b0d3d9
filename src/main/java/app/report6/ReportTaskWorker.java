/*
 * Queues online stat messages and sends them on a handler thread, with at most five sends in
 * flight. The public enqueue methods fill concurrent queues or key-indexed arrays and post a
 * what-code, and onMessage maps each code to one step. 1 drains unsent messages, 2 sends the next,
 * 3 handles an online send result, 4 reports an offline message, 7 drops expired ones, 8 loads
 * stored messages and 9 releases delayed ones. scheduleSend debounces code 2. setContext starts
 * everything by posting code 8.
 */
package app.report6;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;

import app.message.BaseOnlineMessage;
import app.monitor2.MonitorCallback;
import app.push.online.OnlineMsgHandler;
import app.stat.MsgReportFrequencyHelper;
import app.util2.Logger2;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import push.message.HandlerWorker;
import push.statmsg.StatMsgStore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ReportTaskWorker extends HandlerWorker {
    /**
     * Valid messages from enqueueUnsent wait here until code 1 notifies the store callback for
     * each and moves it into sendQueue.
     */
    private Queue<BaseOnlineMessage> unsentQueue;
    private Queue<BaseOnlineMessage> sendQueue;
    private Queue<BaseOnlineMessage> delayedQueue;
    private OnlineMsgHandler sendStrategy;
    /**
     * Messages keyed by eventId for codes 3 and 4. A later put with the same eventId replaces the
     * earlier entry.
     */
    private SparseArray<BaseOnlineMessage> onlineMsgs;
    private SparseArray<BaseOnlineMessage> offlineMsgs;
    private StatMsgStore msgStore;
    private static ReportTaskWorker instance;
    /**
     * Number of sends started and not yet answered. sendNext stops at 5, and decrementReporting
     * never takes it below zero.
     */
    private volatile int numMsgReporting = 0;
    private volatile boolean cacheLoaded = false;

    private void cancelMessages() {
        if (handler == null) {
            return;
        }

        handler.removeMessages(2);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
    }

    private void initStore() {
        // Opens the stat store on first use and wires it as the send strategy's callback.
        if (msgStore == null) {
            msgStore = new StatMsgStore(context);
            msgStore.open();
            sendStrategy.setCallback(msgStore);
        }
    }

    private ReportTaskWorker() {
        unsentQueue = new ConcurrentLinkedQueue<BaseOnlineMessage>();
        sendQueue = new ConcurrentLinkedQueue<BaseOnlineMessage>();
        delayedQueue = new ConcurrentLinkedQueue<BaseOnlineMessage>();
        onlineMsgs = new SparseArray<BaseOnlineMessage>();
        offlineMsgs = new SparseArray<BaseOnlineMessage>();
        sendStrategy = new OnlineMsgHandler();
    }

    public static synchronized ReportTaskWorker getInstance() {
        if (instance == null) {
            instance = new ReportTaskWorker();
        }
        return instance;
    }

    private void sendDelayed() {
        if (delayedQueue.isEmpty()) {
            Logger2.d("ReportTaskSyncWorker", "mDelayedPendingSendMsgs.isEmpty()");
            return;
        }

        // Moves each message whose delay has ended into sendQueue and removes it through the
        // iterator. Messages still delayed stay until the next code 9.
        Iterator<BaseOnlineMessage> delayedMsg = this.delayedQueue.iterator();
        while (delayedMsg.hasNext()) {
            BaseOnlineMessage msg = delayedMsg.next();
            if (msg != null && !msg.isDelayed()) {
                sendQueue.offer(msg);
                delayedMsg.remove();
            }
        }
        if (!sendQueue.isEmpty()) {
            scheduleSend();
        }

    }

    /**
     * Runs on code 3. It frees one in-flight slot, then passes the retry count to the strategy,
     * which decides whether to resend. If it says yes, the same message goes back into the send
     * queue.
     */
    private void sendOnlineMsg(int msgKey, int retries) {
        decrementReporting();
        BaseOnlineMessage reportMsg = onlineMsgs.get(msgKey);
        boolean res = sendStrategy.onSendFail(context, reportMsg, retries);
        if (res) {
            sendQueue.offer(reportMsg);
        }
        if (!sendQueue.isEmpty()) {
            scheduleSend();
        }
    }

    /**
     * Runs on code 7. Each expired message is downgraded in the strategy and then removed from the
     * send queue. Counts that exceeded the upload limit are reported afterwards.
     */
    private void flushPending() {
        if (!sendQueue.isEmpty()) {
            Iterator<BaseOnlineMessage> statItemIt = sendQueue.iterator();
            while (statItemIt.hasNext()) {
                BaseOnlineMessage msg = statItemIt.next();
                if (msg != null && msg.isStatExpired(context)) {
                    removeFromCache(msg);
                    statItemIt.remove();
                }
            }
        }

        MsgReportFrequencyHelper.getInstance().reportOutOfLimit(context);
    }

    /**
     * Stored messages load only on the first call, replacing the current send and delayed queues.
     * A send is scheduled on every call.
     */
    private synchronized void loadCache() {
        initStore();
        sendStrategy.setCallback(msgStore);
        if (!cacheLoaded) {
            List<BaseOnlineMessage> messages = msgStore.getOnlineStatMsgs();
            if (messages != null) {
                delayedQueue.clear();
                sendQueue.clear();
                sendQueue.addAll(messages);
            }
            cacheLoaded = true;
        }

        scheduleSend();
    }

    private void removeFromCache(BaseOnlineMessage msg) {
        if (msg == null) {
            return;
        }

        sendStrategy.downgradeMsg(msg, context);
    }

    /**
     * Null and invalid entries are discarded. sendNext passes false because it schedules on its
     * own.
     */
    private void drainUnsent(boolean allowScheduling) {
        while (!unsentQueue.isEmpty()) {
            BaseOnlineMessage msg = unsentQueue.poll();
            if (msg == null || !msg.isValid()) {
                continue;
            }
            initStore();
            sendStrategy.notifyCallback(msg);
            sendQueue.offer(msg);

        }
        if (allowScheduling) {
            scheduleSend();
        }

    }

    /**
     * Sends the next pending message; at most 5 messages are reported at the same time.
     */
    private void sendNext() {
        drainUnsent(false);
        if (sendQueue.isEmpty()) {
            Logger2.d("ReportTaskSyncWorker", "mPendingSendMsgs.isEmpty()");
            return;
        }

        // With five sends in flight, the message stays queued. A later code 3 or 4, or
        // resetAndSend, frees a slot and reschedules.
        if (this.numMsgReporting >= 5) {
            Logger2.d("ReportTaskSyncWorker", "最多有5个消息同时上传，避免主推送流程受影响 mNumOfMsgReporting= " + numMsgReporting);
            return;
        }

        BaseOnlineMessage msg = sendQueue.poll();
        if (msg != null && msg.isDelayed()) {
            delayReport(msg);
        } else {
            // The in-flight count rises only when the strategy reports that the send started.
            if (sendStrategy.onSend(context, msg)) {
                numMsgReporting++;
            }
        }

        if (!sendQueue.isEmpty()) {
            scheduleSend();
        }
    }

    private void sendOfflineMsg(int msgKey) {
        decrementReporting();
        BaseOnlineMessage msg = this.offlineMsgs.get(msgKey);
        if (msg != null) {
            sendStrategy.reportMsg(msg);
            offlineMsgs.delete(msgKey);
        }
        if (!sendQueue.isEmpty()) {
            scheduleSend();
        }
    }

    private void decrementReporting() {
        if (this.numMsgReporting > 0) {
            this.numMsgReporting--;
        }
    }

    /**
     * Holds a still-valid message in delayedQueue and posts code 9 after its delay, so sendDelayed
     * can release it.
     */
    private synchronized void delayReport(BaseOnlineMessage msg) {
        if (msg == null || !msg.isValid()) {
            return;
        }
        if (handler == null) {
            return;
        }

        long delay = msg.getDelay();
        if (delay > 0) {
            this.delayedQueue.offer(msg);
            Logger2.d("ReportTaskSyncWorker", "msg will delay report in " + delay);
            handler.sendEmptyMessageDelayed(9, delay);
        }

    }

    private void scheduleSend() {
        // The connection state is only logged and does not stop scheduling.
        if (!MqttPushConnection.getInstance(context).isConnected()) {
            Logger2.d("ReportTaskSyncWorker", "onDelaySend  connection disconnected ");
        }

        // Debounce: any pending code 2 is removed and one new code 2 is posted 50 ms later, so
        // several calls within that window cause one send.
        if (handler != null) {
            handler.removeMessages(2);
            if (!sendQueue.isEmpty()) {
                handler.sendEmptyMessageDelayed(2, 50L);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Until the service is ready, every incoming code is ignored rather than kept for later.
        if (!PushCoreController.getInstance().serviceReadyToInit()) {
            Logger2.d("ReportTaskSyncWorker", "service not init, can not report");
            return;
        }
        if (context == null) {
            context = PushCoreController.getInstance().getContext();
        }
        Logger2.d("ReportTaskSyncWorker", "do msg type:" + msg.what);

        switch (msg.what) {
            case 1: {
                drainUnsent(true);
                return;
            }
            case 2: {
                sendNext();
                return;
            }
            case 3:
                sendOnlineMsg(msg.arg1, msg.arg2);
                return;
            case 4:
                sendOfflineMsg(msg.arg1);
                return;
            case 7:
                flushPending();
                return;

            case 8:
                loadCache();
                return;
            case 9:
                sendDelayed();
                return;
            default:
                break;
        }
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Posts code 8 so the stored messages load on the handler thread.
        handler.sendEmptyMessage(8);
    }

    public void postAction(final MonitorCallback action, final Map<String, String> params) {
        if (action == null) {
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    action.onParams(params);
                    Logger2.d("ReportTaskSyncWorker", "action: " + action);
                }
            });
        }
    }

    public synchronized void resetAndSend() {
        // Clears the in-flight count and any pending send, then schedules a new send if messages
        // are queued.
        resetCounter();
        scheduleSend();
    }

    public synchronized void resetCounter() {
        handler.removeMessages(2);
        this.numMsgReporting = 0;
    }

    public synchronized void enqueueUnsent(BaseOnlineMessage message) {
        if (message == null || !message.isValid()) {
            return;
        }

        // The message is queued from the caller's thread, and code 1 drains it on the handler
        // thread.
        unsentQueue.offer(message);
        Message msg = Message.obtain();
        msg.what = 1;
        postMessage(msg);
    }

    public synchronized void enqueueOnline(BaseOnlineMessage message, int retries) {
        if (message == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = message.eventId;
        msg.arg2 = retries;
        onlineMsgs.put(msg.arg1, message);
        postMessage(msg);
    }

    public synchronized void enqueueOffline(BaseOnlineMessage message) {
        if (message == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = message.eventId;
        offlineMsgs.put(msg.arg1, message);
        postMessage(msg);

    }

    public void cancel() {
        cancelMessages();
    }

    public void postDelayed(Runnable task, long delay) {
        if(handler != null) {
            handler.postDelayed(task, delay);
        }
    }
}
