/*
 * Receives SystemUI notification events on a Messenger whose handler runs on the core task
 * scheduler's looper, and forwards each event by its what code to ReportManager and, for codes 1
 * and 12, to ObmeRixManager. create() builds the handler and messenger, getBinder() exposes them
 * to the sender, and destroy() drops both and clears the handler's queued work. Events that arrive
 * before PushEngineCoreManager reports ready are copied into the static pendingMessages queue.
 * They go out only when drainPendingMessages is called. Each dispatch is handed to
 * ThreadPools.runOnPushEngineSingleThread instead of running on the handler thread.
 */
package push.systemui;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import push.inquiry.ObmeRixManager;

import app.util2.ThreadPools;
import app.util2.StringUtils;
import app.util2.Logger2;

import app.report4.ReportManager;

import app.engine.CoreTaskScheduler;
import app.engine.PushEngineCoreManager;

/**
 * Singleton that receives SystemUI events through a Messenger and forwards them to ReportManager
 * and ObmeRixManager.
 */
public class SystemUiCallback {
    /**
     * Static, so the flag outlives create and destroy cycles on the singleton; create() does
     * nothing while it is set.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Shared by the handler and drainPendingMessages; both synchronize on it, so queuing and
     * draining never interleave.
     */
    private static final Queue<Message> pendingMessages = new LinkedBlockingDeque<>();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static SystemUiCallback instance;

    private Handler handler;
    private Messenger messenger;

    private SystemUiCallback() {

    }

    public static SystemUiCallback getInstance() {
        if(instance == null) {
            synchronized (SystemUiCallback.class) {
                if(instance == null) {
                    instance = new SystemUiCallback();
                }
            }
        }
        return instance;
    }

    /**
     * Dispatches queued messages in FIFO order and drops any whose Bundle is missing or empty. An
     * exception ends the drain silently: the message being handled is lost and later ones stay
     * queued.
     */
    public void drainPendingMessages() {
        synchronized (pendingMessages) {
            try {
                while (pendingMessages.peek() != null) {
                    Message message = pendingMessages.poll();
                    if(message != null) {
                        Bundle extras = (Bundle) message.obj;
                        if(extras != null && !extras.keySet().isEmpty()) {
                            dispatchMessage(message.what, extras);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null before create() or after destroy(), so a caller that asks too early gets no
     * binder.
     */
    public IBinder getBinder() {
        return messenger != null ? messenger.getBinder() : null;
    }

    public void create() {
        Logger2.debug("SystemUICallback", "create");
        if (!initialized.get()) {
            // The handler is bound to the scheduler's looper, so handleMessage runs on that thread
            // and not on the caller's.
            handler = new MessageHandler(CoreTaskScheduler.getHandler().getLooper());
            messenger = new Messenger(handler);
            initialized.set(true);
        }
    }

    public void destroy() {
        Logger2.debug("SystemUICallback", "destroy");
        if(handler != null) {
            // A null token removes every posted callback and message for this handler, so nothing
            // already queued is handled after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            messenger = null;
        }
        initialized.set(false);
    }

    private static class MessageHandler extends Handler {
        private MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Bundle reply = (Bundle) msg.obj;
                // A message whose obj is not a Bundle throws ClassCastException on the cast above;
                // the outer catch only logs it.
                if (reply != null && !reply.keySet().isEmpty()) {
                    // messages arriving before the engine is ready are queued for later dispatch
                    if (!PushEngineCoreManager.getInstance().isReady()) {
                        synchronized (pendingMessages) {
                            try {
                                // Message.obtain(msg) stores a copy, because the Looper recycles
                                // msg once handleMessage returns and would reuse its fields.
                                pendingMessages.add(Message.obtain(msg));
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        SystemUiCallback.dispatchMessage(msg.what, reply);
                    }
                }
            } catch (Exception e2) {
                Logger2.logException("SystemUICallback", e2);
            }
        }
    }

    /**
     * what selects the report. Codes 1 to 15 and 301 are matched by the outer switch, 100 and 201
     * to 204 by the nested one, and any other code is logged as unknown. The caller returns before
     * the report runs.
     */
    private static void dispatchMessage(final int what, final Bundle extras) {
        if (extras != null) {
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger2.info("SystemUICallback", StringUtils.concat("msg from SystemUI finalWhat:", what));
                    try {
                        // These are read for every code but used only by codes 1 and 12.
                        // packageName falls back to an empty string, channel to null and userId to
                        // 0.
                        String packageName = extras.getString("app", "");
                        String channel = extras.getString("channel", null);
                        int userId = extras.getInt("sysUserId");
                        switch (what) {
                            case 1:
                                // The display report goes first, then notifyShow receives the
                                // fields below, each set to its default of -1, false or an empty
                                // string when missing.
                                ReportManager.getInstance().reportDisplay(what, extras);
                                long id = extras.getLong("pushId", -1);
                                int scene = extras.getInt("scene", -1);
                                boolean show_public = extras.getBoolean("show_public", false);
                                String style = extras.getString("style", "");
                                int notifyId = extras.getInt("notify_id", -1);
                                ObmeRixManager.getInstance().notifyShow(packageName, id, channel, scene, show_public, style, userId, notifyId);
                                return;
                            case 2:
                                ReportManager.getInstance().reportRemoveAll(what, extras);
                                return;
                            case 3:
                                ReportManager.getInstance().reportSwipeRemove(what, extras);
                                return;
                            case 4:
                                ReportManager.getInstance().reportSnooze(what, extras);
                                return;
                            case 5:
                                ReportManager.getInstance().reportGutsBlock(what, extras);
                                return;
                            case 6:
                                ReportManager.getInstance().reportBatchBlock(what, extras);
                                return;
                            case 7:
                                ReportManager.getInstance().reportSettingBlock(what, extras);
                                return;
                            case 8:
                                ReportManager.getInstance().reportChannelBlock(what, extras);
                                return;
                            case 9:
                                ReportManager.getInstance().reportGutsMoreSettings(what, extras);
                                return;
                            case 10:
                                ReportManager.getInstance().reportClickPushRow(what, extras);
                                return;
                            case 11:
                                ReportManager.getInstance().reportClickGroup(what, extras);
                                return;
                            case 12:
                                // Order: report the click, notify ObmeRixManager, then
                                // record the click.
                                ReportManager.getInstance().reportClickNotification(what, extras);
                                ObmeRixManager.getInstance().notifyClick(packageName, channel, userId);
                                ReportManager.getInstance().recordClick(extras);
                                return;
                            case 13:
                                ReportManager.getInstance().reportExposed(what, extras);
                                // Code 13 both reports and records the exposure, in that order.
                                ReportManager.getInstance().recordExposure(extras);
                                return;
                            case 14:
                                ReportManager.getInstance().reportSwitch(what, extras);
                                return;
                            case 15:
                                ReportManager.getInstance().reportDialog(what, extras);
                                return;
                            default:
                                // Codes not matched by any outer case land here. For example, what
                                // = 202 reaches reportSystemUiPullUp.
                                switch (what) {
                                    case 100:
                                        ReportManager.getInstance().reportFromSystemUi(what, extras);
                                        return;
                                    case 201:
                                        ReportManager.getInstance().reportSystemUiPullDown(what, extras);
                                        return;
                                    case 202:
                                        ReportManager.getInstance().reportSystemUiPullUp(what, extras);
                                        return;
                                    case 203:
                                        ReportManager.getInstance().reportSkipToSettings(what, extras);
                                        return;
                                    case 204:
                                        ReportManager.getInstance().reportButtonClick(what, extras);
                                        return;
                                    default:
                                        Logger2.warn("SystemUICallback", "unknown id form SystemUI!!!");
                                        return;
                                }
                            // Although it sits after default, this is still a label of the outer
                            // switch, so what = 301 comes here directly.
                            case 301:
                                ReportManager.getInstance().reportLiveNotificationFailed(extras);
                                return;
                        }
                    } catch (Exception e) {
                        // A failure in one report is only logged and does not stop later
                        // dispatches.
                        Logger2.logException("SystemUICallback", e);
                    }
                }
            });
        }
    }
}
