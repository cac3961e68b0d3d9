package mqtt;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.internal.ClientComms;
import com.vivo.push.core.client.mqttv3.internal.ConnectActionListener;
import com.vivo.push.core.client.mqttv3.internal.TCPNetworkModule;
import com.vivo.push.core.util.NetType;

import app.cache.CacheStore;
import app.mqtt.PingSender;

/**
 * The client of the push long connection: connect (trying each server URI in turn), subscribe and
 * unsubscribe with a protobuf payload, ping and disconnect. Every call returns a token at once.
 */
public class MqttClient {
    private final String serverURI;
    private final String clientId;
    private final CacheStore persistence;
    private final ClientComms comms;

    public MqttClient(String serverURI, String clientId, CacheStore persistence, PingSender pingSender)
            throws MqttException {
        if (clientId == null || serverURI == null) {
            throw new IllegalArgumentException("client id or server URI is null");
        }
        this.serverURI = serverURI;
        this.clientId = clientId;
        this.persistence = persistence;
        this.comms = new ClientComms(clientId, persistence, pingSender);
    }

    public void setCallback(MqttCallback callback) {
        this.comms.setCallback(callback);
    }

    public void setPingCallback(MqttPingCallback pingCallback) {
        this.comms.setPingCallback(pingCallback);
    }

    public MqttToken connect(MqttConnectOptions options, Object userContext, MqttActionListener callback)
            throws MqttException {
        if (this.comms.isConnected()) {
            throw new MqttException(32100);
        }
        if (this.comms.isConnecting()) {
            throw new MqttException(32110);
        }
        if (this.comms.isDisconnecting()) {
            throw new MqttException(32102);
        }
        if (this.comms.isClosed()) {
            throw new MqttException(32111);
        }
        String[] uris = options.getServerURIs() != null ? options.getServerURIs() : new String[]{this.serverURI};
        TCPNetworkModule[] modules = new TCPNetworkModule[uris.length];
        for (int i = 0; i < uris.length; i++) {
            modules[i] = new TCPNetworkModule(options.getSocketFactory(), uris[i],
                    options.getConnectionTimeout(), options.getPersistence());
        }
        this.comms.setNetworkModules(modules);
        this.comms.setNetworkModuleIndex(0);
        MqttToken userToken = new MqttToken(this.clientId);
        userToken.setActionCallback(callback);
        userToken.setUserContext(userContext);
        new ConnectActionListener(this, this.persistence, this.comms, options, userToken, userContext, callback).connect();
        return userToken;
    }

    public MqttToken subscribe(String[] topics, int[] qos, Object userContext, MqttActionListener callback,
                               MqttMessage... messages) throws MqttException {
        return this.comms.subscribe(topics, qos, userContext, callback, first(messages));
    }

    public MqttToken unsubscribe(String[] topics, Object userContext, MqttActionListener callback,
                                 MqttMessage... messages) throws MqttException {
        return this.comms.unsubscribe(topics, userContext, callback, first(messages));
    }

    private static MqttMessage first(MqttMessage[] messages) {
        return messages != null && messages.length > 0 ? messages[0] : null;
    }

    public MqttToken disconnect(Object userContext, MqttActionListener callback) throws MqttException {
        return disconnect(30000L, userContext, callback);
    }

    /**
     * The quiesce time is not waited for: nothing is sent that needs finishing first.
     */
    public MqttToken disconnect(long quiesceTimeout, Object userContext, MqttActionListener callback)
            throws MqttException {
        MqttToken token = new MqttToken(this.clientId);
        token.setActionCallback(callback);
        token.setUserContext(userContext);
        this.comms.disconnect(token);
        return token;
    }

    /**
     * Drops the connection at once; a connection that was up is reported lost with this code.
     */
    public void disconnectForcibly(int reasonCode) throws MqttException {
        this.comms.changeRegStatues(null, new MqttException(reasonCode));
    }

    public MqttToken ping() {
        return this.comms.sendPing(0);
    }

    public void close() throws MqttException {
        this.comms.close();
    }

    public void closeWithException(MqttToken token, MqttException error) {
        this.comms.changeRegStatues(token, error);
    }

    public boolean isConnected() {
        return this.comms.isConnected();
    }

    public boolean isConnecting() {
        return this.comms.isConnecting();
    }

    public boolean isDisconnected() {
        return this.comms.isDisconnected();
    }

    public ClientComms getComms() {
        return this.comms;
    }

    public NetType getNetType() {
        return this.comms.getNetType();
    }

    public String getCurrentServerURI() {
        TCPNetworkModule[] modules = this.comms.getNetworkModules();
        return modules.length > 0 ? modules[this.comms.getNetworkModuleIndex()].getServerURI() : this.serverURI;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getServerURI() {
        return this.serverURI;
    }
}
