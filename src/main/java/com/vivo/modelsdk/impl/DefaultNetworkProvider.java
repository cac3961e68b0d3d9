package com.vivo.modelsdk.impl;

import com.vivo.modelsdk.common.net.HttpConnector;
import com.vivo.modelsdk.common.utils.IoUtils;
import com.vivo.modelsdk.common.utils.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the query JSON. The query address is the system property
 * "com.vivo.ai.modeldownload.url", with a placeholder host as default.
 */
public class DefaultNetworkProvider {
    static final String QUERY_URL_PROPERTY = "com.vivo.ai.modeldownload.url";
    static final String DEFAULT_QUERY_URL = "https://model.push.example/model/query";

    public static final class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public String getQueryUrl() {
        return SystemProperties.get(QUERY_URL_PROPERTY, DEFAULT_QUERY_URL);
    }

    public Response post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                IoUtils.closeQuietly(out);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, HttpConnector.readAll(in));
        } finally {
            connection.disconnect();
        }
    }
}
