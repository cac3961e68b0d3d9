package mqtt;

import java.net.URI;

import javax.net.SocketFactory;

import app.heartbeat.HeartbeatListener;

/**
 * What a connect uses: server URIs ("tcp://host:port" or "ssl://host:port"), credentials, the will
 * message that carries the connect payload, keep-alive, timeout and protocol version.
 */
public class MqttConnectOptions {
    private SocketFactory socketFactory;
    private boolean cleanSession = true;
    private int maxRetries;
    private int keepAliveInterval = 60;
    private String[] serverURIs;
    private String userName;
    private String password;
    private MqttMessage willMessage;
    private int maxInflight = 10;
    private int connectionTimeout = 30;
    private int mqttVersion;
    private HeartbeatListener persistence;

    public SocketFactory getSocketFactory() {
        return this.socketFactory;
    }

    public void setSocketFactory(SocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public boolean isCleanSession() {
        return this.cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getKeepAliveInterval() {
        return this.keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    /**
     * Each URI must be tcp:// or ssl:// with a host and port; otherwise IllegalArgumentException.
     */
    public void setServerUris(String[] serverURIs) {
        for (String uri : serverURIs) {
            URI parsed = URI.create(uri);
            if (!("tcp".equals(parsed.getScheme()) || "ssl".equals(parsed.getScheme()))
                    || parsed.getHost() == null || parsed.getPort() < 0) {
                throw new IllegalArgumentException(uri);
            }
        }
        this.serverURIs = serverURIs;
    }

    public String[] getServerURIs() {
        return this.serverURIs;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public MqttMessage getWillMessage() {
        return this.willMessage;
    }

    public void setWillMessage(MqttMessage willMessage) {
        this.willMessage = willMessage;
    }

    public void setMaxInflight(int maxInflight) {
        this.maxInflight = maxInflight;
    }

    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getMqttVersion() {
        return this.mqttVersion;
    }

    public void setMqttVersion(int mqttVersion) {
        this.mqttVersion = mqttVersion;
    }

    /**
     * The listener told when the socket connects or closes.
     */
    public HeartbeatListener getPersistence() {
        return this.persistence;
    }

    public void setPersistence(HeartbeatListener persistence) {
        this.persistence = persistence;
    }
}
