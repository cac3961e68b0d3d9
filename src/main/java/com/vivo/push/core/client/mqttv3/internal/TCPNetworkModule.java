package com.vivo.push.core.client.mqttv3.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import javax.net.SocketFactory;

import app.heartbeat.HeartbeatListener;

/**
 * The socket to one server URI ("tcp://host:port" or "ssl://host:port"; the socket factory of the
 * options decides the transport). Until the connect is answered, reads time out after the connect
 * timeout.
 */
public class TCPNetworkModule {
    private final SocketFactory factory;
    private final String serverURI;
    private final int timeoutSeconds;
    private final HeartbeatListener listener;
    private Socket socket;

    public TCPNetworkModule(SocketFactory factory, String serverURI, int timeoutSeconds, HeartbeatListener listener) {
        this.factory = factory == null ? SocketFactory.getDefault() : factory;
        this.serverURI = serverURI;
        this.timeoutSeconds = timeoutSeconds;
        this.listener = listener;
    }

    public void start() throws IOException {
        URI uri = URI.create(this.serverURI);
        this.socket = this.factory.createSocket();
        this.socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), this.timeoutSeconds * 1000);
        this.socket.setSoTimeout(this.timeoutSeconds * 1000);
        if (this.listener != null) {
            this.listener.onSocketConnect(this.socket);
        }
    }

    void setReadTimeout(int millis) throws IOException {
        this.socket.setSoTimeout(millis);
    }

    public InputStream getInputStream() throws IOException {
        return this.socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return this.socket.getOutputStream();
    }

    public void stop() {
        Socket current = this.socket;
        if (current == null) {
            return;
        }
        try {
            current.close();
        } catch (IOException e) {
            // already closed
        }
        if (this.listener != null) {
            this.listener.onSocketDisconnect(current);
        }
        this.socket = null;
    }

    public String getServerURI() {
        return this.serverURI;
    }
}
