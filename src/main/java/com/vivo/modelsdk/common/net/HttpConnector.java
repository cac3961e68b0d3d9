package com.vivo.modelsdk.common.net;

import com.vivo.modelsdk.common.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * The first download request: a JSON POST over HTTPS whose redirect the caller reads itself.
 */
public final class HttpConnector {
    public static HttpsURLConnection connect(URL url, String body, int connectTimeout, int readTimeout) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        } finally {
            IoUtils.closeQuietly(out);
        }
        return connection;
    }

    public static String readResponse(HttpsURLConnection connection) throws IOException {
        return readAll(connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream());
    }

    /** The whole stream as UTF-8 text ("" for no stream); closes it. */
    public static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
