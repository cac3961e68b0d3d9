package com.vivo.modelsdk.common.http;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.impl.DefaultNetworkProvider;
import com.vivo.modelsdk.impl.ServerResponseParser;

import java.io.IOException;
import java.util.List;

/**
 * One query request: the subclass builds the JSON body from the query infos and parses the
 * response into results; this class posts it through the configured network provider and checks
 * the HTTP answer with the configured server parser.
 */
public abstract class BaseHttpRequester<Q, R> {
    protected String appFlag;
    protected boolean manualQuery;
    protected String logPrefix = "";
    protected List<Q> queryInfos;

    public static final class RequestResult {
        final boolean success;
        final String msg;

        public RequestResult(boolean success, String msg) {
            this.success = success;
            this.msg = msg;
        }
    }

    protected abstract String buildRequestBody(List<Q> queryInfos);

    protected abstract RequestResult parseResponse(String responseBody, List<R> results);

    public final void setup(String appFlag, boolean manualQuery, String logPrefix) {
        this.appFlag = appFlag;
        this.manualQuery = manualQuery;
        this.logPrefix = logPrefix;
    }

    /**
     * 2006 when the server cannot be reached, the parser's code for a bad HTTP answer, 2008 when
     * the body is refused, else 1000 with results filled.
     */
    public final QueryResultCode request(List<Q> queryInfos, List<R> results) {
        this.queryInfos = queryInfos;
        ModelSdkConfig config = ModelSdkConfig.getInstance();
        DefaultNetworkProvider network = config.getNetworkProvider();
        DefaultNetworkProvider.Response response;
        try {
            response = network.post(network.getQueryUrl(), buildRequestBody(queryInfos));
        } catch (IOException e) {
            Logger.error("BaseHttpRequester", logPrefix + "request error: " + e);
            return new QueryResultCode(QueryResultCode.QUERY_FAILED_NETWORK_ERROR, "network error: " + e.getMessage());
        }
        ServerResponseParser parser;
        try {
            parser = (ServerResponseParser) config.getServerParserClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return new QueryResultCode(QueryResultCode.QUERY_FAILED_UNKNOWN_ERROR, "no server parser: " + e);
        }
        QueryResultCode serverError = parser.check(response.code, response.body);
        if (serverError != null) {
            return serverError;
        }
        RequestResult result = parseResponse(response.body, results);
        if (!result.success) {
            return new QueryResultCode(QueryResultCode.QUERY_FAILED_PARSE_ERROR, result.msg);
        }
        return new QueryResultCode(QueryResultCode.QUERY_SUCCESS, "query success");
    }
}
