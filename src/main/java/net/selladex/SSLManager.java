package net.selladex;

import android.content.Context;
import android.net.SSLSessionCache;
import android.net.ssl.SSLSockets;
import android.os.Build;
import android.text.TextUtils;

import app.push.config.PushConfig2;

import app.report.ReporterCenter;

import com.vivo.push.restructure.PushCoreController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.stat.ErrorReporter;

import app.push.settings.IpsCacheManager;

import net.ip.IpFetcher;

import app.util2.AppLogger;

public class SSLManager {
    private final Context context;
    private final PushConfig2 config;
    /**
     * Static and overwritten by each failure, so it holds only the most recent error from any
     * instance; getLastError reads it.
     */
    private static String lastError = "";

    public SSLManager(Context ctx, PushConfig2 config) {
        this.config = config;
        this.context = ctx;
    }

    /**
     * Stays null until getSSLContext succeeds; a failed build leaves it null, so the next call
     * tries again.
     */
    private SSLContext sslContext = null;

    public static String addTcpPrefix(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        return isValidUrl(url) ? url : "tcp://" + url;
    }

    public static List<String> addTcpPrefixToAll(List<String> urls) {
        // Always returns a new list, which is empty when the input is null or empty.
        List<String> result = new ArrayList<>();
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                result.add(addTcpPrefix(url));
            }
        }
        return result;
    }

    public static HandshakeCompletedListener createHandshakeListener() {
        return new HandshakeCompletedListener() {
            @Override
            public void handshakeCompleted(HandshakeCompletedEvent event) {
                try {
                    SSLSession session = event.getSession();
                    // With no session or no session context, the callback returns without logging.
                    if (session == null || session.getSessionContext() == null) {
                        return;
                    }
                    AppLogger.trace("handshakeCompleted");
                } catch (Exception e) {
                    AppLogger.trace("handshakeCompleted error " + e.getMessage());
                }
            }
        };
    }

    public static boolean enableSessionTickets(SSLSocket socket) {
        if (socket == null) return false;

        // From API level 29 the public SSLSockets call is used; older levels look up a method with
        // the same name on the socket's runtime class and invoke it by reflection.
        if (Build.VERSION.SDK_INT >= 29) {
            SSLSockets.setUseSessionTickets(socket, true);
            return true;
        }

        Class sslClass = socket.getClass();
        try {
            Method setAutoCloseMeths =
                    sslClass.getMethod("setUseSessionTickets",
                                       new Class[]{Boolean.TYPE});
            setAutoCloseMeths.invoke(socket, new Object[]{Boolean.TRUE});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            lastError = ErrorReporter.causeText(ex);
        }
        return false;
    }

    private int getSessionTicketTimeout() {
        // The default of 604800 seconds is seven days and is used only when no config was
        // supplied.
        int timeout = 604800;
        if (config != null) {
            timeout = config.getSessionTicketsTimeout();
        }
        return timeout;
    }

    public static boolean isValidUrl(String url) {
        return isTcpUrl(url) || isSslUrl(url);
    }

    public static boolean isSslUrl(String url) {
        // A case-insensitive substring match, so the scheme counts wherever it appears in the
        // string, not only at the start.
        return !TextUtils.isEmpty(url) && url.toLowerCase().contains("ssl://");
    }

    public static boolean isTcpUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().contains("tcp://");
    }

    public static void onSSLError(int reason, IpFetcher ipFetcher, String host, String sslException) {
        // The steps run in order: send the report, clear cached addresses when a context exists,
        // then request a fresh address list when a fetcher is given.
        SSLErrorReport report = SSLErrorReport.create(reason, host, sslException);
        if (report != null) {
            AppLogger.trace("onSSLError。 1. report ssl!!!");
            ReporterCenter.getInstance().report(report.toReportEvent());
        }

        Context context = PushCoreController.getInstance().getContext();
        if (context != null) {
            IpsCacheManager.getInstance(context).clear();
            AppLogger.trace("onSSLError。 2. clear local ips!!!");
        }

        if (ipFetcher != null) {
            ipFetcher.fetchIp(null, 1, null);
            AppLogger.trace("onSSLError。 3. request tcp ips!!!");
        }
    }

    public static String stripProtocol(String ipAddress) {
        if (ipAddress != null && (!ipAddress.isEmpty())) {
            ipAddress = ipAddress.replace("tcp://", "");
            ipAddress = ipAddress.replace("ssl://", "");
        }
        return ipAddress;
    }

    /**
     * Hands the cache held inside the SSLSessionCache to the client session
     * context by reflection, so that TLS sessions are persisted.
     */
    public static boolean setPersistentSessionCache(SSLSessionCache cache, SSLContext context) {
        // A null cache or context returns false instead of throwing.
        if (cache == null || context == null) return false;
        try {
            // The private field is read from the SSLSessionCache object and passed to a
            // setPersistentCache method looked up on the runtime class of the client session
            // context. Any missing field, class or method lands in the catch block and returns
            // false.
            Field cacheField = cache.getClass().getDeclaredField("mSessionCache");
            cacheField.setAccessible(true);
            Object cacheObject = cacheField.get(cache);
            Method setPersisMeth = context.getClientSessionContext().
                    getClass().getMethod("setPersistentCache",
                                         new Class[]{Class.forName("com.android.org.conscrypt.SSLClientSessionCache")});
            setPersisMeth.invoke(context.getClientSessionContext(), cacheObject);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            lastError = ErrorReporter.causeText(ex);
            return false;
        }
    }

    /**
     * Return codes: 0 on success; 1 when no socket factory exists or session tickets cannot be
     * enabled; 2 when no context exists or the persistent cache cannot be attached.
     */
    public int initSessionCache() {
        SocketFactory socketFactory = getSSLSocketFactory();
        if (null == socketFactory) {
            return 1;
        }
        try {
            // This socket is created only to probe whether session tickets can be enabled; it is
            // not connected.
            SSLSocket socket = (SSLSocket) socketFactory.createSocket();
            // 打开TLS会话票据扩展；
            if (!enableSessionTickets(socket)) {
                // 打开TLS会话票据扩展失败；
                return 1;
            }
        } catch (Exception e) {
            AppLogger.errorWithCause("SSLManager", "enableSessionTickets error: ", e);
            lastError = ErrorReporter.causeText(e);
            return 1;
        }

        // A new cache object is created on each call and tied to this manager's context.
        SSLSessionCache cache = new SSLSessionCache(context);
        SSLContext sslContext = getSSLContext();
        if (!(sslContext != null && setPersistentSessionCache(cache, sslContext))) {
            // 设置SSLSession持久化到缓存失败；
            return 2;
        }
        // 初始化成功
        return 0;
    }

    /**
     * Synchronized, so concurrent callers build at most one context; once it is set, every call
     * returns the same instance.
     */
    public synchronized SSLContext getSSLContext() {
        if (sslContext != null) return sslContext;
            try {
                sslContext = SSLContext.getInstance("TLSv1.2");
                // The session timeout is set before init, using the config value or the seven-day
                // default.
                sslContext.getClientSessionContext().setSessionTimeout(getSessionTicketTimeout());
                try {
                    sslContext.init(null, new TrustManager[]{new CertificateTrustManager()}, null);
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    // Each failure path nulls the field, so a partly built context is never
                    // returned or kept.
                    sslContext = null;
                    lastError = ErrorReporter.causeText(e);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                sslContext = null;
                lastError = ErrorReporter.causeText(e);
            } catch (Exception ex) {
                ex.printStackTrace();
                sslContext = null;
                lastError = ErrorReporter.causeText(ex);
            }
        return sslContext;
    }

    public String getLastError() {
        return lastError;
    }

    public SocketFactory getSocketFactoryForUrl(String url) {
        if (isSslUrl(url)) {
            return getSSLSocketFactory();
        }
        return null;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        // Returns null when the context could not be built, with the reason left in lastError.
        SSLContext sslContext = getSSLContext();
        if (sslContext != null) {
            return sslContext.getSocketFactory();
        } else {
            return null;
        }
    }
}
