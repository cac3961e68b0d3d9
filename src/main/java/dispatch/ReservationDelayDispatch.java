/*
 * needDelay picks reservation messages whose show window is not current. beforeAddToCache rejects,
 * with code 2301, those whose window has already closed, unless they are muted. handleDelayLogic
 * computes a delay and registers one alarm per message. pendingTasks is shared by the alarm
 * callback, which removes its own entry when it fires, and by onNotifyIdReplaced, which removes
 * and cancels the entry of a replaced message. When an alarm fires, the message is sent only if it
 * is still queued and, unless muted, its display end time has not passed; a late message reports
 * 2303 instead.
 */
package dispatch;

import android.content.Context;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import app.push.config.PushConfig2;
import app.timer.TimerManager;
import app.util2.Logger2;
import ad.util.MessageIdentity;

/**
 * Holds isHtml() messages until the window from getReceiveTime() to getDisplayEndTime(). Each is shown
 * at a random point in that window, and its timer id is kept so a replacement can cancel it.
 */
class ReservationDelayDispatch extends AppDelayDispatch {

    private Random random = new Random();
    private Map<MessageIdentity, Integer> pendingTasks = new ConcurrentHashMap<>();

    private PushConfig2 config;

    ReservationDelayDispatch(PushConfig2 config) {
        this.config = config;
    }

    /**
     * The window ends at the earlier of getDisplayEndTime and getExpireTime. The result is 0 when
     * the window is empty, already running or already over. Otherwise it is the wait until the
     * start plus a random offset inside the window: now 1000, start 5000, display end 20000 and
     * expiry 15000 give 4000 plus 0 to 9999, so 4000 to 13999 ms.
     */
    private long computeDelay(MessageStore.StoredMessage storedMessage) {
        long nowTime = System.currentTimeMillis();
        long reservationStartTime = storedMessage.getReceiveTime();
        long reservationEndTime = storedMessage.getDisplayEndTime();

        long timeout = storedMessage.getExpireTime();

        long endTime = Math.min(reservationEndTime, timeout);

        Logger2.d("ReservationDelayDispatch", "nowTime: " + nowTime
                + ", reservationStartTime: " + reservationStartTime
                + ", endTime: " + endTime
                + ", timeout: " + timeout
                + ", reservationEndTime: " + reservationEndTime);
        if (reservationStartTime > endTime) {
            return 0;
        }

        if (nowTime > reservationStartTime && nowTime < endTime) {
            // 当前时间已经在预约时间范围内，直接展示，不延迟
            return 0;
        }

        if (nowTime > endTime) {
            return 0;
        }

        // Reached only when now is at or before the start. When now equals the start exactly, the
        // condition below is false and the delay stays 0.
        int delay = 0;
        if (nowTime < reservationStartTime) {
            delay += (int) (reservationStartTime - nowTime);
            int range = (int)(endTime - reservationStartTime);
            // range is zero when start and end coincide, and Random.nextInt needs a positive
            // bound, so only the fixed wait is used in that case.
            if (range > 0) {
                delay += random.nextInt(range);
            }
        }
        return delay;
    }

    @Override
    long getDelayTime() {
        return 4L;
    }

    @Override
    DelayResult handleDelayLogic(final MessageStore.StoredMessage message) {
        // The alarm is scheduled even when the delay is 0.
        long delay = computeDelay(message);
        Logger2.d("ReservationDelayDispatch", "handleDelayLogic, delay: " + delay + ", msg:" + message.getMessageRecord());

        // 注册定时任务，定时展示预约消息
        int taskId = TimerManager.getAlarmTimer(PushCoreController.getInstance().getContext()).schedule(new Runnable() {
            @Override
            public void run() {
                // Dropped first, so the map never keeps the id of an alarm that has already fired,
                // even when the checks below return early.
                pendingTasks.remove(message.getMessageRecord());

                // 需要先检查下，消息最后是否被删除或者被替代了。
                if (!removeFromDelayQueue(message)) {
                    Logger2.warn("ReservationDelayDispatch", "alarm task arrived。 cache msg has removed before alarm task arrive, msg: " + message.getMessageRecord());
                    return;
                }

                long now = System.currentTimeMillis();
                long endTime = message.getDisplayEndTime();
                // This check uses the display end time alone, not the earlier expiry used in
                // computeDelay. Muted messages are sent even when late.
                if (now > endTime && !message.isMuted()) {
                    Logger2.warn("ReservationDelayDispatch", "alarm task arrived, reservation msg is timeout intercepted , msg: " + message.getMessageRecord() + ", now:" + now + ", endtime:" + endTime);
                    DispatchManager.getInstance().notifyDispatchResult(message, 2303, null);
                    return;
                }
                Logger2.d("ReservationDelayDispatch", "alarm task arrived, reservation msg show, msg: " + message.getMessageRecord());
                dispatchMessage(message);
            }
        }, delay);

        // A negative id is not stored, so onNotifyIdReplaced finds nothing to cancel for that
        // message.
        if (taskId >= 0) {
            pendingTasks.put(message.getMessageRecord(), taskId);
        }
        return new DelayResult(true, false, getDelayResultCode());

    }

    @Override
    boolean needDelay(MessageStore.StoredMessage message) {
        if (message == null) {
            return false;
        }
        if (!message.isHtml()) {
            return false;
        }

        long nowTime = System.currentTimeMillis();
        // The window is an open interval: a message whose receive or end time equals now is still
        // delayed. Messages whose window has already passed also return true here and are left to
        // beforeAddToCache.
        if (nowTime > message.getReceiveTime()
                && nowTime < message.getDisplayEndTime()) {
            Logger2.d("ReservationDelayDispatch", "curTime is  between display range, not delay");
            return false;
        }

        return true;
    }

    @Override
    int getMaxCacheSize() {
        // Falls back to 30 cached messages when no config was given.
        if (config != null) {
            return config.getReservationCachedSizePerApp();
        }
        return 30;
    }

    @Override
    protected void onNotifyIdReplaced(MessageStore.StoredMessage oldMessage, MessageStore.StoredMessage newMessage) {
        // 预约消息
        // 更新 – 需要取消其定时任务
        Context context = PushCoreController.getInstance().getContext();
        // Keyed by getMessageRecord(). The old entry is removed whether or not there is a valid id
        // to cancel.
        Integer taskId = pendingTasks.remove(oldMessage.getMessageRecord());
        if (taskId != null && taskId >= 0) {
            Logger2.warn("ReservationDelayDispatch", "预约展示消息被替换了, 取消其定时任务， taskId = " + taskId + ",old msg: " + oldMessage.getMessageRecord() + ", new msg: " + newMessage.getMessageRecord());
            TimerManager.getAlarmTimer(context).cancel(taskId);
        }
    }

    @Override
    protected int beforeAddToCache(MessageStore.StoredMessage message) {
        long nowTime = System.currentTimeMillis();
        // Non-muted messages past their display end are rejected before caching; muted ones go on
        // to the parent's checks.
        if (nowTime > message.getDisplayEndTime() && !message.isMuted()) { // 过滤过期消息
            return 2301;
        }
        return super.beforeAddToCache(message);
    }

    @Override
    int getMaxCacheErrorCode() {
        return 2311;
    }

    @Override
    int getDelayResultCode() {
        return 6024;
    }
}
