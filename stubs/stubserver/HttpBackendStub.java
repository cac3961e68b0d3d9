/*
 * Stand-in for the push server's HTTP backend, on 127.0.0.1 (com.sun.net.httpserver). It answers
 * /reg with a client id, a user name, the public half of the state's RSA key and its own MQTT
 * address; /ip with that address signed (MD5withRSA over the addresses without ';' plus "rt");
 * /cfg with the config the state keeps, signed over client id + sorted key/value pairs, or "1"
 * when the app already has that version; /clearUser, /getUT in the shapes their parsers read;
 * /localCtrlCfg with the state's control config of each package asked for; /env (the environment
 * dispatcher) with its own address plus "/env<e>" for the environment e asked for, under which it
 * serves every call again with that prefix dropped; and every other call
 * (/traceLog, /syncDeviceId, /push, /push/arrive, /push/click, ...) with {"code":0}. Each call
 * and what it carried is logged and kept in ServerState.httpLog.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class HttpBackendStub {
    private final ServerState state;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public HttpBackendStub(ServerState state) {
        this.state = state;
    }

    /**
     * Listens on 127.0.0.1 at the state's HTTP port (0 picks a free one, stored back in the state)
     * and returns at once.
     */
    public void start() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), this.state.httpPort), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
        this.state.httpPort = this.server.getAddress().getPort();
        log("HTTP listening on http://127.0.0.1:" + this.state.httpPort);
    }

    public void stop() {
        if (this.server != null) {
            this.server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        this.state.httpLog.add(path + " " + params);
        log(path + " " + params);
        int status = 200;
        String answer;
        try {
            if (this.state.httpFailures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                throw new IllegalStateException("failure asked for by the state");
            }
            answer = answer(path.replaceFirst("^/env\\d+/", "/"), params);
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/reg":
                return register(params.get("c"));
            case "/ip": {
                String ips = "127.0.0.1:" + this.state.mqttPort;
                return new JSONObject().put("ips", new JSONArray().put(new JSONArray().put(ips)))
                        .put("rt", "1").put("s", sign(ips.replace(";", "") + (this.state.tamperIpSignature ? "0" : "1"))).toString();
            }
            case "/cfg":
                return config(params.get("c"), params.get("cnf_ver"));
            case "/clearUser":
                return new JSONObject().put("code", "0").put("data", params.get("clearUserId")).toString();
            case "/env": {
                String domain = "http://127.0.0.1:" + this.state.httpPort + "/env" + params.get("e");
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("pUrl", domain).put("stpUrl", domain)).toString();
            }
            case "/getUT":
                return new JSONObject().put("code", 0).put("data", this.state.cloudTags).toString();
            case "/localCtrlCfg": {
                JSONArray list = new JSONArray();
                JSONObject asked = new JSONObject(params.getOrDefault("app_list", "{}"));
                for (java.util.Iterator<String> it = asked.keys(); it.hasNext(); ) {
                    String pkg = it.next();
                    if (this.state.localControl.containsKey(pkg)) {
                        list.put(new JSONObject(this.state.localControl.get(pkg)).put("ap", pkg));
                    }
                }
                return new JSONObject().put("code", 0).put("app_cfg_list", list).toString();
            }
            default:
                return new JSONObject().put("code", 0).toString();
        }
    }

    /**
     * A client that sends a client id this server gave out keeps it and its user name; any other
     * gets new ones.
     */
    private String register(String clientId) throws Exception {
        if (clientId == null || !this.state.clients.containsKey(clientId)) {
            clientId = token(8);
            this.state.clients.put(clientId, token(16));
        }
        JSONObject data = new JSONObject()
                .put("c", clientId)
                .put("t", this.state.clients.get(clientId))
                .put("pk", Base64.getEncoder().encodeToString(this.state.keyPair.getPublic().getEncoded()))
                .put("ip", new JSONArray().put("127.0.0.1:" + this.state.mqttPort));
        return new JSONObject().put("code", 0).put("msg", "success").put("data", data.toString()).toString();
    }

    /**
     * The version is computed from the config itself, so a changed config is a new version.
     */
    private String config(String clientId, String appVersion) throws Exception {
        Map<String, String> sorted = new TreeMap<>(this.state.config);
        String version = Integer.toHexString(sorted.toString().hashCode());
        if (version.equals(appVersion)) {
            return new JSONObject().put("code", "1").put("cnf_ver", version).toString();
        }
        StringBuilder signed = new StringBuilder(clientId == null ? "" : clientId);
        JSONObject cm = new JSONObject();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            signed.append(entry.getKey()).append(entry.getValue());
            cm.put(entry.getKey(), entry.getValue());
        }
        return new JSONObject().put("code", "0").put("cnf_ver", version).put("cm", cm)
                .put("s", sign(signed.toString())).toString();
    }

    private String sign(String content) throws Exception {
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initSign(this.state.keyPair.getPrivate());
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private String token(int bytes) {
        byte[] value = new byte[bytes];
        this.random.nextBytes(value);
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void readForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // kept as sent
            }
            params.put(key, value);
        }
    }

    private static void log(String line) {
        System.out.println("[stub-http] " + line);
    }
}
