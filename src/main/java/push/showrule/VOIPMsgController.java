/*
 * Delivers voice-call push messages after checking switches and asking the system call service
 * whether VoIP mode can work. queryVoipMode runs the provider call on a pool thread while a
 * 5-second timer races it. The timedOut flag lets only the first of the worker, its exception path
 * or the timer report through resultCallback. When the service says the mode is workable,
 * dispatchVoipMsg optionally holds a wake lock, sends the message command to the app and, on
 * success, protects the app and the call service from being killed for a keep-alive period. A
 * per-message timer then reports a track event and restores the default; its id is kept in the
 * static timeoutTasks map so removeTimeoutTask can cancel it. VoipNode gathers step data for the
 * monitor reports.
 */
package push.showrule;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import app.crypto.PemServiceManager;
import app.crypto.WakeLockManager;
import app.notifytrack.TrackEventFactory;
import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.command.OnMessageCommand;
import app.timer.TimerManager;
import app.util2.Logger2;
import app.util2.ThreadPools;
import sender.CommandSender;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.dispatcher.monitor.MonitorHelper;
import dispatch.ResultCallback;
import dispatch.VoipNode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VOIPMsgController {
    private final ResultCallback resultCallback;
    /**
     * Holds the id of the 5-second timer for the current query; it is reassigned by each
     * queryVoipMode call on this instance.
     */
    private int timeoutTaskId = -1;
    /**
     * Once set to true it is never reset within this class, so it gates a single query: after the
     * first result, later outcomes on this instance are dropped.
     */
    private AtomicBoolean timedOut = new AtomicBoolean();

    /**
     * Shared by all instances; maps a message id to the timer that ends its keep-alive period.
     */
    private static Map<String, Integer> timeoutTasks = new HashMap<>();

    public VOIPMsgController(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public static void removeTimeoutTask(String messageId) {
        if (!TextUtils.isEmpty(messageId) && timeoutTasks.containsKey(messageId)) {
            // Removing the entry and cancelling the timer means neither the track report nor the
            // default kill-policy restore runs for this message.
            int id = timeoutTasks.remove(messageId);
            Logger2.info("VOIPMsgController", "remove timeout task:", id + " ; " + messageId);
            TimerManager.getHandlerTimer().cancel(id);
        }
    }

    /**
     * Returns 2 when the master switch is off, and 3 only when the app is not allowed and the
     * message is a group message; everything else gives 1. Example: switch on, app not allowed,
     * not a group message gives 1.
     */
    public int checkSendCondition(StoredMessage message) {
        DeviceInfoProvider cs = DependencyManager.getInstance().getCoreSettings();
        // 先检查总开关
        if (!cs.isSwitchOn()) {
            return 2;
        }

        // 再检查应用是否被允许
        if (!cs.isAppAllowed(message.getSenderIdentity()) && message.isGroup()) {
            return 3;
        }
        return 1;
    }

    public void queryVoipMode(final StoredMessage message, final OnMessageCommand command) {
        // The blocking provider call runs on the common thread pool, so this method returns
        // immediately after scheduling the timeout.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    VoipNode voipNode = new VoipNode();
                    voipNode.start();

                    Context context = PushCoreController.getInstance().getContext();
                    ContentResolver cr = context.getContentResolver();

                    Uri uri = Uri.parse("content://com.os.callService.provider.voipCall");
                    Bundle args = new Bundle();

                    args.putString("msgId", message.getMessageId());
                    args.putString("packageName", message.getAppPackage());
                    // ContentResolver.call blocks until the provider answers or throws.
                    BaseBundle result = cr.call(uri, "notifyVoIPMode", null, args);

                    // 到这里说明已经有返回了
                    TimerManager.getHandlerTimer().cancel(VOIPMsgController.this.timeoutTaskId);
                    // 已超时，就不再发送
                    if (VOIPMsgController.this.timedOut.get()) {
                        // The 5-second timer has already reported 2344, so this late answer is
                        // discarded.
                        Logger2.debug("VOIPMsgController", "it is timeout !!!");
                        return;
                    } else {
                        // Claims the gate before reporting, so the timer can no longer report 2344
                        // for this query.
                        VOIPMsgController.this.timedOut.set(true);
                    }

                    // A null bundle or one without isWorkable reports 2345; voipNode is not
                    // finished and no monitor report is sent.
                    if (result != null && result.containsKey("isWorkable")) {
                        boolean isWorkable = result.getBoolean("isWorkable");
                        if (isWorkable) {
                            dispatchVoipMsg(context, message, command, voipNode);
                        } else {
                            int failedCode = result.getInt("failCode");
                            Logger2.notice("VOIPMsgController", "failedCode=" + failedCode);
                            // 失败码1-100映射为2401~2500，其余为2400
                            int res = failedCode >= 1 && failedCode <= 100 ? 2400 + failedCode : 2400;
                            VOIPMsgController.this.resultCallback.onResult(res);
                            voipNode.finish(res);
                            monitorFailure(message, voipNode);
                        }
                    } else {
                        // callService未返回结果
                        VOIPMsgController.this.resultCallback.onResult(2345);
                    }
                } catch (Exception e) {
                    Logger2.exception("VOIPMsgController", "voip call error:", e);
                    // An exception reports 2343 only if neither the timer nor a provider answer
                    // has claimed the gate.
                    if (!VOIPMsgController.this.timedOut.get()) {
                        VOIPMsgController.this.timedOut.set(true);
                        VOIPMsgController.this.resultCallback.onResult(2343);
                    }
                }
            }
        });
        // Scheduled right after the worker is submitted; if no answer has claimed the gate after
        // 5,000 ms, it reports 2344.
        this.timeoutTaskId = TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                if (!VOIPMsgController.this.timedOut.get()) {
                    VOIPMsgController.this.timedOut.set(true);
                    VOIPMsgController.this.resultCallback.onResult(2344);
                }
            }
        }, 5 * 1000L);
    }

    private void dispatchVoipMsg(Context context, final StoredMessage message, OnMessageCommand onMessage, VoipNode voipNode) {
        try {
            // The wake lock and CPU boost apply only to widget-capable messages with a positive
            // show time. Any failure here is only logged, and sending still goes ahead.
            if (message.isSupportWidget() && message.getShowTime() > 0) {
                WakeLockManager.getInstance().acquireFor(message.getShowTime());
                Logger2.debug("VOIPMsgController", "voip need wake up system with time : " + message.getShowTime() + "ms");
                if (DependencyManager.getInstance().getServerConfig().isNeedCPUIncreaseFrequency()) {
                    // The show time in milliseconds is narrowed to int for the frequency request.
                    int incRet = PushInterfaceManager.getInstance().increaseFrequency((int) message.getShowTime());
                    Logger2.debug("VOIPMsgController", "increaseFrequency result:" + incRet);
                }
            } else {
                Logger2.debug("VOIPMsgController", "voip not need wake up system !!!");
            }
        } catch (Exception e) {
            Logger2.warn("VOIPMsgController", "acquireWakeLock or increaseFrequency error：" + e.getMessage());
        }
        int resultCode;
        try {
            onMessage.setEventType(2);
            // Returns 0 on success. The code is passed to voipNode before branching, so both
            // monitor reports include it.
            int sendResultCode = CommandSender.sendCommandToClient(context, onMessage, message.getAppPackage(), message.getUserId());
            voipNode.finish(sendResultCode);
            if (sendResultCode == 0) {
                // Keep-alive duration from the server config, passed on as minutes to
                // noteNoKillMinutes.
                int keepAliveTime = DependencyManager.getInstance().getServerConfig().getVOIPKeepAliveTime();

                // 在保活时间内避免应用和通话服务被杀
                PemServiceManager.getInstance().noteNoKillMinutes(message.getAppPackage(), keepAliveTime);
                PemServiceManager.getInstance().noteNoKillMinutes("com.os.callservice", keepAliveTime);

                int timeout = DependencyManager.getInstance().getServerConfig().getVOIPTimeOut();
                // 超时后上报并恢复默认保活
                int taskId = TimerManager.getHandlerTimer().schedule(new Runnable() {
                    @Override
                    public void run() {
                        timeoutTasks.remove(message.getMessageId());
                        TrackEventFactory.getInstance().reportMessageTrack(
                                20,
                                TrackEventFactory.getInstance().buildEventParams(message.getMessageId(), 20, message.getAppPackage())
                        );
                        PemServiceManager.getInstance().noteNoKillDefault(message.getAppPackage());
                    }
                }, timeout);
                // Registered under the message id so that removeTimeoutTask can cancel it before
                // it fires.
                timeoutTasks.put(message.getMessageId(), taskId);
                monitorSuccess(message, voipNode);
                // Every path through this block sets resultCode: 4001 after a successful send, 0
                // after a failed send and 2174 on an exception. Each is reported once below.
                resultCode = 4001;
            } else {
                monitorFailure(message, voipNode);
                resultCode = 0;
            }
        } catch (Exception e) {
            Logger2.warn("VOIPMsgController", "CommandBridge.sendTransMsgToClient error：" + e.getMessage());
            resultCode = 2174;
        }

        this.resultCallback.onResult(resultCode);
    }

    private void monitorSuccess(StoredMessage message, VoipNode param) {
        // forMessage may yield null for a message, and then no monitor report is sent.
        if (MonitorHelper.forMessage(message) != null) {
            MonitorHelper.forMessage(message).reportSuccess(message, param.toJsonString());
        }
    }

    private void monitorFailure(StoredMessage message, VoipNode param) {
        if (MonitorHelper.forMessage(message) != null) {
            MonitorHelper.forMessage(message).reportFailure(message, param.toJsonString());
        }
    }
}
