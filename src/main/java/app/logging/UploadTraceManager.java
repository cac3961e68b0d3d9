/*
 * Sends a MsgTraceInfo to the trace log endpoint as request parameters and passes the server's
 * response code to a ResultListener. upload builds the parameter map and hands it to a network
 * task on the common executor with a retry count of three. TraceUploadCallback then parses the
 * JSON reply.
 */
package app.logging;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.HashMap;

import app.request.RequestParams;
import app.result.ResultListener;
import app.util2.JsonUtil;
import app.util2.Logger2;
import app.util2.ThreadPools;
import net.ParserBase;
import net.PushConnectTask;

import org.json.JSONObject;

public class UploadTraceManager {
    private Context context = null;

    private static volatile UploadTraceManager instance = null;

    /**
     * Keeps the context that ContextDelegate returns, not necessarily the caller's object.
     */
    private UploadTraceManager(Context context) {
        this.context = ContextDelegate.getContext(context);
    }

    /**
     * Rejects a null context on every call, but keeps only the first non-null context; later
     * contexts are ignored.
     */
    public synchronized static UploadTraceManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (instance == null) {
            instance = new UploadTraceManager(context);
        }
        return instance;
    }

    /**
     * msgId, log and client are sent only when non-empty, and client first passes through
     * RequestParams.encodeUtf. type is always sent, as 0 when it was never set. msgTraceInfo must
     * not be null.
     */
    public void upload(MsgTraceInfo msgTraceInfo, ResultListener listener) {
        Logger2.info("UploadTraceMsgManager", "upload 上传TraceMessage。。。");
        Logger2.logWithContext(context,"upload 上传TraceMessage。。。" );
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(msgTraceInfo.getMsgId())) {
            map.put("msgId", msgTraceInfo.getMsgId());
        }
        if (!TextUtils.isEmpty(msgTraceInfo.getLog())) {
            map.put("log", msgTraceInfo.getLog());
        }
        if (!TextUtils.isEmpty(msgTraceInfo.getClient())) {
            map.put("client", RequestParams.encodeUtf(msgTraceInfo.getClient()));
        }
        map.put("type", String.valueOf(msgTraceInfo.getType()));
        PushConnectTask task = new PushConnectTask(context, null, new TraceUploadCallback(listener), RequestParams.traceLogUrl, map, 1);
        task.setUseFullKeys(false);
        task.setRetryCount(3);
        task.executeOnExecutor(ThreadPools.getCommonExecutor());
    }

    private static class TraceUploadCallback extends ParserBase {
        private ResultListener callback;

        public TraceUploadCallback(ResultListener callback) {
            this.callback = callback;
        }

        /**
         * Calls the listener only when the body is non-empty and parses as JSON, passing the value
         * JsonUtil.getInt reads for the code key. Parse errors are printed and swallowed, so the
         * listener may never be called. Returns itself in every case.
         */
        @Override
        public Object parse(String str) {
            try {
                if (!TextUtils.isEmpty(str)) {
                    JSONObject jSONObject = new JSONObject(str);
                    int code = JsonUtil.getInt("code", jSONObject);
                    if (callback != null) {
                        callback.onResult(code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }
    }

}
