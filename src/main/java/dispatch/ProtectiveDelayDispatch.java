/*
 * Holds back messages while a protection period is running, and releases them once it ends or once
 * a message has waited too long. needDelay admits read-only messages only during an active period,
 * and handleDelayLogic accepts them into the base class's delay queue. dispatchPendingMsgs later
 * walks that queue under the shared dispatchLock. Showing a message with a positive duration
 * starts a new period and schedules a scan at its end; the constructor schedules the same scan for
 * a period already running, and onStop triggers one at once. Released messages go through an alarm
 * timer and are sent only if they can still be removed from the queue.
 */
package dispatch;

import android.content.Context;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.crypto.ProtectionPeriodManager;
import app.callback.LifecycleListener;
import app.logging.LogStorageManager;
import app.push.ListenerRegistry;
import app.timer.TimerManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;

public class ProtectiveDelayDispatch extends AppDelayDispatch implements LifecycleListener {

    /**
     * Static and shared by all instances, so queue scans from any instance run one after another.
     */
    public static final Object dispatchLock = new Object();

    private final Context context;

    /**
     * The context is set before initProtectionTask runs, because that method passes it to the
     * alarm timer.
     */
    public ProtectiveDelayDispatch() {
        context = PushCoreController.getInstance().getContext();
        ListenerRegistry.getInstance().getLifecycleCache().register(this);
        initProtectionTask();
    }

    @Override
    long getDelayTime() {
        return 64L;
    }

    @Override
    DelayResult handleDelayLogic(final MessageStore.StoredMessage message) {
        return new DelayResult(true, false, getDelayResultCode());
    }

    @Override
    boolean needDelay(MessageStore.StoredMessage message) {
        if (message == null) {
            return false;
        }

        Logger2.e("ProtectiveDelayDispatch", "msg:", message.getMessageId(),
                "protection：", message.getDuration(),
                " is free can delay：" , message.isReadOnly(),
                " isBusiness" , message.isGroupSummary());
        // Both conditions are required. A message that is not read-only, or any message outside a
        // protection period, is passed on without delay.
        boolean canProtection = message.isReadOnly() && (ProtectionPeriodManager.getInstance().isInProtectionPeriod());
        if (canProtection) {
            Logger2.e("ProtectiveDelayDispatch", "free msg can delay and is in protection period:", message.getMessageRecord(), " remain protection:" , ProtectionPeriodManager.getInstance().getRemainingProtectionTime());
            return true;
        }
        return false;
    }

    @Override
    int getMaxCacheSize() {
        return 100;
    }

    @Override
    protected void onNotifyIdReplaced(MessageStore.StoredMessage oldMessage, MessageStore.StoredMessage newMessage) {
        // nothing to do
    }

    @Override
    int getMaxCacheErrorCode() {
        return 2347;
    }

    @Override
    int getDelayResultCode() {
        return 6041;
    }

    /**
     * Scans run on a pool thread inside dispatchLock. A message scheduled by two scans is still
     * sent once, because dispatchDelayed sends only after removing it from the queue.
     */
    public void dispatchPendingMsgs() {
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (dispatchLock) {
                    CopyOnWriteArrayList<MessageStore.StoredMessage> needDispatchMsgs = getAllDelayedMessages();
                    if (!CollectionUtils.isEmpty(needDispatchMsgs)) {
                        // Read once before the loop, so every message in this scan is judged
                        // against the same remaining time.
                        long remainProtection = ProtectionPeriodManager.getInstance().getRemainingProtectionTime();
                        Logger2.e("ProtectiveDelayDispatch", "checkDisPatchAllMsg, remain protection time:", remainProtection, " needDispatchSize:", needDispatchMsgs.size());

                        // Used as the bound for Random.nextInt, which rejects a bound of zero or
                        // less. The resulting delay is a whole number of seconds from 0 up to this
                        // value minus one.
                        int maxRandomDelay = ProtectionPeriodManager.getInstance().getRandomDelayTime();
                        Random random = new Random();
                        for (final MessageStore.StoredMessage msg : needDispatchMsgs) {
                            if (msg == null) {
                                continue;
                            }
                            // Within 1000 ms of the end, the period counts as over: the protection
                            // state is cleared and each message is released after a random delay.
                            // For example, with a bound of 5 the delay is one of 0, 1000, 2000,
                            // 3000 or 4000 ms.
                            if (remainProtection <= 1000) {
                                ProtectionPeriodManager.getInstance().clearProtectionState();

                                long randomDelay = random.nextInt(maxRandomDelay) * 1000L;
                                Logger2.e("ProtectiveDelayDispatch", "randomShowDelay:", randomDelay, " msg:", msg.getMessageId(), " protection ended");
                                scheduleDelayedDispatch(msg, randomDelay);
                            } else {
                                // 在保护期内
                                long msgArriveTime = msg.getTimeStamp();
                                long curTime = System.currentTimeMillis();
                                //超过最大延迟时间
                                if ((curTime - msgArriveTime) > ProtectionPeriodManager.getInstance().getMaxDelayTime() * 1000L) {
                                    long randomDelay = random.nextInt(maxRandomDelay) * 1000L;
                                    Logger2.e("ProtectiveDelayDispatch", "randomShowDelay:", randomDelay, " msg:", msg.getMessageId(), " in protection but already delay max time", " msgArriveTime:", msgArriveTime, " curTime:", curTime);
                                    scheduleDelayedDispatch(msg, randomDelay);
                                } else {
                                    Logger2.e("ProtectiveDelayDispatch", "checkDisPatchAllMsg is in protection:", msg.getMessageId());
                                }
                            }
                        }
                    } else {
                        Logger2.d("ProtectiveDelayDispatch", "no msg need to dispatch");
                    }
                }
            }
        });
    }

    /**
     * 调度延迟发送任务
     * 使用定时器在指定延迟时间后执行消息发送
     *
     * @param message 需要延迟发送的消息对象
     * @param delay   延迟时间（毫秒）
     */
    private void scheduleDelayedDispatch(MessageStore.StoredMessage message, long delay) {
        // 记录延迟日志
        LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(message.getMessageRecord(),
                6042,
                "DelayNode",
                false);

        // 使用定时器调度延迟发送任务
        int task = TimerManager
                .getAlarmTimer(context)
                .schedule(new Runnable() {
                    @Override
                    public void run() {
                        // 延迟时间到达，执行消息发送
                        Logger2.e("ProtectiveDelayDispatch", "dispatch:", message.getMessageId());
                        // Hands off to dispatchDelayed, which sends only if the message is still
                        // in the queue when the timer fires.
                        dispatchDelayed(message);
                    }
                }, delay);
        Logger2.e("ProtectiveDelayDispatch", "delayDispatchAgain, taskId:", task , " , randomDelayTime:", delay, " msgId:" ,message.getMessageId());
    }

    /**
     * Removal and send happen together on a pool thread. A false result from removeFromDelayQueue
     * means another path, such as onMessageIntercepted or an earlier timer, already took the
     * message out, so nothing is sent.
     */
    private void dispatchDelayed(final MessageStore.StoredMessage message) {
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                if (!removeFromDelayQueue(message)) {
                    Logger2.e("ProtectiveDelayDispatch", "this msg maybe already dispatch:", message.getMessageId());
                    return;
                }

                dispatchMessage(message);
            }
        });
    }

    /**
     * Covers a protection period already running when this object is created by scheduling a scan
     * for the moment it ends. With no time left, nothing is scheduled, and queued messages wait
     * for onStop or the end of a later period.
     */
    private void initProtectionTask() {
        long remainProtection = ProtectionPeriodManager.getInstance().getRemainingProtectionTime();
        Logger2.e("ProtectiveDelayDispatch", "initProtectionDelayTask remainingProtectionTime:", remainProtection);
        if (remainProtection > 0) {
            TimerManager.getAlarmTimer(context).schedule(new Runnable() {
                @Override
                public void run() {
                    dispatchPendingMsgs();
                }
            }, remainProtection);
        }
    }

    @Override
    public void onStart() {
        // nothing
    }

    @Override
    public void onStop() {
        // Each stop triggers a full scan, which releases queued messages only if the period is
        // nearly over or they have waited past the maximum.
        Logger2.d("ProtectiveDelayDispatch", "net connected, check dispatch");
        dispatchPendingMsgs();
    }

    @Override
    public void onMessageIntercepted(MessageStore.StoredMessage message, int code) {
        // Removed before the parent handles the interception, so a pending timer for this message
        // later finds it gone and does not send it.
        removeFromDelayQueue(message);//移出延迟队列
        super.onMessageIntercepted(message, code);
    }

    @Override
    public void onMessageShow(MessageStore.StoredMessage message) {
        super.onMessageShow(message);
        //开始保护流程
        if (message != null) {
            // A duration of zero or less leaves the current protection state untouched.
            long protectionTime = message.getDuration();
            Logger2.e("ProtectiveDelayDispatch", "show protection:", protectionTime, " msgId:", message.getMessageId());
            if (protectionTime > 0) {
                ProtectionPeriodManager.getInstance().startProtectionPeriod(protectionTime);

               // The remaining time is read back from the manager rather than taken from the
               // duration. Alarms scheduled earlier are not cancelled here and run their own
               // scans.
               long remainProtection = ProtectionPeriodManager.getInstance().getRemainingProtectionTime();
                Logger2.e("ProtectiveDelayDispatch", "remainingProtectionTime:", remainProtection);
                if (remainProtection > 0) {
                    TimerManager.getAlarmTimer(context).schedule(new Runnable() {
                        @Override
                        public void run() {
                            dispatchPendingMsgs();
                        }
                    }, remainProtection);
                }
            }
        }
    }
}
