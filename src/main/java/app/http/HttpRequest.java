/*
 * Builds a GET request from a URL, a query string and a callback, and hands it to an HttpTask that
 * runs it in the background. The constructor picks HTTP or HTTPS from the URL scheme, get appends
 * the parameters to the URL, and send passes the method, protocol, parameters and retry count to
 * the task.
 */
package app.http;

import com.vivo.push.admonitor.network.HttpMethod;
import com.vivo.push.admonitor.network.ProtocolType;

import java.net.MalformedURLException;
import java.net.URL;

import app.callback3.TaskCallback;
import app.util2.Logger2;

public class HttpRequest {

    /**
     * Each create call overwrites this, so it holds only the most recently built request.
     */
    public static HttpRequest instance = null;
    /**
     * The method is static, so shared by every instance; each request's URL scheme decides its own
     * protocol.
     */
    private static HttpMethod method = HttpMethod.GET;
    /**
     * Stays HTTP when the URL is malformed or its scheme is neither http nor https.
     */
    private ProtocolType protocol = ProtocolType.HTTP;
    public static final String TAG = "LogUtil_AD_" + HttpRequest.class.getSimpleName();
    private String url;
    public TaskCallback callback;
    private String params;

    private HttpRequest(String url, String params, TaskCallback callback) {
        this.url = url;
        this.callback = callback;
        this.params = params;
        try {
            URL u = new URL(this.url);
            if (u.getProtocol().toLowerCase().equals("https")) {
                protocol = ProtocolType.HTTPS;
            } else if (u.getProtocol().toLowerCase().equals("http")) {
                protocol = ProtocolType.HTTP;
            }
        } catch (MalformedURLException e) {
            Logger2.logException(TAG, e);
        }
        if (callback == null)
            Logger2.error(TAG, "callback is null");
    }

    public static HttpRequest create(String url, String params, TaskCallback callback) {
        instance = new HttpRequest(url, params, callback);
        return instance;
    }

    private void send(int retries) {
        HttpTask task = new HttpTask(this.callback, method, protocol, this.params, retries);
        task.start(url);
    }

    public void buildGetUrl() {
        if (!url.contains("?")) {
            url += "?" + params;
        } else {
            String lastChar = url.substring(url.length() - 1);
            if (lastChar.equals("?")) {
                url += params;
            }
        }
        Logger2.d(TAG, "httpGet:" + url);
    }

    public void get(int retries) {
        // Must be set before send, because the task copies the method when it is constructed.
        method = HttpMethod.GET;
        buildGetUrl();
        this.send(retries);
    }
}
