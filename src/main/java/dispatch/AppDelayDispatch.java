/*
 * Holds push messages back per app and releases them later, as a base whose subclasses decide
 * which messages wait, how many fit and what code a hold returns. delayDispatch is the entry
 * point: it checks the app's queue and an exemption list, asks the subclass hooks, and appends the
 * message to that app's queue. Release goes through dispatchMessage, which dequeues the message,
 * adds its record to the exemption list and hands it to CoreMessageNodeManager; dispatch-success,
 * show and intercept callbacks later remove that exemption. delayDispatch, replaceSameNotifyIdMsg,
 * dispatchAllTimeout and dispatchTimeoutMessages are synchronized on the instance.
 */
package dispatch;

import app.callback.MessageStatusListener;
import app.callback.StatusListener;
import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.dispatcher.monitor.CoreMessageNodeManager;
import app.util2.Logger2;
import ad.util.MessageIdentity;
import app.push.ListenerRegistry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 延迟分发
 */
abstract class AppDelayDispatch implements StatusListener, MessageStatusListener {

    /**
     * Per-app queues of held messages; each list is created in delayDispatch as a
     * CopyOnWriteArrayList, so loops below that remove entries while iterating walk a snapshot and
     * do not throw.
     */
    private Map<IPushInterface.AppIdentity, List<StoredMessage>> delayedMsgs = new ConcurrentHashMap<>();
    /**
     * Records of messages already released from a queue; while a record is here, delayDispatch
     * passes the message through without holding it again. add does not check for duplicates, and
     * each remove clears one occurrence.
     */
    private List<MessageIdentity> noDelayMsgs = new CopyOnWriteArrayList<>();

    /**
     * Registers with the status and message-status caches so that onDelay and the onMessage
     * callbacks reach this instance.
     */
    AppDelayDispatch() {
        ListenerRegistry.getInstance().getStatusCache().register(this);
        ListenerRegistry.getInstance().getMessageStatusCache().register(this);
    }

    /**
     * False for a null message, a null record or a record whose isValid is false, so such messages
     * can never be exempt.
     */
    private boolean isInNoDelayList(StoredMessage message) {
        if (message != null && message.getMessageRecord() != null && message.getMessageRecord().isValid()) {
            return noDelayMsgs.contains(message.getMessageRecord());
        }
        return false;
    }

    /**
     * When the new message has a positive notify id, finds the first held message of the same app
     * with that id, reports it with code 2304, removes it and calls onNotifyIdReplaced; only one
     * match is handled. Example: the queue holds A with notify id 7 and new message B has id 7, so
     * A is dropped before B goes on.
     */
    private synchronized void replaceSameNotifyIdMsg(StoredMessage storedMessage) {
        if (storedMessage.getNotifyId() <= 0) {
            return;
        }
        List<StoredMessage> delayedMessages = getDelayedMessages(storedMessage.getAppIdentity());
        if (delayedMessages == null || delayedMessages.size() <= 0) {
            return;
        }

        for (StoredMessage message : delayedMessages) {
            if (message != null && message.getNotifyId() > 0 && message.getNotifyId() == storedMessage.getNotifyId()) {
                Logger2.d("AppDelayDispatch", "stopTheSameNotifyIdMsg！！！ notify id is is the same , so replace the last one," +
                        " old msg: " + message.getMessageRecord()
                        + ", new msg: " + storedMessage.getMessageRecord() + ", notify id:" + storedMessage.getNotifyId());
                // 最后一条消息 replace
                DispatchManager.getInstance().notifyDispatchResult(message, 2304, null);
                // 在缓存中删除
                delayedMessages.remove(message);
                // 回调最后一条消息
                onNotifyIdReplaced(message, storedMessage);
                return;
            }
        }
    }

    /**
     * Writes getDelayTime() into the message's create time when it is positive; zero or below
     * leaves the create time as it was. For the app-store subclass the value written is 16.
     */
    private void applyTimeout(StoredMessage msg) {
        if (msg != null) {
            long timeout = getDelayTime();
            if (timeout > 0) {
                msg.setCreateTime(timeout);
            }
        }
    }

    /**
     * 添加到不用延迟队列
     *
     * @param message
     */
    private void addToNoDelayList(StoredMessage message) {
        if (message != null && message.getMessageRecord() != null && message.getMessageRecord().isValid()) {
            noDelayMsgs.add(message.getMessageRecord());
        }
    }

    /**
     * 删除不用延迟队列
     *
     * @param message
     * @return
     */
    private boolean removeFromNoDelayList(StoredMessage message) {
        if (isInNoDelayList(message)) {
            Logger2.d("AppDelayDispatch", "deleteFromNoDelayList msg: " + message.getMessageRecord());
            return noDelayMsgs.remove(message.getMessageRecord());
        }
        return false;
    }

    /**
     * 当长链恢复时，处理缓存的消息（到达超时时间的）
     */
    private synchronized void dispatchAllTimeout() {
        // Each app's queue is scanned in turn; only displayable messages leave it.
        for (List<StoredMessage> list : delayedMsgs.values()) {
            dispatchTimeoutMessages(list);
        }
    }

    /**
     * Membership uses StoredMessage equality within the message's own app queue; a null message or
     * an app with no queue gives false.
     */
    protected boolean isInDelayQueue(StoredMessage message) {
        if (message != null) {
            List<StoredMessage> delayedMessages = getDelayedMessages(message.getAppIdentity());
            if (delayedMessages != null && delayedMessages.contains(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除延迟队列中的这条消息
     *
     * @param message
     * @return true, 删除成功，false 删除失败
     */
    protected boolean removeFromDelayQueue(StoredMessage message) {
        if (message == null) {
            return false;
        }
        List<StoredMessage> delayedMessages = getDelayedMessages(message.getAppIdentity());
        if (delayedMessages != null && delayedMessages.contains(message)) {
            return delayedMessages.remove(message);
        }
        return false;
    }

        /**
         * 将缓存的消息删除不分发
         *
         * @param message
         */
        protected void dropMessage(StoredMessage message, int errCode) {
            // 删除缓存
            removeFromDelayQueue(message);
            //不用再缓存队列中再存
            addToNoDelayList(message);
            //状态更新为错误
            DispatchManager.getInstance().notifyDispatchResult(message, errCode, null);
        }

    @Override
    public void onNotify(int type) {

    }

    /**
     * Any delay status triggers a pass over all queues; the type value is ignored.
     */
    @Override
    public void onDelay(int type) {
        Logger2.d("AppDelayDispatch", "AppDelayDispatch onLongConnectSuccess");
        dispatchAllTimeout();
    }

    /**
     * Dispatch success, show and intercept each end the message's exemption, so a later
     * delayDispatch of the same message is judged afresh by needDelay.
     */
    @Override
    public void onMessageDispatchSuccess(StoredMessage message) {
        removeFromNoDelayList(message);
    }

    @Override
    public void onMessageShow(StoredMessage message) {
        removeFromNoDelayList(message);

    }

    @Override
    public void onMessageIntercepted(final StoredMessage message, int interCode) {
        removeFromNoDelayList(message);
    }

    @Override
    public void onMessageDelayed(StoredMessage storedMessage, int errCode) {
    }

    @Override
    public void onMessageClear(MessageIdentity clearMessage) {

    }

    /**
     * Hook run before a message is queued: the base version only drops an older held message with
     * the same notify id and returns 0; a positive return makes delayDispatch refuse the message
     * with that code instead of queuing it.
     */
    protected int beforeAddToCache(StoredMessage storedMessage){
        replaceSameNotifyIdMsg(storedMessage);
        return 0;
    }

    /**
     * 入口方法
     *
     * @param msg
     * @return
     */
    public synchronized DelayResult delayDispatch(StoredMessage msg) {
        // Checks run in a fixed order: an already queued message gets the hold result again
        // without being re-queued, an exempt one gets a pass-through result, and only then do
        // needDelay and the hooks run.
        if (isInDelayQueue(msg)) {
            Logger2.d("AppDelayDispatch", "delayDispatch , msg has in delay queue , msg id: " + msg.getMessageRecord());
            return new DelayResult(true, false, getDelayResultCode());
        }
        if (isInNoDelayList(msg)) {
            Logger2.d("AppDelayDispatch", "delayDispatch , msg has in no delay queue , msg id: " + msg.getMessageRecord());
            return new DelayResult(false, false, 0);
        }
        // 是否延迟
        if (msg != null && needDelay(msg)) {
            // 处理不一样的通知，缓存
            int errCode = beforeAddToCache(msg);
            // Any positive code from beforeAddToCache, such as a subclass rejection, stops here
            // with the error flag set and nothing queued.
            if (errCode > 0) {
                Logger2.d("AppDelayDispatch", "delayDispatch , beforeAddToCache error , msg id: " + msg.getMessageRecord() + ", code = " + errCode);
                return new DelayResult(false, true, errCode);
            }
            // 添加到缓存队列
            IPushInterface.AppIdentity appIdentity = msg.getAppIdentity();
            // The app's queue is created on its first hold; the get-then-put pair runs under this
            // method's lock.
            List<StoredMessage> appMessages = delayedMsgs.get(appIdentity);
            if (appMessages == null) {
                appMessages = new CopyOnWriteArrayList<>();
                delayedMsgs.put(appIdentity, appMessages);
            }
            // 分发队列中的超时的消息
            dispatchTimeoutMessages(appMessages);
            // 如果列表中不存在该消息，将消息添加至缓存
            if (!appMessages.contains(msg)) {
                // 不超过队列最大值，添加到缓存
                if (appMessages.size() >= getMaxCacheSize()) {
                    // Displayable messages were released just before, which can free room. The cap
                    // is inclusive: with getMaxCacheSize() of 30 and 30 messages still held, the
                    // new message is refused with getMaxCacheErrorCode().
                    Logger2.d("AppDelayDispatch", "delayDispatch , addCache error , beyond max cache size。 msg id: " + msg.getMessageRecord() + ", code = " + getMaxCacheErrorCode());
                    return new DelayResult(false, true, getMaxCacheErrorCode());
                }
                appMessages.add(msg);
            } else {
                Logger2.d("AppDelayDispatch", "delayDispatch , has add to cache , msg id: " + msg.getMessageRecord());
                return new DelayResult(true, false, getDelayResultCode());
            }
            Logger2.d("AppDelayDispatch", "delayDispatch , before handleDelayLogic, msg id: " + msg.getMessageRecord());
            // Once the message is queued, the subclass decides the returned result.
            return handleDelayLogic(msg);
        }
        Logger2.d("AppDelayDispatch", "delayDispatch , not need delay , msg id: " + msg.getMessageRecord());
        return new DelayResult(false, false, 0);
    }

    abstract boolean needDelay(StoredMessage msg);

    /**
     * Upper bound per app queue, compared with >= before each add.
     */
    abstract int getMaxCacheSize();

    /**
     * Value applyTimeout writes into a released message's create time.
     */
    abstract long getDelayTime();

    abstract DelayResult handleDelayLogic(StoredMessage msg);

    /**
     * Called after the replaced message has been reported and removed; the second argument is the
     * message that took its notify id.
     */
    protected abstract void onNotifyIdReplaced(StoredMessage oldMessage, StoredMessage newMessage);

    abstract int getMaxCacheErrorCode();

    abstract int getDelayResultCode();

    /**
     * dispatch message and remove from message cache.
     *
     * @param message
     */
    protected void dispatchMessage(StoredMessage message) {
        // 删除缓存
        removeFromDelayQueue(message);
        //不用再缓存队列中再存
        addToNoDelayList(message);
        applyTimeout(message);
        // The record was added to the exemption list just before, so a message that comes back
        // into delayDispatch passes through instead of being queued again.
        CoreMessageNodeManager.getInstance().dispatchDelayed(message);
    }

    protected void dispatchAppAllMsg(IPushInterface.AppIdentity appIdentity) {
        // An invalid identity is logged and nothing is released.
        if (!appIdentity.isValid()) {
            Logger2.error("AppDelayDispatch", "dispatchAppAllMsg  error . appIdentity: " + appIdentity.toString());
            return;
        }
        Logger2.d("AppDelayDispatch", "dispatchAppAllMsg appIdentity: " + appIdentity.toString());
        List<StoredMessage> messages = getDelayedMessages(appIdentity);
        if (messages != null && messages.size() > 0) {
            for (StoredMessage storedMessage : messages) {
                // Each entry is removed before dispatch; the loop walks the list's snapshot, so
                // removal does not disturb it, and the later remove inside dispatchMessage finds
                // nothing.
                messages.remove(storedMessage);
                if (storedMessage != null) {
                    Logger2.d("AppDelayDispatch", "dispatchAppAllMsg pkgName : " + appIdentity.getPackageName()
                            + ", userID : " + appIdentity.getUserId()
                            + ", msgID : " + storedMessage.getMessageId());
                    dispatchMessage(storedMessage);
                }
            }
        }
    }

    /**
     * dispatch message and remove from app message list.
     *
     * @param messages
     */
    protected synchronized void dispatchTimeoutMessages(List<StoredMessage> messages) {
        if (messages == null || messages.size() <= 0) {
            return;
        }
        for (StoredMessage message : messages) {
            // Only displayable messages are released; the rest stay queued for a later pass.
            if (message != null && message.isDisplayable()) {
                Logger2.d("AppDelayDispatch", "dispatchTimeoutMessages msg:" + message.getMessageRecord());
                //处理唤醒类通道缓存消息
                dispatchMessage(message);
            }
        }
    }

    /**
     * Returns a new flat copy of all queues, so callers can remove from the real queues while
     * iterating it.
     */
    protected CopyOnWriteArrayList<StoredMessage> getAllDelayedMessages() {
        CopyOnWriteArrayList<StoredMessage> returnList = new CopyOnWriteArrayList<>();
        for (List<StoredMessage> list : delayedMsgs.values()) {
            if (list != null && list.size() > 0) {
                returnList.addAll(list);
            }
        }
        return returnList;
    }

    /**
     * Null for a null identity or for an app that has never had a message held.
     */
    protected List<StoredMessage> getDelayedMessages(IPushInterface.AppIdentity appIdentity) {
        if (appIdentity != null) {
            return delayedMsgs.get(appIdentity);
        }
        return null;
    }

}
