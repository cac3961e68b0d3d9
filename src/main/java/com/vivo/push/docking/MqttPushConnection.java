/*
 * Keeps one process-wide MQTT long connection for push messages and routes everything that arrives
 * on it into a local message store before dispatch. Callers get the singleton from getInstance and
 * start it with connect, which saves the client handle and options. subscribe and unsubscribe then
 * reuse those saved values to reconnect and wait before using the shared client. The client calls
 * back into messageArrived, connectionLost, onStatusChanged and the ping and mode hooks, and these
 * hand work to the common, long-link and message-dispatch thread pools. Every replacement of
 * mClient happens under clientLock, while connectLock only pairs the wait in waitForConnect with
 * the notifyAll in onStatusChanged.
 */
package com.vivo.push.docking;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.ProcessGuard;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.internal.ClientComms;
import com.vivo.push.core.util.NetType;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.dispatcher.monitor.CoreMessageNodeManager;
import com.vivo.pushcommon.util.VivoPushException;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.cache.CacheStore;
import mqtt.MqttActionListener;
import mqtt.MqttCallback;
import mqtt.MqttClient;
import mqtt.MqttConnectOptions;
import mqtt.MqttMessage;
import mqtt.MqttPingCallback;
import mqtt.MqttToken;

import java.io.EOFException;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.connect.ConnectBusinessListener;
import app.connect.DisConnectBusinessListener;
import app.connect.SubscribeListener;
import app.connect.UnsubscribeBusinessListener;
import ad.memory.AdMonitor;
import app.push.command.RetryCommand;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import dedup.PushSameMsgFilter;
import dispatch.DispatchManager;
import app.message.ExceptionMsgReporter;
import app.message.OfflineMessage;
import app.heartbeat.AlarmPingSender;
import app.logging.ClientLogReportManager;
import push.mode.PushModeManager;
import ad.util.MessageIdentity;
import app.monitor.MonitorIndex;
import mqtt.ArrivedMessage;
import app.callback.OperationListener;
import push.manager.EEIPhoneManager;
import push.manager.EntryPhoneManager;
import app.report6.ReportManager;
import app.report6.ReportTaskWorker;
import registrar.PushRegistrar;
import stats.StatsManager;
import app.crypto.ConnectionStatus;
import storage.FilePersistence;
import app.store.HashtableCache;
import app.user.MultiUserManager;
import app.util2.CollectionUtils;
import app.util2.NetUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;

/**
 * One object both drives the client and receives its callbacks and push-mode changes, so every
 * callback sees the same mClient, handle and message store.
 */
public class MqttPushConnection implements MqttCallback, MqttPingCallback, PushModeManager.ModeListener {
    private static final String TAG = "MqttPushConnect";
    /**
     * Created lazily inside the static synchronized getInstance; volatile so a reader on another
     * thread sees the fully built instance.
     */
    private static volatile MqttPushConnection instance = null;
    /**
     * Holds no data; it is only the monitor that waitForConnect waits on and that onStatusChanged
     * wakes on every status change.
     */
    private final Object connectLock = new Object();
    /**
     * Guards mClient. connect, disconnect, disconnectForcibly and waitForConnect take the instance
     * monitor first and then this lock, so other code should take them in that order too.
     */
    private final Object clientLock = new Object();
    /**
     * Built on the first connect that has server URIs and then kept across reconnects; it is a
     * FilePersistence in the app's private directory, or an in-memory HashtableCache when that
     * directory cannot be obtained.
     */
    private CacheStore persistence = null;
    /**
     * Saved by connect and read later: waitForConnect reuses it to reconnect, waitForCompletion
     * takes its timeout from it, and disconnect checks its clean-session flag; clearConnection
     * sets it back to null.
     */
    private MqttConnectOptions connectOptions = null;
    private Context context = null;
    /**
     * Null means no client exists. checkNeedConnect and a failed connect set it back to null so
     * that the next connect builds a fresh client instead of reusing a stuck one.
     */
    private MqttClient mClient = null;
    private PushModeManager strategy;
    /**
     * Used both as the MQTT client id and as the key under which messageStore keeps this
     * connection's messages; most store methods here treat an empty handle as a reason to do
     * nothing.
     */
    private String myClientHandle;
    private MessageStore messageStore;

    private MqttPushConnection(Context context) {
        // The context passes through ContextDelegate and is then kept for the whole life of the
        // singleton, so the context handed to later getInstance calls is ignored.
        this.context = ContextDelegate.getContext(context);
        this.messageStore = new ArrivedMessageStore(this.context);
        this.strategy = PushModeManager.getInstance();
    }

    // Kills the process at most once per day, remembering the time of the last kill.
    private void killProcessIfStale() {
        // Runs on the common pool, so the preference read, the write and the kill all happen off
        // the client's callback thread that called messageArrived.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                long lastKillTime = DependencyManager.getInstance().getPrefs().getDbErrorKillProcessData();
                // 86400000 ms is 24 hours. Math.abs also treats a stored time that lies more than
                // a day in the future as stale; for example, a kill at 10:00 and a check at 09:00
                // the next day gives 23 hours, so no kill.
                boolean needKill = Math.abs(System.currentTimeMillis() - lastKillTime) > 86400000L;
                Logger2.debug(TAG, "needKillProcess  " + needKill + " time =" + lastKillTime
                        + " system time =" + System.currentTimeMillis());
                if (needKill) {
                    // The time is stored before the process dies, so a restarted process reads it
                    // and skips further kills for the next 24 hours.
                    DependencyManager.getInstance().getPrefs().setDbErrorKillProcessData(System.currentTimeMillis());
                    ProcessGuard.beforeKill();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    /**
     * Calls onClear on every non-null registered operation listener; connect posts this to the
     * dispatch thread just before each connect attempt.
     */
    private void notifyConnected() {
        List<OperationListener> list = ListenerRegistry.getInstance().getOperationCache().getItems();
        if (list != null && list.size() > 0) {
            for (OperationListener listener : list) {
                if (listener != null) {
                    listener.onClear();
                }
            }
        }
    }

    /**
     * Writes the comms state text to the debug log and to the client log report, and does nothing
     * when the client or its comms object is null; the need-connect checks call it while holding
     * clientLock.
     */
    private void logCommsStatus() {
        if (this.mClient != null) {
            ClientComms comms = this.mClient.getComms();
            if (comms != null) {
                String stateInfo = comms.getStateInfo();
                Logger2.debug(TAG, stateInfo);
                ClientLogReportManager.getInstance().recordCommonLog(stateInfo);
                return;
            }
        }
    }

    /**
     * Builds a key/value report for a message that could not be stored and sends it through
     * ReportManager. messageArrived passes -1 for the id and the second number when the message is
     * not an ArrivedMessage.
     */
    private void reportStoreError(final String messageId, final int userId, final String errorReason, final int errorCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sdkVersion", Long.toString(CollectionUtils.getSdkVersion(PushCoreController
                .getInstance().getContext())));
        params.put("message_id", messageId);
        params.put("code", Integer.toString(errorCode));
        params.put("reason", errorReason);
        params.put("client_id", DependencyManager.getInstance().getSessionManager().getClientId());
        params.put("sysUserId", String.valueOf(userId));
        // The parameters go out as one OfflineMessage under this fixed event id.
        OfflineMessage message = new OfflineMessage("00052|050", params);
        ReportManager.getInstance().reportMessage(message);
        return;
    }

    /**
     * Blocks a long-link pool thread, not the caller, on the connect token for the configured
     * connection timeout, which is given in seconds and turned into ms; for example, a timeout of
     * 30 gives a wait of 30000 ms. A null token only logs.
     */
    private void waitForCompletion(final MqttToken token, final MqttActionListener listener) {
        if (token == null) {
            Logger2.warn(TAG, "asyncWaitForCompletion error: token is null");
            return;
        }
        ThreadPools.runOnLongLinkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // connectOptions is read when the task runs, not when it was queued. If
                    // clearConnection has nulled it in between, nothing waits.
                    if (null != MqttPushConnection.this.connectOptions) {
                        token.waitForCompletion((long) (MqttPushConnection.this.connectOptions.getConnectionTimeout
                                () * 1000));
                    }
                } catch (MqttException e) {
                    // Only reason code 32000 is passed on to the listener, wrapped in a fresh
                    // exception with the same code and a new token bound to that listener; every
                    // other MqttException is dropped, and other exceptions are only logged.
                    if (32000 == e.getReasonCode()) {
                        MqttToken actionToken = new MqttToken(MqttPushConnection
                                .this.getClientHandle());
                        actionToken.setActionCallback(listener);
                        listener.onFailure(actionToken, new MqttException(32000, e));
                    }
                } catch (Exception e2) {
                    Logger2.error(TAG, "asyncWaitForCompletion error: ", e2);
                }
            }
        });
    }

    /**
     * Returns at once if already connected. Otherwise it calls connect with the saved handle and
     * options, which is allowed because the instance monitor is reentrant. If the client is then
     * connecting, it waits on connectLock for up to timeOut ms or until a status change. It never
     * reports the outcome, so callers check isConnected again afterwards.
     */
    private synchronized void waitForConnect(long timeOut) {
        synchronized (this.clientLock) {
            if (this.mClient != null) {
                if (this.mClient.isConnected()) {
                    return;
                }
            }
        }
        if (!TextUtils.isEmpty(this.myClientHandle) && this.connectOptions != null) {
            // The null callback means only the internal ConnectBusinessListener learns the result
            // of this reconnect.
            connect(this.myClientHandle, this.connectOptions, null);
            boolean isConnecting = false;
            synchronized (this.clientLock) {
                if (this.mClient != null) {
                    isConnecting = this.mClient.isConnecting();
                }
            }
            synchronized (this.connectLock) {
                // If connect returned early (background user, missing URIs, client creation
                // error), the client is not connecting and no wait takes place. An
                // InterruptedException ends the wait and is only logged.
                if (isConnecting) {
                    try {
                        this.connectLock.wait(timeOut);
                    } catch (InterruptedException e) {
                        Logger2.error(TAG, e);
                    }
                }
            }
            return;
        }
        Logger2.warn(TAG, "wait connect error by " + this.myClientHandle + " >> " + this
                .connectOptions);
    }

    /**
     * Sets the current server URI on a ConnectBusinessListener before reporting the failure, so
     * that listener knows which host failed; mClient is read here without clientLock.
     */
    private void notifyConnectFailure(MqttToken token, Throwable error, MqttActionListener
            listener) {
        MqttActionListener actionListener = listener;
        if (null != actionListener) {
            if ((actionListener instanceof ConnectBusinessListener) && this.mClient != null) {
                ((ConnectBusinessListener) actionListener).setHost(this.mClient
                        .getCurrentServerURI());
            }
            actionListener.onFailure(token, error);
        }
    }

    /**
     * Reloads the message store before notifying the listener, then queues redispatch of the
     * stored messages through scheduleCacheCleanup once the listener has run.
     */
    private void notifyConnectSuccess(MqttToken token, MqttActionListener listener) {
        this.messageStore.load();
        this.messageStore.size();
        if (null != listener) {
            if ((listener instanceof ConnectBusinessListener) && this.mClient != null) {
                ((ConnectBusinessListener) listener).setHost(this.mClient.getCurrentServerURI());
            }
            listener.onSuccess(token);
        }
        scheduleCacheCleanup();
    }

    /**
     * Static and synchronized, so only one instance is ever built. A null context falls back to
     * PushCoreController's context and throws IllegalArgumentException when that is null too; the
     * null check runs on every call, even after the instance exists.
     */
    public static final synchronized MqttPushConnection getInstance(Context
                                                                            context) {
        if (context == null) {
            context = PushCoreController.getInstance().getContext();
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
        }
        if (instance == null) {
            instance = new MqttPushConnection(context);
        }
        return instance;
    }

    /**
     * Reports kNoNet while no client exists; otherwise it asks the client.
     */
    public NetType getNetType() {
        synchronized (this.clientLock) {
            if (this.mClient == null) {
                return NetType.kNoNet;
            }
            return this.mClient.getNetType();
        }
    }

    public boolean isConnected() {
        synchronized (this.clientLock) {
            if (this.mClient == null) {
                Logger2.debug(TAG, "isconnected:client is null");
                return false;
            }
            return this.mClient.isConnected();
        }
    }

    /**
     * A null listener sends the call to subscribeWithDefaultListener. Otherwise it waits up to
     * 5000 ms for a connection and subscribes under clientLock. If there is no connected client or
     * the subscribe throws, it reports the failure synchronously through the same listener, with a
     * new token that carries the topics and userContext, and returns null.
     */
    public MqttToken subscribe(String[] topicFilters, int[] qos, Object userContext, Object[] extras,
                               MqttActionListener listener, MqttMessage... msgs) {
        if (null == listener) {
            return subscribeWithDefaultListener(topicFilters, qos, userContext, extras, msgs);
        }
        Logger2.debug(TAG, "subscribe({" + Arrays.toString(topicFilters) + "}," + Arrays
                .toString(qos) + ",{" + userContext + "}, {" + listener + "}");
        // waitForConnect is synchronized on the instance, so concurrent subscribe calls queue
        // behind one another while one of them waits.
        waitForConnect(5000);
        synchronized (this.clientLock) {
            if (this.mClient != null) {
                if (this.mClient.isConnected()) {
                    try {
                        return this.mClient.subscribe(topicFilters, qos, userContext, listener,
                                msgs);
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                }
            }
        }
        Logger2.warn(TAG, "subscribe error >> " + null);
        MqttToken actionToken = new MqttToken(getClientHandle());
        actionToken.setActionCallback(listener);
        actionToken.setUserContext(userContext);
        actionToken.setTopics(topicFilters);
        // The error passed to the listener is null here, so listeners must not expect a cause on
        // this path.
        listener.onFailure(actionToken, null);
        return null;
    }

    /**
     * Works the same as subscribe, but the listener is a SubscribeListener built from extras, so a
     * failure still reaches business code.
     */
    public MqttToken subscribeWithDefaultListener(String[] topicFilters, int[] qos, Object userContext,
                                                  Object[] extras, MqttMessage... msgs) {
        MqttActionListener listener = new SubscribeListener(this.context, extras);
        Logger2.debug(TAG, "subscribe({" + Arrays.toString(topicFilters) + "}," + Arrays.toString(qos)
                + ",{" + userContext + "}, {" + listener + "}");
        waitForConnect(5000);
        synchronized (this.clientLock) {
            if (this.mClient != null) {
                if (this.mClient.isConnected()) {
                    try {
                        return this.mClient.subscribe(topicFilters, qos, userContext, listener, msgs);
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                }
            }
        }
        Logger2.warn(TAG, "subscribe error >> " + null);
        MqttToken actionToken = new MqttToken(getClientHandle());
        actionToken.setActionCallback(listener);
        actionToken.setUserContext(userContext);
        actionToken.setTopics(topicFilters);
        listener.onFailure(actionToken, null);
        return null;
    }

    /**
     * Unlike subscribe, this returns null with no callback at all when no client has been created
     * yet, because it checks mClient before waiting. After that check it follows the subscribe
     * pattern with an UnsubscribeBusinessListener.
     */
    public MqttToken unsubscribe(String[] strArr, Object obj, Object[] objArr, MqttMessage...
            mqttMessageArr) {
        if (this.mClient == null) {
            Logger2.debug(TAG, "unsubscribe error by client is null");
            return null;
        }
        MqttActionListener unsubscribeBusinessListener = new UnsubscribeBusinessListener(this
                .context, objArr);
        Logger2.debug(TAG, "unsubscribe({" + Arrays.toString(strArr) + "},{" + obj + "}, {"
                + unsubscribeBusinessListener + "})");
        waitForConnect(5000);
        synchronized (this.clientLock) {
            if (this.mClient != null) {
                if (this.mClient.isConnected()) {
                    try {
                        return this.mClient.unsubscribe(strArr, obj,
                                unsubscribeBusinessListener, mqttMessageArr);
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                }
            }
        }
        Logger2.warn(TAG, "unsubscribe error >> " + null);
        MqttToken actionToken = new MqttToken(getClientHandle());
        actionToken.setActionCallback(unsubscribeBusinessListener);
        actionToken.setUserContext(obj);
        actionToken.setTopics(strArr);
        unsubscribeBusinessListener.onFailure(actionToken, null);
        return null;
    }

    /**
     * Server config picks the stricter checkNeedConnect. The older test answers true only when
     * there is no client, or when the client is neither connecting nor connected; for example, a
     * client in the middle of connecting gives false.
     */
    public boolean needConnect() {
        boolean checkNeedConnect;
        if (ServerConfigManagerImpl.getInstance(this.context).isUseNewMethodCheckConnect()) {
            Logger2.debug(TAG, "execute isNeedConnectNew");
            return checkNeedConnect();
        }
        synchronized (this.clientLock) {
            logCommsStatus();
            checkNeedConnect = this.mClient == null || (!this.mClient.isConnecting() && this
                    .mClient.isDisconnected());
        }
        return checkNeedConnect;
    }

    /**
     * A client that says it is connecting or not disconnected can still be stuck. This drops
     * mClient and answers true when its comms object is missing, closed, or has been disconnecting
     * for more than 30000 ms. The dropped client is not closed here; the next connect builds a new
     * one.
     */
    public boolean checkNeedConnect() {
        synchronized (this.clientLock) {
            logCommsStatus();
            if (this.mClient != null) {
                if (this.mClient.isConnecting() || !this.mClient.isDisconnected()) {
                    ClientComms clientComms = this.mClient.getComms();
                    if (clientComms == null) {
                        Logger2.notice(TAG, "isNeedConnect: comms is null, reset mClient");
                        this.mClient = null;
                        return true;
                    }
                    if (clientComms.isClosed()) {
                        Logger2.info(TAG, "isNeedConnect: client state is CLOSED, reset " +
                                "mClient to reconnect");
                        this.mClient = null;
                        ExceptionMsgReporter.reportError(11, clientComms.getStateInfo());
                        return true;
                    }
                    if (clientComms.isDisconnecting()) {
                        long disConnectingTime = clientComms.getDisconnectingTime();
                        // A disconnecting time of zero or less means no start time was recorded,
                        // so no timeout applies and the method falls through to false.
                        if (disConnectingTime > 0) {
                            // Both values must be on the SystemClock.elapsedRealtime base; for
                            // example, a start at 100000 and a check at 140000 gives 40000 ms,
                            // which exceeds the 30000 ms limit and leads to report code 12.
                            long disConnectingDur = SystemClock.elapsedRealtime() -
                                    disConnectingTime;
                            if (disConnectingDur > 30000) {
                                Logger2.infoConcat(TAG, "isNeedConnect: DISCONNECTING timeout! " +
                                        "disConnectingDur is ", disConnectingDur, "ms force new " +
                                        "mClient to reconnect");
                                this.mClient = null;
                                ExceptionMsgReporter.reportError(12, clientComms.getStateInfo());
                                return true;
                            }
                        }
                    }
                    return false;
                }
                // Reached when the client is neither connecting nor connected.
                Logger2.debug(TAG, "not connect, need connect");
                return true;
            }
            Logger2.debug(TAG, "mClient is null, need connect");
            return true;
        }
    }

    /**
     * Counterpart of notifyConnected: it calls onRemove with the reason code on each non-null
     * operation listener, and connectionLost posts it to the dispatch thread.
     */
    public void notifyDisconnected(int errCode) {
        List<OperationListener> list = ListenerRegistry.getInstance().getOperationCache().getItems();
        if (list != null && list.size() > 0) {
            for (OperationListener listener : list) {
                if (listener != null) {
                    listener.onRemove(errCode);
                }
            }
        }
    }

    /**
     * On a lost link it records the reason text (only while the network is up) and asks the client
     * to disconnect quietly. It then records stats, tells the operation listeners on the dispatch
     * thread, sends a RetryCommand to the registrar with a code chosen from the cause, and reports
     * to the monitor.
     */
    @Override
    public void connectionLost(final Throwable cause) {
        Logger2.warn(TAG, "connectionLost(" + (cause == null ? "null" : cause + ":" + cause
                .getMessage()) + ")");
        if (cause != null) {
            if (NetUtils.isNetworkConnected(this.context)) {
                ConnectionStatus.getInstance().setDisconnectReason(CollectionUtils.formatTime
                        (System.currentTimeMillis()) + ":" + cause.getMessage());
            }
        }
        // Exceptions from the disconnect are swallowed, so the stats, listener and retry steps
        // below always run.
        try {
            synchronized (this.clientLock) {
                if (this.mClient != null) {
                    this.mClient.disconnect(null, new MqttActionListener() {
                        @Override
                        public void onFailure(MqttToken token, Throwable error) {
                        }

                        @Override
                        public void onSuccess(MqttToken token) {
                        }
                    });
                }
            }
        } catch (Exception exception) {
        }
        Logger2.info(this.context, "throw : " + cause);
        boolean isReasonMqttException = cause instanceof MqttException;
        int errorCode;
        MqttException mqttException = null;
        if (isReasonMqttException) {
            errorCode = ((MqttException) cause).getReasonCode();
        } else {
            errorCode = -1;
        }
        // A null or non-MQTT cause is counted as -1 in the stats.
        StatsManager.getInstance().recordConnectEvent(3, errorCode);
        ThreadPools.runOnMsgDispatchThread(new Runnable() {
            @Override
            public void run() {
                int reasonCode;
                Throwable th = cause;
                if (th instanceof MqttException) {
                    reasonCode = ((MqttException) th).getReasonCode();
                } else {
                    // Listeners get 217 for a null or non-MQTT cause, not the -1 used for the
                    // stats above.
                    reasonCode = 217;
                }
                MqttPushConnection.this.notifyDisconnected(reasonCode);
            }
        });
        if (cause != null) {
            if (cause instanceof MqttException) {
                MqttException exception = (MqttException) cause;
                int reasonCode = exception.getReasonCode();
                // Examples: 32000, 32103 and 32002 all send RetryCommand(1); 32003 sends 1 when
                // the network is connected and -1 otherwise; any other MQTT code is passed through
                // unchanged. An EOFException sends 1, while a null cause or any other exception
                // sends no retry.
                if (reasonCode == 32000 || reasonCode == 32103 || reasonCode == 32002) {
                    RetryCommand retryCmd = new RetryCommand(1);
                    PushRegistrar.sendCommand(this.context, this.context.getPackageName(), retryCmd);
                } else if (reasonCode != 32003) {
                    RetryCommand retryCmd = new RetryCommand(reasonCode);
                    PushRegistrar.sendCommand(this.context, this.context.getPackageName(), retryCmd);
                } else {
                    RetryCommand retryCmd = new RetryCommand(NetUtils.isNetworkConnected(this
                            .context) ? 1 : -1);
                    PushRegistrar.sendCommand(this.context, this.context.getPackageName(), retryCmd);
                }
            } else if (cause instanceof EOFException) {
                RetryCommand retryCmd = new RetryCommand(1);
                PushRegistrar.sendCommand(this.context, this.context.getPackageName(), retryCmd);
            }
        }
        MonitorIndex monitorIndex = MonitorIndex.getInstance();
        if (isReasonMqttException) {
            mqttException = (MqttException) cause;
        }
        // The monitor gets null when the cause is not an MqttException.
        monitorIndex.reportConnectError(mqttException);
    }

    /**
     * Wakes every waitForConnect waiter first, then records the status, posts a monitor report
     * with no delay, and keeps this object registered for push-mode changes only while the status
     * is 0; any other status unregisters it.
     */
    @Override
    public void onStatusChanged(final byte status) {
        synchronized (this.connectLock) {
            this.connectLock.notifyAll();
        }
        ConnectionStatus.getInstance().setStatusCode(status);
        ReportTaskWorker.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                MonitorIndex.getInstance().reportState(status);
            }
        }, 0L);
        if (status == 0) {
            this.strategy.addListener(this);
        } else {
            this.strategy.removeListener(this);
        }
    }

    @Override
    public void deliveryComplete(MqttToken token) {
        Logger2.debug(TAG, "deliveryComplete(" + token + ")");
    }

    /**
     * Acts only on mode 2: it pings the connected client and waits up to 5000 ms for the reply
     * while still holding clientLock, so every other client user blocks until the ping finishes.
     */
    @Override
    public void onModeChanged(int mode) {
        if (mode == 2) {
            synchronized (this.clientLock) {
                if (this.mClient != null) {
                    if (this.mClient.isConnected()) {
                        MqttToken pingToken = this.mClient.ping();
                        try {
                            if (pingToken != null) {
                                pingToken.waitForCompletion(5000L);
                                Logger2.info(this.context, "手动心跳成功");
                            } else {
                                Logger2.warn(this.context, "手动心跳失败");
                            }
                        } catch (MqttException e) {
                            Logger2.error(TAG, e);
                            Logger2.error(this.context, "手动心跳异常");
                            // An MqttException from the ping closes the client with that
                            // exception, which hands control to the client's own close and
                            // callback path.
                            this.mClient.closeWithException(null, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the handle and message store to MqttMsgDispatcher.dispatchArrivedMessages on the
     * common pool; myClientHandle is read when the task runs, so a later clearConnection is
     * visible to it.
     */
    public void scheduleCacheCleanup() {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                MqttMsgDispatcher.dispatchArrivedMessages(MqttPushConnection.this.context,
                        MqttPushConnection.this.myClientHandle, MqttPushConnection.this
                                .messageStore);
            }
        });
    }

    /**
     * Reads both flags under clientLock, so they come from the same client even if another thread
     * replaces it.
     */
    @Override
    public String toString() {
        String str;
        synchronized (this.clientLock) {
            StringBuilder sb = new StringBuilder();
            sb.append("MqttPushConnection{");
            sb.append("mDisconnected=");
            // Prints "null" for each flag while no client exists.
            sb.append(this.mClient == null ? "null" : (Object) Boolean.valueOf(this.mClient.isDisconnected()));
            sb.append(", mIsConnecting=");
            sb.append(this.mClient == null ? "null" : (Object) Boolean.valueOf(this.mClient.isConnecting()));
            sb.append('}');
            str = sb.toString();
        }
        return str;
    }

    /**
     * Always calls listener.onSuccess synchronously with a new token, whether or not a client
     * exists or the disconnect throws; 2000 ms is passed to the client as its timeout. Stored
     * messages for the handle are removed only when the saved options use a clean session. It
     * returns the client's token, or null.
     */
    public synchronized MqttToken disconnect(Object userContext) {
        MqttToken token = null;
        DisConnectBusinessListener listener = new DisConnectBusinessListener(this.context);
        MqttToken actionToken = new MqttToken(getClientHandle());
        actionToken.setActionCallback(listener);
        actionToken.setUserContext(userContext);
        synchronized (this.clientLock) {
            if (this.mClient != null) {
                try {
                    token = this.mClient.disconnect(2000L, userContext, listener);
                } catch (Exception e) {
                    Logger2.warn(TAG, "disconnect error", e);
                }
            }
        }
        listener.onSuccess(actionToken);
        if (!(this.connectOptions == null || !this.connectOptions.isCleanSession() || this.messageStore == null ||
                TextUtils.isEmpty(this.myClientHandle))) {
            this.messageStore.removePackage(this.myClientHandle);
        }
        return token;
    }

    /**
     * Returns 0 when the forced disconnect was issued, -3 when it threw, and -2 when there is no
     * client.
     */
    public synchronized int disconnectForcibly(int resultCode) {
        int i;
        synchronized (this.clientLock) {
            if (this.mClient != null) {
                try {
                    this.mClient.disconnectForcibly(resultCode);
                    i = 0;
                } catch (Exception e) {
                    Logger2.error(TAG, "disconnectForcibly error code " + resultCode + ", "
                            + "exception: ", e);
                    i = -3;
                }
            } else {
                i = -2;
            }
        }
        return i;
    }

    /**
     * Reads mClient without clientLock and dereferences it directly, so callers must only use it
     * while a client exists.
     */
    public ClientComms getCommsClient() {
        return this.mClient.getComms();
    }

    public String getClientHandle() {
        return this.myClientHandle;
    }

    /**
     * Only checks whether the store holds a message with this id and status; it writes nothing. It
     * returns OK when found and ERROR when not found or when there is no handle.
     */
    public Status markMessageStatus(String messageId, int status) {
        if (!TextUtils.isEmpty(this.myClientHandle)) {
            if (this.messageStore.hasMessage(this.myClientHandle, new MessageIdentity(messageId,
                    status))) {
                return Status.OK;
            }
        }
        return Status.ERROR;
    }

    /**
     * Returns ERROR when there is no handle or when the store reports that the update did not take
     * place.
     */
    public Status updateMessageStatus(String messageId, int status) {
        if (TextUtils.isEmpty(this.myClientHandle) || !this.messageStore.updateMessage(this
                .myClientHandle, new MessageIdentity(messageId, status), false)) {
            return Status.ERROR;
        }
        return Status.OK;
    }

    /**
     * After this, waitForConnect only logs and no longer reconnects; the existing client and its
     * connection are left as they are.
     */
    public synchronized void clearConnection() {
        this.myClientHandle = null;
        this.connectOptions = null;
    }

    /**
     * An empty handle throws. A background user, an entry phone without network use, or an EEI
     * test phone only logs and returns, without touching the saved state. After that it needs
     * options with at least one URI, creates the client only when none exists, and skips the
     * connect when the client is already connecting or connected.
     */
    public synchronized void connect(String clientHandle, MqttConnectOptions options, MqttActionListener callback) {
        if (TextUtils.isEmpty(clientHandle)) {
            throw new IllegalArgumentException("client handle is null");
        } else if (TextUtils.isEmpty(clientHandle)) {
            Logger2.warn(TAG, "clientHandle is empty");
        } else if (!MultiUserManager.isCurrentUserForeground()) {
            Logger2.debug(TAG, "not foreground user , can't connect");
        } else if (!EntryPhoneManager.getInstance().canEntryUseNetNow()) {
            Logger2.warn(TAG, "it is entryPhone, can't connect");
        } else if (EEIPhoneManager.getInstance().isEEITestPhone()) {
            Logger2.warn(TAG, "iss EEI test phone, not allow use long link");
        } else {
            // Saved before the null and URI checks, so even an attempt rejected below replaces
            // what waitForConnect will reuse.
            this.myClientHandle = clientHandle;
            this.connectOptions = options;
            if (this.connectOptions == null) {
                Logger2.warn(TAG, "MqttConnectOptions is null");
                return;
            }
            String[] ips = this.connectOptions.getServerURIs();
            if (ips != null && ips.length != 0) {
                if (this.connectOptions.isCleanSession()) {
                    this.messageStore.removePackage(this.myClientHandle);
                }
                if (this.persistence == null) {
                    File dataDirectory;
                    try {
                        // The private app directory named after TAG is opened in mode 0; any
                        // failure switches to in-memory persistence.
                        dataDirectory = this.context.getDir(TAG, 0);
                    } catch (Exception e) {
                        Logger2.error(TAG, "persistence error", e);
                        dataDirectory = null;
                    }
                    if (dataDirectory == null) {
                        this.persistence = new HashtableCache();
                    } else {
                        this.persistence = new FilePersistence(dataDirectory.getAbsolutePath());
                    }
                }
                final ConnectBusinessListener connectListener = new ConnectBusinessListener
                        (this.context, this.myClientHandle);
                final MqttActionListener mqttActionListener = callback;
                final String[] strArr = ips;
                // Forwards connect results to the business listener and the caller's callback.
                MqttActionListener listenerWrapper = new MqttActionListener() {
                    @Override
                    public void onSuccess(final MqttToken token) {
                        // Both results move onto the long-link thread, where the internal business
                        // listener always runs before the caller's callback.
                        ThreadPools.runOnLongLinkThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger2.debug("listenerWrapper connect success!");
                                MqttPushConnection.this.notifyConnectSuccess(token,
                                        connectListener);
                                if (mqttActionListener != null) {
                                    mqttActionListener.onSuccess(token);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final MqttToken token, final Throwable error) {
                        ThreadPools.runOnLongLinkThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger2.debug("connect fail, call connect to reconnect" +
                                        ".reason:" + error.getMessage());
                                MqttPushConnection.this.notifyConnectFailure(token,
                                        error, connectListener);
                                if (mqttActionListener != null) {
                                    mqttActionListener.onFailure(token, error);
                                }
                            }
                        });
                    }
                };
                MqttToken token;
                synchronized (this.clientLock) {
                    if (this.mClient == null) {
                        try {
                            // Only the first URI goes to the constructor; the full list stays in
                            // connectOptions for the connect call.
                            this.mClient = new MqttClient(strArr[0], this.myClientHandle, this
                                    .persistence, new AlarmPingSender(this.context));
                        } catch (MqttException e2) {
                            Logger2.logError("MqttAsyncClient init error:  " + e2.getReasonCode()
                                    , e2);
                            return;
                        }
                        // Callbacks are registered only once, when a new client is built; a reused
                        // client keeps its earlier registration.
                        this.mClient.setCallback(this);
                        this.mClient.setPingCallback(this);
                    } else if (this.mClient.isConnecting()) {
                        Logger2.debug("Connect return:isConnecting:" + this.mClient
                                .isConnecting() + ".disconnected:" + this.mClient
                                .isDisconnected());
                        return;
                    } else if (!this.mClient.isDisconnected()) {
                        Logger2.debug("myClient != null and the client is connected!");
                        return;
                    }
                    try {
                        // The counter and the stats start are recorded for each attempt.
                        // notifyConnected is queued before the connect call, so listeners may run
                        // onClear before or after it.
                        MonitorIndex.getInstance().addCount("00002|050", 1);
                        StatsManager.getInstance().recordConnectStart();
                        ThreadPools.runOnMsgDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                MqttPushConnection.this.notifyConnected();
                            }
                        });
                        // The connect is asynchronous; its token is waited on later by
                        // waitForCompletion, outside clientLock.
                        token = this.mClient.connect(this.connectOptions, null, listenerWrapper);
                        String networkName = NetUtils.getNetworkTypeName(this.context);
                        ConnectionStatus.getInstance().setNetworkState(networkName);
                        ConnectionStatus.getInstance().setConnectIp(Arrays.toString(strArr));
                        Logger2.debug("called mClient.connect ");
                    } catch (MqttException e) {
                        int errCode = e.getReasonCode();
                        Logger2.debug("connect error by " + errCode);
                        // These four codes leave the client in place and only record a stats
                        // event. Any other code closes the client, drops it and reports the
                        // failure through the wrapper; for example, 32110 is ignored, while 32109
                        // leads to a new client on the next try.
                        if (!(errCode == 32100 || errCode == 32102 || errCode == 32111 || errCode == 32110)) {
                            try {
                                if (this.mClient != null) {
                                    this.mClient.close();
                                }
                            } catch (MqttException closeError) {
                            }
                            this.mClient = null;
                            MqttToken failToken = new MqttToken(getClientHandle());
                            failToken.setActionCallback(listenerWrapper);
                            listenerWrapper.onFailure(failToken, new MqttException(errCode, e));
                            return;
                        }
                        Logger2.debug("ingore connect by " + errCode);
                        StatsManager.getInstance().recordConnectEvent(0, errCode);
                        return;
                    }
                }
                // Waiting happens on another thread, so connect returns right away and results
                // arrive only through the listeners.
                waitForCompletion(token, listenerWrapper);
                return;
            }
            // Reached when the options have null or empty URIs; the handle and options saved above
            // stay in place.
            Logger2.warn(TAG, "ips is null");
        }
    }

    /**
     * Returns the live store, not a copy, so callers share its state with this connection.
     */
    public MessageStore getMessageCache() {
        return this.messageStore;
    }

    /**
     * The result is inverted: it returns false when a stored message with this id exists and true
     * otherwise, including for an empty id, a missing handle, a null store or a null iterator. For
     * example, with id 42 stored, asking for 42 returns false.
     */
    public boolean isMessageStored(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return true;
        }
        if (!TextUtils.isEmpty(this.myClientHandle)) {
            if (this.messageStore != null) {
                Iterator<MessageStore.StoredMessage> iter = this.messageStore.getIterator(this.myClientHandle);
                if (iter == null) {
                    return true;
                }
                while (iter.hasNext()) {
                    MessageStore.StoredMessage msg = iter.next();
                    if (msg != null && messageId.equals(msg.getMessageId())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Stores the message under the current handle before anything else. On a store error code
     * above 0 it builds a detached copy for the dispatch-result notice, reports the error, and may
     * end the process. A stored message is passed to the dispatch and monitor threads and 0 is
     * returned.
     */
    @Override
    public int messageArrived(String topic, MqttMessage message) {
        MessageStore.StoredMessage storedMessage;
        String str;
        int errorCode;
        Logger2.debug(TAG, "messageArrived(" + topic + ",{" + message.toString() + "})");
        // The duplicate filter is given the store and server config again on each arrival.
        PushSameMsgFilter.getInstance().init(this.messageStore, ServerConfigManagerImpl
                .getInstance(this.context));
        // The -1 defaults remain for messages that are not ArrivedMessage instances and go into
        // the error report as they are.
        long msgId = -1;
        int msgQos = -1;
        if (message instanceof ArrivedMessage) {
            ArrivedMessage arrivedMessage = (ArrivedMessage) message;
            msgId = arrivedMessage.getMsgId();
            msgQos = arrivedMessage.getQos();
        }
        try {
            storedMessage = this.messageStore.createMessage(this.myClientHandle, topic, message);
            errorCode = 0;
            str = "";
        } catch (VivoPushException e) {
            Logger2.warn(TAG, "storeArrived() error, write db error: " + e);
            errorCode = e.getCode();
            str = e.toString();
            storedMessage = null;
        } catch (Exception e2) {
            Logger2.warn(TAG, "storeArrived() unknown error, write db error: " + e2);
            // Unexpected exceptions share the code 2125 that saveMessage uses.
            errorCode = 2125;
            str = e2.toString();
            storedMessage = null;
        }
        // A VivoPushException whose code is 0 or less skips this block, and that code is returned
        // below because no message was stored; for example, code -5 returns -5 with no report.
        if (errorCode > 0) {
            MessageStore.StoredMessage storedMsg = this.messageStore.buildMessage(topic, this.myClientHandle, message);
            if (storedMsg != null) {
                DispatchManager.getInstance().notifyDispatchResult(storedMsg, errorCode, null);
            }
            reportStoreError(Long.toString(msgId), msgQos, str, errorCode);
            Logger2.warn(TAG, "storeArrived()  error, write db  reason : " + str);
            // The process is killed only when server config allows it and the error text contains
            // the read-only database message; killProcessIfStale then limits this to once in 24
            // hours.
            if (DependencyManager.getInstance().getServerConfig()
                    .isKillProcessByReadonlyDatabase() && !TextUtils.isEmpty(str) && str.contains
                    ("android.database.sqlite.SQLiteReadOnlyDatabaseException: attempt to write " +
                            "a readonly database")) {
                Logger2.warn(TAG, "start kill   " + str);
                killProcessIfStale();
            }
        }
        if (storedMessage == null) {
            Logger2.warn(TAG, "messageArrived error : storedMessage is null");
            // Returns 0 if createMessage returned null without throwing.
            return errorCode;
        }
        final MessageStore.StoredMessage result = storedMessage;
        // The stored message goes down the node chain to dispatch (stored, so no save node).
        ThreadPools.runOnMsgDispatchThread(new Runnable() {
            @Override
            public void run() {
                CoreMessageNodeManager.getInstance().dispatchDelayed(result);
            }
        });
        // The arrival report runs on the long-link thread, independent of when the dispatch thread
        // handles the message.
        ThreadPools.runOnLongLinkThread(new Runnable() {
            @Override
            public void run() {
                AdMonitor.getInstance().reportArrive(result.getMessageId(), result.getUserId(),
                        result.getNotificationInfo(), result.getAppPackage());
            }
        });
        return 0;
    }

    /**
     * Stores a message that the node chain carries, without handing it on. Returns 0, or the
     * store's error code (2125 for an unexpected exception).
     */
    public int saveMessage(String topic, MqttMessage message) {
        // Uses the current handle, but unlike messageArrived it does no error reporting, dispatch
        // notice or process kill.
        try {
            this.messageStore.createMessage(this.myClientHandle, topic, message);
            return 0;
        } catch (VivoPushException e) {
            Logger2.warn(TAG, "saveMessage() error: " + e);
            return e.getCode();
        } catch (Exception e) {
            Logger2.warn(TAG, "saveMessage() unknown error: " + e);
            return 2125;
        }
    }

    /**
     * markMessageStatus and updateMessageStatus return only OK or ERROR; nothing in this class
     * produces NO_RESULT.
     */
    public static enum Status {
        OK,
        ERROR,
        NO_RESULT
    }
}
