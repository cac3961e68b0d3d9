package com.vivo.push.core.client.mqttv3.internal;

import android.os.SystemClock;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.util.NetType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cache.CacheStore;
import app.mqtt.PingSender;
import app.platform.NetworkUtil;
import app.util2.Logger2;
import mqtt.MqttAckResponse;
import mqtt.MqttActionListener;
import mqtt.MqttCallback;
import mqtt.MqttConnack;
import mqtt.MqttConnect;
import mqtt.MqttConnectOptions;
import mqtt.MqttDisconnect;
import mqtt.MqttIncoming;
import mqtt.MqttInputStream;
import mqtt.MqttMessage;
import mqtt.MqttOutputStream;
import mqtt.MqttPingCallback;
import mqtt.MqttPingReq;
import mqtt.MqttPingResp;
import mqtt.MqttPubAck;
import mqtt.MqttPubComp;
import mqtt.MqttPubRec;
import mqtt.MqttPubRel;
import mqtt.MqttSubscribe;
import mqtt.MqttToken;
import mqtt.MqttUnsubscribe;
import mqtt.MqttWireMessage;

/**
 * The connection engine of one client: opens the socket of the current server URI, sends the
 * CONNECT, reads packets on its own thread, matches acknowledgements to their tokens by id, hands
 * arrived messages to the callback, and sends the pings its PingSender asks for. Token callbacks,
 * arrived messages and connectionLost run on one callback thread, in order.
 */
public class ClientComms implements MessageSizeListener {
    private static final String TAG = "ClientComms";
    public static final byte CONNECTED = 0;
    public static final byte CONNECTING = 1;
    public static final byte DISCONNECTING = 2;
    public static final byte DISCONNECTED = 3;
    public static final byte CLOSED = 4;

    private final String clientId;
    private final CacheStore persistence;
    private final PingSender pingSender;
    private final ClientState clientState = new ClientState();
    private final Object sendLock = new Object();
    private final ExecutorService callbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MQTT Call");
        thread.setDaemon(true);
        return thread;
    });
    private TCPNetworkModule[] networkModules = new TCPNetworkModule[0];
    private int networkModuleIndex;
    private volatile byte conState = DISCONNECTED;
    private volatile long disconnectingTime;
    private MqttCallback callback;
    private MqttPingCallback pingCallback;
    private MqttOutputStream out;
    private MqttToken connectToken;
    private volatile MqttToken pingToken;
    private volatile boolean receivedSincePing;
    private NetType netType = NetType.kNoNet;
    private long keepAlive = 60000L;
    private long maxKeepAlive = 890000L;
    private long nextInterval = 60000L;

    public ClientComms(String clientId, CacheStore persistence, PingSender pingSender) {
        this.clientId = clientId;
        this.persistence = persistence;
        this.pingSender = pingSender;
        if (pingSender != null) {
            pingSender.setConnection(this);
        }
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public void setPingCallback(MqttPingCallback pingCallback) {
        this.pingCallback = pingCallback;
    }

    public TCPNetworkModule[] getNetworkModules() {
        return this.networkModules;
    }

    public void setNetworkModules(TCPNetworkModule[] networkModules) {
        this.networkModules = networkModules;
    }

    public int getNetworkModuleIndex() {
        return this.networkModuleIndex;
    }

    public void setNetworkModuleIndex(int index) {
        this.networkModuleIndex = index;
    }

    public NetType getNetType() {
        return this.netType;
    }

    public ClientState getClientState() {
        return this.clientState;
    }

    private void setState(byte state) {
        this.conState = state;
        if (this.pingCallback != null) {
            this.pingCallback.onStatusChanged(state);
        }
    }

    /**
     * Starts connecting to the current network module; the token completes when the CONNACK
     * arrives or the attempt fails.
     */
    public void connect(final MqttConnectOptions options, final MqttToken token) throws MqttException {
        synchronized (this) {
            switch (this.conState) {
                case CONNECTED:
                    throw ExceptionHelper.createMqttException(32100);
                case CONNECTING:
                    throw ExceptionHelper.createMqttException(32110);
                case DISCONNECTING:
                    throw ExceptionHelper.createMqttException(32102);
                case CLOSED:
                    throw ExceptionHelper.createMqttException(32111);
                default:
                    break;
            }
            this.connectToken = token;
            this.keepAlive = options.getKeepAliveInterval() * 1000L;
            this.nextInterval = this.keepAlive;
            setState(CONNECTING);
        }
        final TCPNetworkModule module = this.networkModules[this.networkModuleIndex];
        Thread connectThread = new Thread("MQTT Con: " + this.clientId) {
            @Override
            public void run() {
                try {
                    ClientComms.this.netType = NetworkUtil.getNetType();
                    module.start();
                    MqttInputStream in = new MqttInputStream(ClientComms.this.clientState, module.getInputStream());
                    synchronized (ClientComms.this.sendLock) {
                        ClientComms.this.out = new MqttOutputStream(ClientComms.this.clientState, module.getOutputStream());
                    }
                    startReceiver(in, module);
                    send(new MqttConnect(ClientComms.this.clientId, options.getMqttVersion(),
                            options.isCleanSession(), options.getKeepAliveInterval(), options.getUserName(),
                            options.getPassword(), options.getWillMessage(), null), null);
                } catch (Exception e) {
                    Logger2.warn(TAG, "connect to ", module.getServerURI(), " failed: ", e);
                    shutdownConnection(null, toMqttException(e, 32103));
                }
            }
        };
        connectThread.setDaemon(true);
        connectThread.start();
    }

    private void startReceiver(final MqttInputStream in, final TCPNetworkModule module) {
        Thread receiver = new Thread("MQTT Rec: " + this.clientId) {
            @Override
            public void run() {
                try {
                    while (module == currentModule()) {
                        handle(in.readMqttMessage(ClientComms.this.netType, ClientComms.this), module);
                    }
                } catch (Exception e) {
                    if (module == currentModule()) {
                        Logger2.warn(TAG, "read failed: ", e);
                        shutdownConnection(null, toMqttException(e, 32109));
                    }
                }
            }
        };
        receiver.setDaemon(true);
        receiver.start();
    }

    private TCPNetworkModule currentModule() {
        return this.conState == CONNECTED || this.conState == CONNECTING
                ? this.networkModules[this.networkModuleIndex] : null;
    }

    private static MqttException toMqttException(Exception e, int reasonCode) {
        return e instanceof MqttException ? (MqttException) e : new MqttException(reasonCode, e);
    }

    private void handle(MqttWireMessage message, TCPNetworkModule module) throws Exception {
        this.receivedSincePing = true;
        if (message instanceof MqttConnack) {
            MqttConnack connack = (MqttConnack) message;
            if (connack.getReturnCode() != 0) {
                shutdownConnection(null, ExceptionHelper.createMqttException(connack.getReturnCode()));
                return;
            }
            module.setReadTimeout(0);
            MqttToken token;
            synchronized (this) {
                token = this.connectToken;
                this.connectToken = null;
                setState(CONNECTED);
            }
            if (this.pingSender != null) {
                this.pingSender.updateNetwork(this.netType, NetworkUtil.getNetworkId());
                this.pingSender.start();
            }
            complete(token, message, null);
        } else if (message instanceof MqttPingResp) {
            MqttToken token = this.pingToken;
            this.pingToken = null;
            complete(token, message, null);
        } else if (message instanceof MqttAckResponse) {
            complete(this.clientState.removeToken(message.getMessageId()), message, null);
        } else if (message instanceof MqttPubAck || message instanceof MqttPubComp) {
            final MqttToken token = this.clientState.removeToken(message.getMessageId());
            complete(token, message, null);
            if (this.callback != null && token != null) {
                this.callbackThread.execute(() -> this.callback.deliveryComplete(token));
            }
        } else if (message instanceof MqttPubRec) {
            send(new MqttPubRel((MqttPubRec) message), null);
        } else if (message instanceof MqttPubRel) {
            send(new MqttPubComp(message.getMessageId()), null);
        } else if (message instanceof MqttIncoming) {
            final MqttIncoming publish = (MqttIncoming) message;
            this.callbackThread.execute(() -> deliver(publish));
        } else if (message instanceof MqttDisconnect) {
            shutdownConnection(null, new MqttException(32109));
        }
    }

    /**
     * Hands a PUBLISH to the callback, then acknowledges it by its QoS.
     */
    private void deliver(MqttIncoming publish) {
        try {
            int result = this.callback == null ? 0
                    : this.callback.messageArrived(publish.getTopicName(), publish.getMessage());
            Logger2.debug(TAG, "messageArrived ", publish.getMessageId(), " result ", result);
            int qos = publish.getMessage().getQos();
            if (qos == 1) {
                send(new MqttPubAck(publish), null);
            } else if (qos == 2) {
                send(new MqttPubRec(publish), null);
            }
        } catch (MqttException e) {
            Logger2.warn(TAG, "ack failed: ", e);
        }
    }

    private void complete(final MqttToken token, MqttWireMessage response, final MqttException error) {
        if (token == null) {
            return;
        }
        token.markComplete(response, error);
        token.notifyComplete();
        final MqttActionListener listener = token.getActionCallback();
        if (listener != null) {
            this.callbackThread.execute(() -> {
                if (error == null) {
                    listener.onSuccess(token);
                } else {
                    listener.onFailure(token, error);
                }
            });
        }
    }

    /**
     * Writes one packet. A packet that waits for an acknowledgement gets the next id and its token
     * is kept until the answer.
     */
    void send(MqttWireMessage message, MqttToken token) throws MqttException {
        if (token != null && message.requiresAck()) {
            long msgId = this.clientState.getNextMessageId();
            message.setMessageId(msgId);
            this.clientState.addToken(msgId, token);
        }
        try {
            synchronized (this.sendLock) {
                if (this.out == null) {
                    throw ExceptionHelper.createMqttException(32104);
                }
                this.out.writeMessage(message);
                this.out.flush();
            }
        } catch (java.io.IOException e) {
            MqttException error = new MqttException(32109, e);
            shutdownConnection(null, error);
            throw error;
        }
    }

    public MqttToken subscribe(String[] topics, int[] qos, Object userContext, MqttActionListener listener,
                               MqttMessage payload) throws MqttException {
        checkConnected();
        MqttToken token = newToken(topics, userContext, listener);
        token.setGrantedQos(qos);
        send(new MqttSubscribe(topics, qos, payload), token);
        return token;
    }

    public MqttToken unsubscribe(String[] topics, Object userContext, MqttActionListener listener,
                                 MqttMessage payload) throws MqttException {
        checkConnected();
        MqttToken token = newToken(topics, userContext, listener);
        send(new MqttUnsubscribe(topics, payload), token);
        return token;
    }

    private MqttToken newToken(String[] topics, Object userContext, MqttActionListener listener) {
        MqttToken token = new MqttToken(this.clientId);
        token.setTopics(topics);
        token.setUserContext(userContext);
        token.setActionCallback(listener);
        return token;
    }

    private void checkConnected() throws MqttException {
        if (this.conState != CONNECTED) {
            throw ExceptionHelper.createMqttException(32104);
        }
    }

    /**
     * Sends DISCONNECT and closes the socket; the token completes once the socket is closed.
     */
    public void disconnect(MqttToken token) throws MqttException {
        synchronized (this) {
            if (this.conState != CONNECTED) {
                throw ExceptionHelper.createMqttException(this.conState == CONNECTING ? 32110 : 32101);
            }
        }
        try {
            send(new MqttDisconnect(), null);
        } catch (MqttException e) {
            Logger2.warn(TAG, "disconnect packet not sent: ", e);
        }
        shutdownConnection(token, null);
    }

    /**
     * Closes the socket and fails what still waits. With an error, a connection that was up is
     * reported lost to the callback; the token, if any, completes with the error.
     */
    public void changeRegStatues(MqttToken token, MqttException error) {
        shutdownConnection(token, error);
    }

    void shutdownConnection(MqttToken token, MqttException error) {
        boolean wasConnected;
        MqttToken pendingConnect;
        synchronized (this) {
            if (this.conState == DISCONNECTING || this.conState == DISCONNECTED || this.conState == CLOSED) {
                complete(token, null, error);
                return;
            }
            wasConnected = this.conState == CONNECTED;
            pendingConnect = this.connectToken;
            this.connectToken = null;
            this.disconnectingTime = SystemClock.elapsedRealtime();
            setState(DISCONNECTING);
        }
        if (this.pingSender != null) {
            this.pingSender.stop();
        }
        this.networkModules[this.networkModuleIndex].stop();
        synchronized (this.sendLock) {
            this.out = null;
        }
        MqttException failure = error != null ? error : ExceptionHelper.createMqttException(32102);
        for (MqttToken waiting : this.clientState.drainTokens()) {
            complete(waiting, null, failure);
        }
        MqttToken ping = this.pingToken;
        this.pingToken = null;
        complete(ping, null, failure);
        synchronized (this) {
            this.disconnectingTime = 0;
            setState(DISCONNECTED);
        }
        complete(pendingConnect, null, failure);
        complete(token, null, error);
        if (wasConnected && error != null && this.callback != null) {
            final MqttException cause = error;
            this.callbackThread.execute(() -> this.callback.connectionLost(cause));
        }
    }

    public synchronized void close() throws MqttException {
        if (this.conState == CONNECTED || this.conState == CONNECTING) {
            throw ExceptionHelper.createMqttException(32100);
        }
        if (this.conState == DISCONNECTING) {
            throw ExceptionHelper.createMqttException(32102);
        }
        setState(CLOSED);
    }

    /**
     * Sends a PINGREQ when connected and no ping is pending, and schedules the next one after the
     * current interval. Returns null when no ping was sent.
     */
    public MqttToken sendPing(long delay) {
        if (this.conState != CONNECTED || this.pingToken != null) {
            return null;
        }
        MqttToken token = new MqttToken(this.clientId);
        this.pingToken = token;
        this.receivedSincePing = false;
        try {
            send(new MqttPingReq(), null);
        } catch (MqttException e) {
            this.pingToken = null;
            return null;
        }
        if (this.pingSender != null) {
            this.pingSender.scheduleHeartbeat(this.nextInterval);
        }
        return token;
    }

    /**
     * Used by the stand-alone ping request: pings and tells listener the result within timeout.
     */
    public ClientComms getSender() {
        return this;
    }

    public void send(final MqttActionListener listener, final long timeout) throws MqttException {
        final MqttToken token = sendPing(0);
        if (token == null) {
            throw ExceptionHelper.createMqttException(32104);
        }
        // The answer may come before a callback set on the token now would be seen: the waiter tells the listener.
        this.callbackThread.execute(() -> {
            try {
                token.waitForCompletion(timeout);
                listener.onSuccess(token);
            } catch (MqttException e) {
                listener.onFailure(token, e);
            }
        });
    }

    /** The keep-alive interval in ms, the shortest heartbeat. */
    public long getKeepAlive() {
        return this.keepAlive;
    }

    /** The longest heartbeat interval in ms. */
    public long getMaxKeepAlive() {
        return this.maxKeepAlive;
    }

    /** Sets the interval after which the next ping is scheduled. */
    public void setNextInterval(long interval) {
        this.nextInterval = interval;
    }

    /** Sets the longest heartbeat interval in ms. */
    public void setMaxKeepAlive(long maxKeepAlive) {
        this.maxKeepAlive = maxKeepAlive;
    }

    /** Whether anything arrived since the last ping was sent. */
    public boolean hasReceivedSincePing() {
        return this.receivedSincePing;
    }

    @Override
    public void onMessageSize(String key, long size) {
        Logger2.debug(TAG, "message ", key, " size ", size);
    }

    public boolean isConnected() {
        return this.conState == CONNECTED;
    }

    public boolean isConnecting() {
        return this.conState == CONNECTING;
    }

    public boolean isDisconnected() {
        return this.conState == DISCONNECTED;
    }

    public boolean isDisconnecting() {
        return this.conState == DISCONNECTING;
    }

    public boolean isClosed() {
        return this.conState == CLOSED;
    }

    public long getDisconnectingTime() {
        return this.disconnectingTime;
    }

    public ClientState getHeartbeatStrategy() {
        return this.clientState;
    }

    public String getStateInfo() {
        return "ClientComms{state=" + this.conState + ", module=" + this.networkModuleIndex + "/"
                + this.networkModules.length + ", " + this.clientState + "}";
    }
}
