/*
 * Keeps one process-wide helper that initialises the HttpDNS service once and rewrites HTTPS
 * connections to go straight to a resolved IP. Callers call init with a Context before
 * connectByIp, since resolution goes through HttpDnsService. connectByIp then opens a new
 * connection to the first returned IP, sending the original host as the Host header and checking
 * the certificate against it.
 */
package net;

import android.content.Context;

import com.vivo.httpdns.ConfigOptions;
import com.vivo.httpdns.HttpDnsService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.push.DependencyManager;

import app.util2.Logger2;

public class HttpDnsHelper {

    private static volatile HttpDnsHelper instance = null;

    /**
     * Set to true by the first init call, so the service is initialised at most once; the
     * synchronized init guards it.
     */
    private boolean ENABLE = false;

    private HttpDnsHelper() {
    }

    public static synchronized HttpDnsHelper getInstance() {
        if (instance == null) {
            instance = new HttpDnsHelper();
        }
        return instance;
    }

    // Resolves the host via HttpDNS and connects to the first IP, keeping the original host for the Host header and certificate check.
    public HttpURLConnection connectByIp(final String url, final String host, HttpURLConnection connection) throws IOException {
        if (connection instanceof HttpsURLConnection) {
            final HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            long start = System.currentTimeMillis();
            String[] ips = HttpDnsService.getIpsByHostSync(host);
            Logger2.logJoined("HttpDnsImpl", "getIpsByHostSync ", host, "; useTime=", System.currentTimeMillis() - start, " ips.length=", ips.length);
            if (ips.length > 0) {
                Logger2.logJoined("HttpDnsImpl", "ips=", Arrays.toString(ips));
                // Swaps the first occurrence of the host in the URL for the first IP, so the
                // scheme, path and query stay as they were.
                String ipUrl = url.replaceFirst(host, ips[0]);
                HttpsURLConnection ipConnection = (HttpsURLConnection) new URL(ipUrl).openConnection();
                ipConnection.setRequestProperty("Host", host);
                boolean isUseSNI = DependencyManager.getInstance().getServerConfig().isUseSNI();
                Logger2.logDebug("HttpDnsImpl", "isUseSNI=" + isUseSNI);
                if (isUseSNI) ipConnection.setSSLSocketFactory(new SniSSLSocketFactory(ipConnection));
                ipConnection.setHostnameVerifier(new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Verifies against the original host rather than the IP the socket
                        // connected to, which would not match a certificate issued for the host
                        // name.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                                host, session);
                    }
                });
                return ipConnection;
            } else {
                // With no IPs returned, falls back to the connection the caller passed in.
                return httpsConnection;
            }
        } else {
            Logger2.logJoined("HttpDnsImpl", "it is HttpURLConnection:", url);
        }
        return connection;
    }

    public synchronized void init(Context context) {
        if (!ENABLE) {
            HttpDnsService.init(context, new ConfigOptions.Builder().setSensitiveFlag(2).build());
            Logger2.logDebug("HttpDnsImpl", "HttpDnsService init");
            ENABLE = true;
        }
    }
}
