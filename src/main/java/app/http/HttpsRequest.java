/*
 * Declares the two network calls: requesting a client id and fetching server IP addresses.
 */
package app.http;

import java.util.HashMap;

import net.HttpClient;

import response.ResponseCallback;

public interface HttpsRequest {
    void requestClientId(ResponseCallback callback);

    void fetchIp(HashMap<String, String> params, int supportType, HttpClient.Listener listener);
}
