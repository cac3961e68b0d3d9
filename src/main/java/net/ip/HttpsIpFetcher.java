package net.ip;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

import app.netconfig.IpJsonParser;
import app.push.DependencyManager;
import app.request.ConnectParamManager;
import app.request.RequestParams;
import app.result.BaseResult;
import app.result.Callback;
import app.result.DelegatingResult;
import app.util2.Logger2;
import net.ConnectTask;
import net.PushConnectTask;

/**
 * Sends the ip request to RequestParams.ipUrl; IpJsonParser turns the answer into the
 * [ips, rt, s] list that ConnectParamManager's ip listener verifies and saves.
 */
public class HttpsIpFetcher implements IpFetcher {

    @Override
    public void fetchIp(HashMap<String, String> params, int supportType, ConnectTask.OnParseListener listener) {
        Context context = PushCoreController.getInstance().getContext();
        Logger2.debug("HttpsIpFetcher", "fetch ip, supportST = ", supportType);
        HashMap<String, String> map = params == null ? new HashMap<String, String>() : params;
        map.put("supportST", RequestParams.encodeUtf(String.valueOf(supportType)));
        BaseResult ipListener = ConnectParamManager.getInstance(context).getIpListener();
        PushConnectTask task = new PushConnectTask(context, listener == null ? ipListener : new DelegatingResult(ipListener, listener),
                new IpJsonParser(), RequestParams.ipUrl, map, 1);
        task.setUseFullKeys(false);
        task.setRetryCount(2);
        task.execute();
    }

    @Override
    public void register(Callback callback) {
        DependencyManager.getInstance().getSessionManager().requestRegister(1, callback);
    }
}
