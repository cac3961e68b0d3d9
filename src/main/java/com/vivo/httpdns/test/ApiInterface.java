/*
 * Declares synchronous and asynchronous host-to-IP request operations that take a Config, with the
 * older misspelled async method kept as deprecated.
 */
package com.vivo.httpdns.test;

import com.vivo.httpdns.HttpDnsApiMarker;
import com.vivo.httpdns.config.Config;

@HttpDnsApiMarker
public interface ApiInterface {

    void doRequestIpsByHostSync(Config config);

    void doRequestIpsByHostAsync(Config config);

    @Deprecated
    void doRequstIpsByHostAsyc(Config config);

}
