/*
 * Performs an HTTP or HTTPS request on a background executor, retries failed attempts, and reports
 * the outcome to a TaskCallback. doInBackground calls sendRequest in a loop. sendRequest records
 * success, or the last error code and message, in the task's fields, and the loop reads those
 * fields to decide whether to retry and what to pass to onStatus.
 */
package app.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.vivo.push.admonitor.network.HttpMethod;
import com.vivo.push.admonitor.network.ProtocolType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.callback3.TaskCallback;
import app.util2.Logger2;
import app.util2.ThreadPools;

@SuppressLint("NewApi")
class HttpTask extends AsyncTask<String, Void, String> {

    private TaskCallback callback;
    private HttpMethod method;
    private ProtocolType protocol;
    private String url;
    private String body;
    private int maxRetries;
    /**
     * Counts failed attempts; the loop stops once this exceeds maxRetries, so at most maxRetries +
     * 1 attempts are made.
     */
    private int retryCount = 0;

    private int responseCode = 0;
    private String responseMessage = "";

    /**
     * Set only on a readable success and never reset, so one success ends the retry loop.
     */
    private boolean succeeded = false;

    public HttpTask(TaskCallback callback, HttpMethod method, ProtocolType protocol, String params, int maxRetries) {
        this.callback = callback;
        this.method = method;
        this.body = params;
        this.protocol = protocol;
        this.maxRetries = maxRetries;
    }

    /**
     * @param url, link you want to visit
     * @return result, html code from web
     */
    private String sendRequest(String url) {
        String result = "";// 最终返回结果
        HttpURLConnection httpUrlCon = null;

        try {
            URL u = new URL(url);
            switch (this.protocol) {
                case HTTP:
                    httpUrlCon = (HttpURLConnection) u.openConnection();
                    break;
                case HTTPS:
                    httpUrlCon = (HttpsURLConnection) u.openConnection();
                    break;
                default:
                    break;
            }
            httpUrlCon.setConnectTimeout(10 * 1000);// 连接超时设置
            httpUrlCon.setReadTimeout(10 * 1000);// 读取结果超时设置
            httpUrlCon.setDoInput(true);
            httpUrlCon.setUseCaches(false);
            httpUrlCon.setInstanceFollowRedirects(false);
            httpUrlCon.setRequestProperty("Charset", "UTF-8");
            httpUrlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            switch (this.method) {
                case GET:
                    httpUrlCon.setRequestMethod("GET");
                    break;
                case POST:
                    httpUrlCon.setRequestMethod("POST");
                    httpUrlCon.setDoOutput(true);
                    DataOutputStream out = new DataOutputStream(httpUrlCon.getOutputStream());
                    out.write(this.body.getBytes("utf-8"));
                    out.flush();
                    out.close();
                    break;
                default:
                    break;
            }
            Logger2.d(HttpRequest.TAG, "httpUrlCon.getResponseCode(): " + httpUrlCon.getResponseCode());
            // Any status from 200 to 399 counts as success; since redirects are not followed, a
            // 3xx reply's own body is read. Each line gets a trailing newline, so lines "a" and
            // "b" become "a\nb\n".
            if (httpUrlCon.getResponseCode() >= 200 && httpUrlCon.getResponseCode() < 400) {
                InputStreamReader isr = new InputStreamReader(httpUrlCon.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(isr);
                String inputLine = "";
                while ((inputLine = bufferedReader.readLine()) != null) {
                    result += inputLine + "\n";
                }
                isr.close();
                succeeded = true;
                // Runs on the executor thread, not the main thread, because sendRequest is called
                // from doInBackground.
                callback.onMessage(result);
            } else {
                responseCode = httpUrlCon.getResponseCode();
                responseMessage = httpUrlCon.getResponseMessage();
            }

        } catch (Exception e) {
            Logger2.logException(HttpRequest.TAG, e);
            // -1 marks a failure with no HTTP status, such as a timeout or a connection error, and
            // the exception text becomes the message.
            responseCode = -1;
            responseMessage = e.toString();
        } finally {
            if (httpUrlCon != null) {
                httpUrlCon.disconnect();
            }
        }

        // Returns the empty string when the attempt fails.
        return result;
    }

    // 请求失败时按 maxRetries 重试，每次间隔 10 秒
    @Override
    protected String doInBackground(String... params) {
        Logger2.d(HttpRequest.TAG, "start: HttpTask doInBackground");
        if (params == null || params.length == 0) {
            return null;
        }

        url = params[0];
        String value = null;
        // With maxRetries 2, attempt 1 fails and waits 10 s, attempt 2 fails and waits, and
        // attempt 3 fails with retryCount 3, which ends the loop without waiting. With 0 or a
        // negative value, only one attempt is made.
        do {
            value = sendRequest(url);
            if (succeeded) {
                break;
            }
            retryCount++;
            try {
                if (retryCount <= maxRetries) {
                    Thread.sleep(10 * 1000);
                    Logger2.d(HttpRequest.TAG, "retry: " + retryCount);
                }
            } catch (InterruptedException e) {
                Logger2.logException(HttpRequest.TAG, e);
            }
        } while (retryCount <= maxRetries);

        // Fires once, with the code and message of the last failed attempt.
        if (!succeeded) {
            callback.onStatus(responseCode, responseMessage);
        }

        return value;
    }

    // 开始执行异步任务
    public void start(String... params) {
        // Uses the pool from ThreadPools.getHttpExecutor instead of AsyncTask's default executor;
        // an AsyncTask can run only once, so each request needs a new HttpTask.
        executeOnExecutor(ThreadPools.getHttpExecutor(), params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
