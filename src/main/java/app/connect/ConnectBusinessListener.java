/*
 * Handles the outcome of an MQTT connect attempt. onFailure turns the throwable into an error code
 * and queues listener notification and failure reporting on the long-link thread. It then picks a
 * recovery: an SSL error report, a session retry, or a retry command sent through the registrar.
 * onSuccess parses the server's connack payload, records the reported WAN address and user state,
 * and checks a signature over the session user name. Only a verified connect notifies listeners of
 * success and starts push and sync work; every other outcome goes back into onFailure with code
 * 3290.
 */
package app.connect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.platform.NetworkUtil;
import app.crypto.PushStartHelper;
import app.monitor.MonitorIndex;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.command2.StatEvent;
import app.push.retry.RetryAction;
import app.push.settings.IpsCacheManager;
import app.push.command.RetryCommand;
import app.report.ReporterCenter;
import app.register.RegisterController;
import app.callback.OperationListener;
import app.callback.StatusListener;
import app.stat.ErrorReporter;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.RsaUtils;
import app.util2.ThreadPools;
import app.push2.PushReportClient;
import net.selladex.SSLManager;
import ad.memory.AdMonitor;
import registrar.PushRegistrar;
import stats.StatsManager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.pushcommon.util.VivoSSLCertificateException;

import mqtt.MqttToken;
import mqtt.MqttActionListener;

import mqtt.MqttConnack;

import java.io.EOFException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

public class ConnectBusinessListener implements MqttActionListener {
    private Context context;
    private String clientName;
    /**
     * Server host, read only by the SSL error reports in handleSslError; it stays null until
     * setHost is called.
     */
    private String host;

    public ConnectBusinessListener(Context context, String clientId) {
        this.context = context;
        this.clientName = clientId;
    }

    /**
     * Maps a connect failure to the code given to listeners: an MqttException keeps its own reason
     * code, EOF gives 3291, an SSL handshake failure gives 3292, and anything else gives 3296,
     * including null, because instanceof is false for null.
     */
    private int errorCodeOf(Throwable throwable) {
        if (throwable instanceof MqttException) {
            return ((MqttException) throwable).getReasonCode();
        }
        if (throwable instanceof EOFException) {
            return 3291;
        }
        if (throwable instanceof SSLHandshakeException) {
            return 3292;
        }
        return 3296;
    }

    /**
     * Reports an SSL handshake failure and says whether the caller should stop. A certificate
     * error is reported with code 3 and returns true. Any other handshake failure is reported with
     * code 4 but returns false, so retry handling goes on. A null or non-handshake cause reports
     * nothing and returns false.
     */
    private boolean handleSslError(Throwable cause) {
        if (cause != null && cause instanceof SSLHandshakeException) {
            if (VivoSSLCertificateException.isVivoCertificateError(cause)) {
                Logger2.printWarning("system not support SSL. code: 3");
                SSLManager.onSSLError(3,
                        DependencyManager.getInstance().getRequestLimiter(),
                        getHost(),
                        ErrorReporter.causeText(cause));
                return true;
            }
            Logger2.printWarning("system not support SSL. code: 4");
            SSLManager.onSSLError(4,
                    DependencyManager.getInstance().getRequestLimiter(),
                    getHost(),
                    ErrorReporter.causeText(cause));
        }

        return false;
    }

    /**
     * Synchronized on this listener, so a failure notification and a success notification from the
     * same instance never interleave. Status listeners get the error through onNotify and
     * operation listeners through onCancel; null lists and null entries are skipped.
     */
    private synchronized void notifyConnectFailed(int error) {
        List<StatusListener> oldListeners = ListenerRegistry.getInstance().getStatusCache().getItems();
        if (oldListeners != null && oldListeners.size() > 0) {
            for (StatusListener statusListener : oldListeners) {
                if (statusListener != null) {
                    statusListener.onNotify(error);
                }
            }
        }

        List<OperationListener> newListeners =
                ListenerRegistry.getInstance().getOperationCache().getItems();
        if (newListeners != null && newListeners.size() > 0) {
            for (OperationListener operationListener : newListeners) {
                if (operationListener != null) {
                    operationListener.onCancel(error);
                }
            }
        }
    }

    /**
     * Success counterpart of notifyConnectFailed: status listeners get onDelay(0) and operation
     * listeners get onUpdate(0).
     */
    private synchronized void notifyConnectSucceeded() {
        List<StatusListener> old = ListenerRegistry.getInstance().getStatusCache().getItems();
        if (old != null) {
            for (StatusListener statusListener : old) {
                if (statusListener != null) {
                    statusListener.onDelay(0);
                }
            }
        }

        List<OperationListener> newListeners =
                ListenerRegistry.getInstance().getOperationCache().getItems();
        if (newListeners != null && newListeners.size() > 0) {
            for (OperationListener operationListener : newListeners) {
                if (operationListener != null) {
                    operationListener.onUpdate(0);
                }
            }
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public void onFailure(final MqttToken mqttToken, final Throwable throwable) {
        // Computed before the thread hop, so the queued task and the retry choice below use the
        // same code.
        final int errorCode = errorCodeOf(throwable);

        // Queued before the null-token check, so listeners hear of the failure and reporting is
        // stopped even when the token is null.
        ThreadPools.runOnLongLinkThread(new Runnable() {
            @Override
            public void run() {
                ErrorReporter.reportTokenError(mqttToken, throwable);
                // Unlike errorCode, the stats event carries -1 for any throwable that is not an
                // MqttException, so an EOF is recorded here as -1 but passed to listeners as 3291.
                StatsManager.getInstance().recordConnectEvent(2, throwable instanceof MqttException ? ((MqttException) throwable).getReasonCode() : -1);
                notifyConnectFailed(errorCode);
                MonitorIndex.getInstance().reportConnectError(throwable instanceof MqttException
                        ? (MqttException) throwable : null);
                ReporterCenter.getInstance().getProxy().stopReport();
            }
        });

        // A null token ends handling after logging, and no retry or SSL handling follows.
        if (mqttToken == null) {
            Logger2.error("ConnectBusinessListener", "connect fail : token is null");
            Logger2.traceError(this.context, "connect fail : token is null");
            return;
        }
        Logger2.error("ConnectBusinessListener",
                "connect failure " + "  ips :" + IpsCacheManager.getInstance(context).getIpList()
                        + "  ; " + ((throwable == null) ? "" : ("Throwable :" + Logger2.stackTraceOf(throwable))));
        Logger2.traceError(context, "onFailure connect action : ips :"
                + IpsCacheManager.getInstance(context).getIpList() + " ; Throwable : " + throwable);
        String packageName;
        RetryCommand retryCommand;
        if (throwable instanceof MqttException) {
            Throwable cause = ((MqttException) throwable).getCause();
            // A certificate error ends handling here with no retry command. Any other cause falls
            // through to the code-based retry below.
            if (handleSslError(cause)) return;

            // For 32103 a stat event is sent in addition to the retry command that the switch
            // chooses.
            if (errorCode == 32103) {
                PushRegistrar.sendCommand(context, context.getPackageName(), new StatEvent(4L));
            }

            // Reason code 3 goes to the session manager as a register retry, not as a registrar
            // retry command.
            if (errorCode != 3) {
                // Codes 32000, 32002 and 32103 are all sent as retry code 1. Any other code is
                // passed on unchanged; for example, 3290 from a failed verification becomes
                // RetryCommand(3290).
                switch (errorCode) {
                    case 32000:
                    case 32002:
                    case 32103:
                        retryCommand = new RetryCommand(1);
                        packageName = context.getPackageName();
                        PushRegistrar.sendCommand(context, packageName, retryCommand);
                        return;

                    default:
                        retryCommand = new RetryCommand(errorCode);
                        packageName = context.getPackageName();
                        PushRegistrar.sendCommand(context, packageName, retryCommand);
                        return;
                }
            } else {
                DependencyManager.getInstance().getSessionManager().registerRetry();
                return;
            }
        } else {
            // For non-MQTT throwables, EOF retries with code 1 and a bare SSL handshake failure is
            // only reported. Anything else, or a null throwable, ends with the logging and the
            // listener notification already queued.
            if (throwable instanceof EOFException) {
                retryCommand = new RetryCommand(1);
                packageName = context.getPackageName();
                PushRegistrar.sendCommand(context, packageName, retryCommand);
                return;
            } else if (throwable instanceof SSLHandshakeException) {
                // The return value is not used, since no retry follows on this path either way.
                handleSslError(throwable);
            }
        }
    }

    @Override
    public void onSuccess(MqttToken mqttToken) {
        Logger2.printDebug("ConnectBusinessListener onSuccess");
        // A null token is only logged, and no listener hears of either success or failure.
        if (mqttToken == null) {
            Logger2.info("ConnectBusinessListener", "connect success :token is null");
            Logger2.traceError(this.context, "connect success :token is null");
            return;
        }
        Logger2.info("ConnectBusinessListener", "connect success" + this.clientName + (
                (mqttToken.getResponse() == null) ? "" : ("onSuccess getResponse : " + mqttToken.getResponse())
        ));
        try {
            RegisterController sessionManager = DependencyManager.getInstance().getSessionManager();
            // Both keep these defaults when the connack has no properties, so such a connect
            // counts as unverified and takes the failure path.
            int sysUserState = 0;
            boolean isVerify = false;
            // The response must be an MqttConnack. Any other type throws ClassCastException, which
            // neither catch below handles.
            MqttConnack response = (MqttConnack) mqttToken.getResponse();
            if (!(response == null || response.getProperties() == null)) {
                // The properties payload is a protobuf ConnAckPayload. Malformed bytes throw
                // InvalidProtocolBufferException, which is handled at the end as failure 3290.
                MqttPayload.ConnAckPayload parseFrom = MqttPayload.ConnAckPayload.parseFrom(response.getProperties().getPayload());
                String clientWanIp = parseFrom.getClientWanIp();
                Logger2.debug("ConnectBusinessListener", "connect onSuccess() wanip = " + clientWanIp);
                // An empty WAN address leaves the ad monitor untouched; a non-empty one is stored
                // and triggers a retry of its request.
                if (!TextUtils.isEmpty(clientWanIp)) {
                    AdMonitor.setIp(clientWanIp);
                    AdMonitor.getInstance().retryRequest();
                }
                sysUserState = parseFrom.getSysUserState();
                Logger2.debug("ConnectBusinessListener", "connect onSuccess() sysUserState = " + sysUserState);
                // The server signs the user name; check it with the session's public key
                try {
                    String userName = (sessionManager != null && sessionManager.getUserName() != null)
                            ? sessionManager.getUserName() : "";

                    // The signature and the key are both Base64 text without line wraps, and the
                    // user name is checked as bytes in the platform default charset. Any exception
                    // here, such as bad Base64 or an unparsable key, is logged and leaves isVerify
                    // false.
                    isVerify = RsaUtils.verify(
                            userName.getBytes(),
                            RsaUtils.parsePublicKey(Base64.decode(sessionManager.getServerRegion(), Base64.NO_WRAP)),
                            Base64.decode(parseFrom.getSignature(), Base64.NO_WRAP));
                } catch (Exception e) {
                    Logger2.error("ConnectBusinessListener", "connect verify error" + e);
                }
            }

            // Final copy, so the async sync task below can capture the state.
            final int finalSysUserState = sysUserState;
            String threadName = "current Process: " + CollectionUtils.getProcessName(this.context);
            String str2 = " ; mClientId :" + sessionManager.getClientId();
            String str3 = " ; ips :" + IpsCacheManager.getInstance(this.context).getIpList();
            String stringBuilder = threadName + str2 + str3;
            if (isVerify) {
                RetryAction.getInstance(this.context).resetAlarmState();
                StatsManager.getInstance().recordConnectEvent(1, 0);
                // Success notification runs on the long-link thread, the same thread onFailure
                // uses for its notifications.
                ThreadPools.runOnLongLinkThread(new Runnable() {
                    public void run() {
                        notifyConnectSucceeded();
                    }
                });

                // These push start steps run in this order on the callback thread: record the
                // build version, start push if needed, then run pending work.
                PushStartHelper.updateBuildVersion(this.context);
                PushStartHelper.startPushIfNeeded(this.context);
                PushStartHelper.runPendingTask();

                Logger2.info("ConnectBusinessListener", "connect success ; " + stringBuilder);
                Logger2.traceInfo(this.context, "connect success ; " + stringBuilder);
                MonitorIndex.getInstance().addCount("00008|050", 1);
                ReporterCenter.getInstance().getProxy().clearCache();

                // Goes through PushReportClient.restartPush, which starts its initialization if
                // needed and then flushes and reports differences while upload is enabled.
                PushReportClient.getInstance().restartPush();
                ThreadPools.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        DependencyManager.getInstance().getSwitchesManager().syncAll();
                        Logger2.debug("ConnectBusinessListener", "finalSysUserState = " + finalSysUserState);
                        // Bit 0 of the user state requests a store sync: a state of 3 syncs and a
                        // state of 2 does not. The full value is then passed on to the report
                        // manager.
                        if ((finalSysUserState & 1) != 0) {
                            DependencyManager.getInstance().getStoreManager().syncToService(null);
                        }
                        DependencyManager.getInstance().getReportManager().setSyncEnabled(finalSysUserState, false);
                    }
                });
                DependencyManager.getInstance().getRelyProvider().onConnected(NetworkUtil.getNetworkId(), null);
            } else {
                // An unverified connect sends a code-1 retry here and then runs onFailure with
                // 3290, whose default branch sends a second retry command with code 3290.
                RetryCommand retryCommand = new RetryCommand(1);
                String packageName = this.context.getPackageName();
                PushRegistrar.sendCommand(this.context, packageName, retryCommand);
                Logger2.warn("ConnectBusinessListener", "connect verify fail ; " + stringBuilder);
                Logger2.traceInfo(this.context, "connect verify fail; " + stringBuilder);
                onFailure(mqttToken, new MqttException(3290));
            }
        } catch (InvalidProtocolBufferException e2) {
            Exception exception = e2;
            Logger2.error("ConnectBusinessListener", "connect error" + exception.getMessage());
            RegisterController sessionManager2 = DependencyManager.getInstance().getSessionManager();
            String stringBuilder2 = "current Process: " + CollectionUtils.getProcessName(this.context) + " ; mClientId :"
                    + sessionManager2.getClientId() + " ; ips :" + IpsCacheManager.getInstance(this.context).getIpList();
            Logger2.info("ConnectBusinessListener", "connect error ; " + stringBuilder2);
            Logger2.traceError(this.context, "connect error; " + stringBuilder2);
            // A malformed payload becomes failure 3290 with the parse error as its cause. That
            // cause is not an SSL error, so onFailure ends in RetryCommand(3290).
            onFailure(mqttToken, new MqttException(3290, e2));
        } catch (Error e3) {
            Error error = e3;
            Logger2.error("ConnectBusinessListener", "connect error" + error.getMessage());
            // Errors thrown during success handling are also turned into failure 3290 instead of
            // propagating; runtime exceptions are not caught here.
            onFailure(mqttToken, new MqttException(3290, error));
        }

    }
}
