/*
 * Enforces a per-application cooling period between shown notifications and tracks the one message
 * currently waiting for it. setPendingMessage marks a message as waiting and adopts its read time
 * as the delay. isInCoolDown and startDelayTimer then decide whether to hold it and for how long.
 * As a status listener, the controller clears the pending message when that same message is
 * dispatched or intercepted. On dispatch it also records and persists the show time, which starts
 * the next cooling window.
 */
package dispatch;

import android.content.Context;

import com.vivo.push.IPushInterface.AppIdentity;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import ad.util.MessageIdentity;
import app.callback.MessageStatusListener;
import app.crypto.MsgCoolingTimePreferenceManager;
import app.timer.TimerManager;
import app.util2.Logger2;

/**
 * What:  App 通知冷却时间
 */
class AppCoolController implements MessageStatusListener {

    private AppIdentity identity;
    /**
     * Loaded from preferences keyed by package name, with 0 when nothing is stored. The last show
     * time therefore survives restarts of this controller.
     */
    private long lastShowTime;
    /**
     * The message currently held back. Listener callbacks act only when the message they receive
     * has the same message record as this one.
     */
    private StoredMessage pendingMessage;
    private long delayMillis;
    /**
     * An id of -1 means no timer is tracked. Only ids above 0 are cancelled before a new timer is
     * scheduled.
     */
    private int delayTaskId = -1;
    /**
     * Moves from idle (0) to pending (1) in setPendingMessage. It moves to didShow (2) when the
     * pending message is dispatched or intercepted.
     */
    private int state = 0;
    /**
     * Guards the two listener callbacks that clear the pending message.
     */
    private final Object lock = new Object();

    AppCoolController(AppIdentity identity, long delayMillis) {
        this.identity = identity;
        this.delayMillis = delayMillis;
        this.lastShowTime = MsgCoolingTimePreferenceManager.getInstance().getLong(identity.getPackageName(), 0L);
    }

    /**
     * While pending, the full delay is returned. Otherwise it is the time left in the window,
     * clamped at 0. Example: last show 1000, delay 5000, now 3000 gives 3000. At now 7000 it gives
     * 0.
     */
    private long getRemainingDelay() {
        if (state == State.isPending)
            return this.delayMillis;
        long remainTime = (this.lastShowTime + this.delayMillis) - System.currentTimeMillis();
        return remainTime < 0 ? 0 : remainTime;
    }

    @Override
    public void onMessageShow(StoredMessage msg) {
        // Only logs the pending message. Neither state nor timing changes on this callback.
        if (this.pendingMessage != null) {
            Logger2.debugValue("AppCool", "onMessageShow, intercept msg : ", this.pendingMessage);
        }
    }

    @Override
    public void onMessageDispatchSuccess(StoredMessage msg) {
        try {
            synchronized (lock) {
                // Ignores null messages, callbacks with nothing pending, and callbacks about any
                // other message.
                if (msg == null || this.pendingMessage == null ||
                        !this.pendingMessage.getMessageRecord().equals(msg.getMessageRecord())) {
                    return;
                }
                Logger2.debugValue("AppCool", "onMessageShow, show msg : ", this.pendingMessage.getMessageRecord());
                this.state = State.didShow;
                this.pendingMessage = null;
                // Persisting the show time starts a new cooling window from now, and it will be
                // read back by the next controller built for this package.
                this.lastShowTime = System.currentTimeMillis();
                MsgCoolingTimePreferenceManager.getInstance().putLong(identity.getPackageName(), this.lastShowTime);
            }
        } catch (Exception e) {
            Logger2.error("AppCool", "onMessageDispatchSuccess error", e);
        }
    }

    @Override
    public void onMessageClear(MessageIdentity identity) {
    }

    @Override
    public void onMessageDelayed(StoredMessage msg, int code) {
        if (this.pendingMessage != null) {
            Logger2.debugValue("AppCool", "onMessageDelayed, intercept msg : ", this.pendingMessage);
        }
    }

    @Override
    public void onMessageIntercepted(StoredMessage msg, int code) {
        try {
            synchronized (lock) {
                if (msg == null || this.pendingMessage == null ||
                        !this.pendingMessage.getMessageRecord().equals(msg.getMessageRecord())) {
                    return;
                }
                Logger2.debugValue("AppCool", "onMessageIntercepted, intercept msg : ", this.pendingMessage.getMessageRecord());
                // An intercepted message leaves the cooling state without touching lastShowTime,
                // so no new window starts.
                this.state = State.didShow;
                this.pendingMessage = null;
            }
        } catch (Exception e) {
            Logger2.error("AppCool", "onMessageIntercepted error", e);
        }
    }

    /**
     * Pending always counts as cooling. Otherwise now must lie strictly between the last show and
     * the window end. A clock set back before lastShowTime reports not cooling.
     */
    public boolean isInCoolDown() {
        if (state == State.isPending)
            return true;
        long duration = System.currentTimeMillis();
        return duration < (lastShowTime + delayMillis) && duration > lastShowTime;
    }

    public void startDelayTimer(Runnable runner) {
        Context context = PushCoreController.getInstance().getContext();
        // The earlier timer is cancelled first so that only one delayed run is scheduled for this
        // app.
        if (this.delayTaskId > 0) {
            Logger2.debugValue("AppCool", "startDelayTimerTask, cancel last delay task, last task id: ", this.delayTaskId);
            TimerManager.getAlarmTimer(context).cancel(this.delayTaskId);
        }

        long remainTime = getRemainingDelay();
        Logger2.debugValue("AppCool", "startDelayTimerTask, delay time: ", remainTime);

        // With nothing left to wait, a delay of 0 is scheduled. The returned id is kept for the
        // next cancellation.
        this.delayTaskId = TimerManager.getAlarmTimer(context).schedule(runner, remainTime);
        Logger2.debugValue("AppCool", "startDelayTimerTask, start a new delay task, new task id: ", this.delayTaskId);
    }

    public synchronized void setPendingMessage(StoredMessage msg) {
        // Resets the tracked task id, so the next startDelayTimer has no earlier id to cancel.
        this.delayTaskId = -1;
        this.state = State.isPending;
        this.pendingMessage = msg;
        long readTime = msg.getReadTime();
        // The message's read time becomes the delay, replacing the value given at construction.
        if (delayMillis != readTime) {
            this.delayMillis = readTime;
        }
    }

    /**
     * Int constants for the state field. Idle is its initial value.
     */
    interface State {
        int didShow = 2;
        int idle = 0;
        int isPending = 1;
    }
}
