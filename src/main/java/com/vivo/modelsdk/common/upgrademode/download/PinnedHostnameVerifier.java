/*
 * Checks the TLS session against the stored host with the platform default verifier and ignores
 * the host name passed in, so a connection made to an IP address still needs a certificate for the
 * original host.
 */
package com.vivo.modelsdk.common.upgrademode.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PinnedHostnameVerifier implements HostnameVerifier {
    final String host;
    final BaseDownloadTask task;

    PinnedHostnameVerifier(BaseDownloadTask task, String host) {
        this.task = task;
        this.host = host;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(this.host, session);
    }
}
