/*
 * Requests client ids through the push core and starts an asynchronous fetch of server IP
 * addresses. fetchIp adds an encrypted support-type parameter when the feature check allows it. It
 * then runs an HTTP task whose response is parsed and passed to a handler built from the current
 * server address and the caller's listener.
 */
package app.http;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import config.ServerConfig;
import config.UrlConfig;

import core.PushCore;

import feature.FeatureUtil;

import java.util.HashMap;

import net.HttpClient;
import net.HttpTask;

import parser.IpResponseParser;

import response.IpResponseHandler;
import response.ResponseCallback;

import app.util2.Logger2;

public class HttpsRequestImpl implements HttpsRequest {
    @Override
    public void requestClientId(ResponseCallback callback) {
        PushCore.getInstance().getClientManager().requestClientId(1, callback);
    }

    @Override
    public void fetchIp(HashMap<String, String> map, int supportType, HttpClient.Listener listener) {
        Context context = PushCoreController.getInstance().getContext();
        Logger2.debug("HttpsRequestImpl", "\u83b7\u53d6ip\u4e2d\u3002\u3002\u3002");
        Logger2.logWithContext(context, "\u83b7\u53d6ip\u4e2d\u3002\u3002\u3002");
        // A null map is replaced so the put below cannot fail. A non-null map belongs to the
        // caller and is modified in place.
        HashMap<String, String> params = map == null ? new HashMap<>() : map;
        if (FeatureUtil.isSupportST(supportType)) {
            params.put("supportST", UrlConfig.encrypt(String.valueOf(supportType)));
        }
        IpResponseHandler handler = new IpResponseHandler(ServerConfig.getInstance(context).getServerAddress(), listener);
        HttpTask task = new HttpTask(context, handler, new IpResponseParser(), UrlConfig.IP_URL, params, 1);
        // The task is asynchronous with a retry count of 2, so fetchIp returns before any result
        // reaches the listener.
        task.setSync(false);
        task.setRetryCount(2);
        task.start();
    }
}
