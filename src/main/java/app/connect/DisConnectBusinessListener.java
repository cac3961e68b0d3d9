/*
 * Handles the outcome of an MQTT disconnect and tells each registered channel listener through
 * onDetach, from a pooled background task. Success passes 0 and failure passes a code taken from
 * the throwable. Success can also schedule a memory check of the connector holder when the server
 * config asks for one. A null token on either path is logged and notifies no one.
 */
package app.connect;

import android.content.Context;

import app.callback.ChannelListener;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.settings.IpsCacheManager;
import app.timer.TimerManager;
import app.util2.ThreadPools;
import app.util2.Logger2;

import com.vivo.push.core.client.mqttv3.MqttException;

import mqtt.MqttToken;
import mqtt.MqttActionListener;

import java.io.EOFException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

public class DisConnectBusinessListener implements MqttActionListener {
    private Context context;

    public DisConnectBusinessListener(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(final MqttToken mqttToken, final Throwable th) {
        // Unlike the connect listener, a null token here returns before any listener is notified.
        if (mqttToken == null) {
            Logger2.traceError(this.context, "disconnect fail : token is null");
            return;
        }
        Logger2.info("DisConnectBusinessListener",
                "disconnect failure " + "  ips :" + IpsCacheManager.getInstance(this.context).getIpList() + "  ; " + ((th == null) ? "" : ("Throwable :" + Logger2.stackTraceOf(th))));
        Logger2.traceWarn(this.context, "onFailure disconnect action : ips :"
                + IpsCacheManager.getInstance(this.context).getIpList() + " ; Throwable : " + th);
        // An MqttException keeps its reason code, EOF and SSL handshake failures share 3291, and
        // any other throwable, or null, gives -1.
        final int errorCode;
        if (th != null) {
            if (th instanceof MqttException) {
                errorCode = ((MqttException) th).getReasonCode();
            } else if ((th instanceof EOFException) || (th instanceof SSLHandshakeException)) {
                errorCode = 3291;
            } else {
                errorCode = -1;
            }
        } else {
            errorCode = -1;
        }
        final Runnable notifyTask = new Runnable() {
            public void run() {
                List<ChannelListener> oldListeners = ListenerRegistry.getInstance().getChannelCache().getItems();
                if (oldListeners != null) {
                    for (ChannelListener channelListener : oldListeners) {
                        if (channelListener != null) {
                            channelListener.onDetach(errorCode);
                        }
                    }
                }
            }
        };
        // Listeners run on a pooled thread, so onFailure returns before they are called.
        ThreadPools.executeAsync(notifyTask);
    }

    @Override
    public void onSuccess(MqttToken mqttToken) {
        if (mqttToken == null) {
            Logger2.traceError(this.context, "disconnect success :token is null");
            return;
        }
        Logger2.info("DisConnectBusinessListener", "disconnect success");
        if (mqttToken.getResponse() != null) {
            Logger2.info("DisConnectBusinessListener", "onSuccess getResponse : " + mqttToken.getResponse());
        }
        // When the server config enables the check, the connector holder check is scheduled on the
        // handler timer with zero delay, so it runs on the timer's handler and not inline.
        boolean isCheckMemory = DependencyManager.getInstance().getServerConfig().isNeedCheckEngineMemory();
        Logger2.info("DisConnectBusinessListener", "isCheckMemory=" + isCheckMemory);
        if (isCheckMemory) {
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    DependencyManager.getInstance().getConnectorHolder().check();
                }
            }, 0L);
        }
        // A completed disconnect reports 0 to each non-null channel listener.
        final Runnable notifyTask = new Runnable() {
            public void run() {
                List<ChannelListener> oldListeners = ListenerRegistry.getInstance().getChannelCache().getItems();
                if (oldListeners != null) {
                    for (ChannelListener channelListener : oldListeners) {
                        if (channelListener != null) {
                            channelListener.onDetach(0);
                        }
                    }
                }
            }
        };
        ThreadPools.executeAsync(notifyTask);
    }
}
