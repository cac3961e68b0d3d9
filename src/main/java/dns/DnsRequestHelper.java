/*
 * Deprecated one-line wrapper that forwards the config to the API's asynchronous by-host IP
 * lookup.
 */
package dns;

import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.test.ApiInterface;

public final class DnsRequestHelper {

    @Deprecated
    public static void requestIpsAsync(ApiInterface api, Config config) {
        api.doRequestIpsByHostAsync(config);
    }
}
