package net.ip;

import java.util.HashMap;

import app.result.Callback;
import net.ConnectTask;

/**
 * Fetches the push server addresses ("/ip") and the registration info ("/reg") over HTTP.
 */
public interface IpFetcher {

    /**
     * supportType 1 asks for plain TCP addresses, 2 for SSL ones. A null listener hands the
     * result to ConnectParamManager's ip listener alone.
     */
    void fetchIp(HashMap<String, String> params, int supportType, ConnectTask.OnParseListener listener);

    void register(Callback callback);
}
