package net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import app.request.RequestParams;
import app.result.BaseResult;
import app.result.ResponseHandler;
import app.util2.Logger2;
import app.util2.ThreadPools;

/**
 * One request to the push backend. The parameters (already URL-encoded by the callers) get the
 * general info and the signature "s", go out as a form body (method 1) or a query, and the answer
 * is handed on, on the worker thread: to the ResponseHandler as (code, http status, body), and
 * through the ParserBase to the OnParseListener as (code, parsed object). The code is 300 when
 * the server answered 200, otherwise -1 and the parsed object is null.
 */
public class ConnectTask {

    private static final String TAG = "ConnectTask";
    private static final Object serialLock = new Object();

    protected Context context;
    private final OnParseListener listener;
    private final ParserBase parser;
    private final ResponseHandler handler;
    private final String url;
    private final Map<String, String> params;
    private final int method;
    private int priority = 0;
    private int retryCount = 0;
    private int requestMode = 0;

    public interface OnParseListener {
        void onParse(int code, Object result);

        void onResult(BaseResult result);
    }

    public ConnectTask(Context context, OnParseListener listener, ParserBase parser, String url, Map<String, String> params, int method) {
        this(context, listener, parser, null, url, params, method);
    }

    public ConnectTask(Context context, ResponseHandler handler, String url, Map<String, String> params, int method) {
        this(context, null, null, handler, url, params, method);
    }

    public ConnectTask(Context context, String url, Map<String, String> params, int method) {
        this(context, null, null, null, url, params, method);
    }

    private ConnectTask(Context context, OnParseListener listener, ParserBase parser, ResponseHandler handler, String url, Map<String, String> params, int method) {
        this.context = context;
        this.listener = listener;
        this.parser = parser;
        this.handler = handler;
        this.url = url;
        this.params = params == null ? new HashMap<String, String>() : params;
        this.method = method;
    }

    /**
     * Adds the device and client info every request carries; PushConnectTask fills it.
     */
    protected void appendGeneralInfo(Map<String, String> params) {
    }

    /**
     * Adds the parameters of one request kind, after the general info.
     */
    protected void appendParams(Map<String, String> params) {
    }

    /**
     * A priority above 1 runs the request on its own thread instead of the shared HTTP pool, so it
     * neither waits behind nor is dropped with the other requests.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * How many times a failed request (no answer or a status other than 200) is sent again.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Mode 2 sends the requests of that mode one at a time, so each answer meets the state of the
     * request that asked for it.
     */
    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public void execute() {
        if (priority > 1) {
            ThreadPools.executeAsync(this::run);
        } else {
            executeOnExecutor(ThreadPools.getHttpExecutor());
        }
    }

    public void executeOnExecutor(Executor executor) {
        executor.execute(this::run);
    }

    private void run() {
        if (requestMode == 2) {
            synchronized (serialLock) {
                request();
            }
        } else {
            request();
        }
    }

    private void request() {
        String target = url;
        String body = null;
        int code = -1;
        int httpCode = 0;
        String result = null;
        try {
            appendGeneralInfo(params);
            appendParams(params);
            if (method == 1) {
                params.put(RequestParams.getConstantTag(url), RequestParams.encodeWithWaveParams(context, url, params));
                body = join(params);
            } else {
                target = url + (url.contains("?") ? "&" : "?") + join(params);
                target = target + "&" + RequestParams.getConstantTag(url) + "=" + RequestParams.encodeWithWave(context, target);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "build request failed: " + url, e);
            deliver(code, httpCode, null);
            return;
        }
        for (int attempt = 0; attempt <= retryCount && code != 300; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                httpCode = connection.getResponseCode();
                Logger2.debug(TAG, "request ", url, " attempt ", attempt, " http ", httpCode);
                if (httpCode == 200) {
                    result = read(connection.getInputStream());
                    code = 300;
                }
            } catch (Exception e) {
                Logger2.error(TAG, "request failed: " + url, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        deliver(code, httpCode, result);
    }

    private void deliver(int code, int httpCode, String result) {
        try {
            if (handler != null) {
                handler.handle(code, httpCode, result);
            }
            Object parsed = result;
            if (parser != null) {
                parsed = code == 300 ? parser.parse(result) : null;
            }
            if (listener != null) {
                listener.onParse(code, parsed);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "deliver failed: " + url, e);
        }
    }

    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
