package com.vivo.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vivo.modelsdk.common.core.FileStorage;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import stubserver.LocalPushServer;

/**
 * The shield-model check queries the model server, follows the download redirect, resumes the zip
 * over HTTPS with a Range request (a key made for this test and trusted only here), checks its MD5,
 * unzips it and saves the model's config.
 */
@RunWith(RobolectricTestRunner.class)
// The engine's singletons outlive a test, so the resumed download runs first, on a fresh state.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndSideModelManagerTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private HttpsServer https;

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        if (https != null) {
            https.stop(0);
        }
    }

    @Test
    public void modelIsQueriedResumedCheckedAndUnzipped() throws Exception {
        byte[] model = "model-bytes".getBytes(StandardCharsets.UTF_8);
        byte[] zip = zip(model);
        startEngineWithModel(zip, model);

        // an earlier, broken-off download left the first 100 bytes behind
        File models = new File(RuntimeEnvironment.getApplication().getFilesDir(), "models");
        models.mkdirs();
        Files.write(new File(models, "ShieldModelConfig_2.zip_temp").toPath(), java.util.Arrays.copyOf(zip, 100));

        EndSideModelManager.getInstance().checkShieldModelUpdate();

        LocalPushServer.await(() -> requests.contains("GET /file"), 10000);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        LocalPushServer.await(() -> find(dir, "shieldmodel.vaimlite") != null, 10000);
        assertArrayEquals(model, Files.readAllBytes(find(dir, "shieldmodel.vaimlite").toPath()));
        assertTrue(requests.toString(), requests.indexOf("POST /dl") < requests.indexOf("GET /file"));
        assertTrue(requests.toString(), requests.contains("range bytes=100-"));
        LocalPushServer.await(() -> app.push.DependencyManager.getInstance().getPrefs()
                .getLocalModelVersion("ShieldModelConfig").contains("ShieldModelConfig_2"), 5000);
    }

    @Test
    public void modelWithoutFileListInConfigIsSavedFromItsFolder() throws Exception {
        byte[] model = "model-bytes".getBytes(StandardCharsets.UTF_8);
        startEngineWithModel(zip(model, false), model);
        // what the test before left: its check time, its saved model and its unzipped model folder
        app.push.DependencyManager.getInstance().getPrefs().setLastTimeCheckShieldModelUpdate(0L);
        app.push.DependencyManager.getInstance().getPrefs().setLocalModelVersion("ShieldModelConfig", "");
        if (!FileStorage.getInstance().getDownloadDir().isEmpty()) {
            FileStorage.getInstance().clearDir(FileStorage.getInstance().getFile("ShieldModelConfig_2").getPath());
        }

        EndSideModelManager.getInstance().checkShieldModelUpdate();

        LocalPushServer.await(() -> requests.contains("GET /file"), 10000);
        // config.json lists no files for "cfg", so the files of its folder stand in for the list
        LocalPushServer.await(() -> app.push.DependencyManager.getInstance().getPrefs()
                .getLocalModelVersion("ShieldModelConfig").contains("ShieldModelConfig_2"), 5000);
    }

    /** Serves the model package, points the model query at it and starts the engine on an arm64 device. */
    private void startEngineWithModel(byte[] zip, byte[] model) throws Exception {
        startHttps(zip, model);
        ShadowSystemProperties.override("com.vivo.ai.modeldownload.url",
                "https://127.0.0.1:" + https.getAddress().getPort() + "/query");
        LocalPushServer.bootEngine();
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        ServerConfigManagerImpl.getInstance(RuntimeEnvironment.getApplication())
                .addConfigs(Collections.singletonMap("NSMRS", "1"));
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.getName().equals(name)) {
                return file;
            }
            File found = file.isDirectory() ? find(file, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void startHttps(byte[] zip, byte[] model) throws Exception {
        File store = File.createTempFile("model", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        keytool.waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            exchange.getRequestBody().readAllBytes();
            try {
                if (path.equals("/query")) {
                    String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/dl";
                    JSONObject data = new JSONObject().put("functionKey", "ShieldModelConfig").put("version", 2)
                            .put("versionName", "2").put("url", url).put("length", zip.length)
                            .put("md5", md5(zip)).put("id", "d1").put("sha256", "")
                            .put("params", new JSONObject().put("network", "wifi"));
                    send(exchange, 200, new JSONObject().put("code", 0).put("msg", "")
                            .put("data", new JSONArray().put(data)).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/dl")) {
                    exchange.getResponseHeaders().set("Location",
                            "https://127.0.0.1:" + https.getAddress().getPort() + "/file");
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                } else if (path.equals("/file")) {
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    requests.add("range " + range);
                    int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                    byte[] part = java.util.Arrays.copyOfRange(zip, from, zip.length);
                    send(exchange, from == 0 ? 200 : 206, part);
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } catch (Exception e) {
                send(exchange, 500, new byte[0]);
            }
        });
        https.start();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] zip(byte[] model) throws Exception {
        return zip(model, true);
    }

    /** The model package: config.json naming one algorithm package "cfg" and, if asked, its file. */
    private static byte[] zip(byte[] model, boolean withFileInfos) throws Exception {
        JSONObject config = new JSONObject().put("functionKey", "ShieldModelConfig").put("functionName", "shield")
                .put("version", 2).put("versionName", "2").put("pkgName", "cfg")
                .put("algPkgs", new JSONArray().put(new JSONObject().put("alias", "cfg").put("name", "cfg")
                        .put("version", 2).put("versionName", "2")));
        if (withFileInfos) {
            config.getJSONArray("algPkgs").getJSONObject(0).put("fileInfos", new JSONArray().put(new JSONObject()
                    .put("fileName", "shieldmodel.vaimlite").put("length", model.length).put("md5", md5(model))));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("cfg/shieldmodel.vaimlite"));
            out.write(model);
        }
        return bytes.toByteArray();
    }
}
