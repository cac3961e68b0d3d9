package com.vivo.push.admonitor.network;

/**
 * Transport choice between plain HTTP and TLS-secured HTTPS.
 */
public enum ProtocolType {
    /**
     * http protocol.
     */
    HTTP,
    /**
     * https protocol.
     */
    HTTPS,
}
