/*
 * Drives an asynchronous connect across a list of server addresses. connect initialises
 * persistence, fills in a default protocol version and hands an internal token to ClientComms;
 * this listener receives that token's result. A failure moves to the next address or changes
 * protocol version and reconnects. Once an attempt succeeds, or no address is left, or the backend
 * says not to retry, it completes the caller's token, restores the caller's version setting and
 * calls the caller's callback.
 */
package com.vivo.push.core.client.mqttv3.internal;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.MqttPersistenceException;

import app.mqtt.util.CipherBackendHolder;
import app.monitor.MonitorIndex;
import stats.ConnectStateStats;
import app.util2.Logger2;

public class ConnectActionListener implements mqtt.MqttActionListener {
    private final mqtt.MqttClient mClient;
    private final ClientComms mComms;
    private final app.cache.CacheStore mPersistence;
    /**
     * Version as the caller set it; 0 means not fixed, and in that case the options are reset to 0
     * once the connect attempts finish.
     */
    private final int mOriginalMqttVersion;
    private final mqtt.MqttConnectOptions mOptions;
    private final mqtt.MqttActionListener mUserCallback;
    private final Object mUserContext;
    private final mqtt.MqttToken mUserToken;

    public ConnectActionListener(mqtt.MqttClient client, app.cache.CacheStore persistence, ClientComms comms, mqtt.MqttConnectOptions options, mqtt.MqttToken userToken, Object userContext, mqtt.MqttActionListener callback) {
        this.mPersistence = persistence;
        this.mClient = client;
        this.mComms = comms;
        this.mOptions = options;
        this.mUserToken = userToken;
        this.mUserContext = userContext;
        this.mUserCallback = callback;
        this.mOriginalMqttVersion = options.getMqttVersion();
    }

    public void connect() throws MqttPersistenceException {
        // Each attempt, retries included, gets a fresh internal token whose callback and user
        // context are this listener, so results come back to onSuccess and onFailure.
        mqtt.MqttToken token = new mqtt.MqttToken(this.mClient.getClientId());
        token.setActionCallback(this);
        token.setUserContext(this);
        Logger2.log("ConnectActionListener connect token:" + token);
        this.mPersistence.init(this.mClient.getClientId(), this.mClient.getServerURI());
        // With clean session set, the store is wiped on every attempt, including retries.
        if (this.mOptions.isCleanSession()) {
            this.mPersistence.clear();
        }
        if (this.mOptions.getMqttVersion() == 0) {
            this.mOptions.setMqttVersion(20);
        }
        try {
            this.mComms.connect(this.mOptions, token);
        } catch (MqttException e) {
            // A synchronous connect failure goes through the same retry logic as an asynchronous
            // one.
            onFailure(token, e);
        }
    }

    public void onSuccess(mqtt.MqttToken asyncActionToken) {
        if (this.mOriginalMqttVersion == 0) {
            this.mOptions.setMqttVersion(0);
        }
        // The caller's token is completed and its waiters woken before the callback fires.
        this.mUserToken.markComplete(asyncActionToken.getResponse(), null);
        this.mUserToken.notifyComplete();
        ConnectStateStats.getInstance().setState(1);
        // The address that worked is passed to moveIpToFront.
        CipherBackendHolder.getInstance().moveIpToFront(this.mComms.getNetworkModuleIndex());
        Logger2.log("ConnectActionListener onSuccess mUserCallback: " + this.mUserCallback);
        if (null != this.mUserCallback) {
            // The caller's original context is put back on its token before the callback sees it.
            this.mUserToken.setUserContext(this.mUserContext);
            this.mUserCallback.onSuccess(this.mUserToken);
        }
    }

    public void onFailure(mqtt.MqttToken asyncActionToken, Throwable exception) {
        boolean noRetry;
        int ipCount = this.mComms.getNetworkModules().length;
        int index = this.mComms.getNetworkModuleIndex();
        if (exception instanceof MqttException) {
            // Reason codes flagged by the backend end retrying at once.
            noRetry = CipherBackendHolder.getInstance().isNoRetryCode(((MqttException) exception).getReasonCode());
        } else {
            noRetry = false;
        }
        MonitorIndex.getInstance().reportConnect();
        ConnectStateStats.getInstance().setState(2);
        // Example with two addresses: a failure at index 0 gives index2 = 1, which is below 2, so
        // another attempt is made. A failure at index 1 gives index2 = 2, which ends the attempts
        // and reports failure.
        int index2 = index + 1;
        if (index2 >= ipCount || noRetry) {
            MonitorIndex.getInstance().addCount("00002|050", 1);
            if (this.mOriginalMqttVersion == 0) {
                this.mOptions.setMqttVersion(0);
            }
            // Non-MQTT failures are wrapped with reason code 0 for the token, but the callback
            // still receives the original throwable.
            MqttException ex = exception instanceof MqttException ? (MqttException) exception : new MqttException(exception);
            this.mUserToken.markComplete(null, ex);
            this.mUserToken.notifyComplete();
            Logger2.log("ConnectActionListener  onFailure mUserCallback: " + this.mUserCallback);
            if (null != this.mUserCallback) {
                this.mUserToken.setUserContext(this.mUserContext);
                this.mUserCallback.onFailure(this.mUserToken, exception);
                return;
            }
            return;
        }
        // Try the next server address, stepping down the protocol version when it was not fixed.
        if (this.mOriginalMqttVersion == 0) {
            // Version 4 drops to 3 and retries the same address. Version 20 stays at 20 and moves
            // on. Any other version, such as 3, goes back to 4 and moves on.
            if (this.mOptions.getMqttVersion() == 4) {
                this.mOptions.setMqttVersion(3);
            } else if (this.mOptions.getMqttVersion() == 20) {
                this.mOptions.setMqttVersion(20);
                this.mComms.setNetworkModuleIndex(index2);
            } else {
                this.mOptions.setMqttVersion(4);
                this.mComms.setNetworkModuleIndex(index2);
            }
        } else {
            this.mComms.setNetworkModuleIndex(index2);
        }
        CipherBackendHolder.getInstance().moveIpToFront(this.mComms.getNetworkModuleIndex());
        Logger2.log("ConnectActionListener  switch to next ip。 index: " + index);
        try {
            // The retry calls connect again on this same listener. A persistence failure during
            // that call is fed back into onFailure with the current token, so it also counts
            // against the address list.
            connect();
        } catch (MqttPersistenceException e) {
            onFailure(asyncActionToken, e);
        }
    }
}
