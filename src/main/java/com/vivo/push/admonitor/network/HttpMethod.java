package com.vivo.push.admonitor.network;

/**
 * HTTP request methods available to the admonitor network package.
 */
public enum HttpMethod {
    /**
     * http post.
     */
    POST,
    /**
     * http get.
     */
    GET,
}
