package com.vivo.modelsdk.impl;

import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;

import android.text.TextUtils;

/**
 * Checks the HTTP answer to a query before its body is parsed: null when it is a 200 with a body,
 * else a server-error result.
 */
public class ServerResponseParser {
    public QueryResultCode check(int httpCode, String body) {
        if (httpCode != 200) {
            return new QueryResultCode(QueryResultCode.QUERY_FAILED_SERVER_ERROR, "http code=" + httpCode);
        }
        if (TextUtils.isEmpty(body)) {
            return new QueryResultCode(QueryResultCode.QUERY_FAILED_SERVER_ERROR, "empty response");
        }
        return null;
    }
}
