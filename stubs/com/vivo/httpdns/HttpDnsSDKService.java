/*
 * Stand-in for the device maker's HttpDNS SDK (com.vivo.httpdns.HttpDnsSDKService), which asks
 * the maker's DNS-over-HTTP service and is served by no registry. Here a host is resolved with
 * the system resolver; null (use the host as it is) before init or when it cannot be resolved.
 */
package com.vivo.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsSDKService {
    private static final Map<String, ConfigOptions> CALLERS = new ConcurrentHashMap<>();

    public static void init(Context context, ConfigOptions options) {
        CALLERS.put(options.getPackageName(), options);
    }

    public static String[] getIpsByHostSync(String packageName, String host) {
        if (packageName == null || !CALLERS.containsKey(packageName)) {
            return null;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            String[] ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].getHostAddress();
            }
            return ips;
        } catch (Exception e) {
            return null;
        }
    }
}
