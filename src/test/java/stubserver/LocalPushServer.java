package stubserver;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowSystemProperties;

import app.request.RequestParams;

/**
 * Test rule: runs the stand-in push server (HTTP backend and long connection) on free 127.0.0.1
 * ports and points the app at it through the device properties RequestParams and DispatcherTask read.
 */
public class LocalPushServer extends ExternalResource {
    public final ServerState state = new ServerState(0, 0);
    public final PushServerStub mqtt = new PushServerStub(state);
    private final HttpBackendStub http = new HttpBackendStub(state);

    /** Ports of the first start in this JVM, reused so that the app's cached addresses stay valid. */
    private static int mqttPort;
    private static int httpPort;
    /** Port of the HTTP backend while a rule runs the stand-in, else 0. */
    private static int running;

    @Override
    protected void before() throws Throwable {
        keystore.AndroidKeyStoreProvider.install();
        state.mqttPort = mqttPort;
        state.httpPort = httpPort;
        mqtt.start();
        http.start();
        mqttPort = state.mqttPort;
        httpPort = state.httpPort;
        running = httpPort;
        pointApp();
    }

    /**
     * Points the app's HTTP hosts (the device properties RequestParams and DispatcherTask read) at
     * 127.0.0.1: at the running stand-in, or where none runs, at a free port that nothing answers.
     */
    public static void pointApp() {
        int port = running;
        if (port == 0) {
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                port = free.getLocalPort();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        String base = "http://127.0.0.1:" + port;
        ShadowSystemProperties.override("com.vivo.push_p_key", base);
        ShadowSystemProperties.override("com.vivo.push_stp_key", base);
        ShadowSystemProperties.override("com.vivo.push_env_key", base);
        RequestParams.onDomainChange();
    }

    /**
     * Does what a set-up phone does before the engine starts (setup complete, service explanation
     * agreed, boot completed, on Wi-Fi; the vendor PEM service absent), points the app at 127.0.0.1 and runs the loopers until the engine
     * has started.
     */
    public static void bootEngine() throws Exception {
        pointApp();
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(application).declareActionUnbindable("com.vivo.pem.PemService");
        org.robolectric.Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        android.provider.Settings.Secure.putInt(application.getContentResolver(), "user_setup_complete", 1);
        android.provider.Settings.System.putInt(application.getContentResolver(), "service_explain_agree", 1);
        ShadowSystemProperties.override("sys.boot_completed", "1");
        // On Wi-Fi, as the phone reports it (type name set).
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        org.robolectric.Shadows.shadowOf(application.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        await(() -> {
            org.robolectric.Shadows.shadowOf(app.engine.CoreTaskScheduler.getHandler().getLooper()).idle();
            return app.engine.PushEngineCoreManager.getInstance().isReady();
        }, 10000);
    }

    /**
     * Boots the engine, starts PushService with command 1003 (register) as a client app would, and
     * waits until the long connection is up.
     */
    public void registerAndConnect() throws Exception {
        bootEngine();
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = new android.content.Intent().setPackage(application.getPackageName());
        intent.putExtra("command", 1003);
        intent.putExtra("client_pkgname", application.getPackageName());
        org.robolectric.Robolectric.buildService(com.vivo.push.sdk.service.PushService.class, intent).create().startCommand(0, 1);
        await(() -> com.vivo.push.docking.MqttPushConnection.getInstance(application).isConnected() && mqttSaw("CONNACK"), 15000);
    }

    /**
     * Delivers the clock alarm of a config request the app put off (peak-cut window), as the
     * phone's alarm service does when it falls due. Returns whether one was pending.
     */
    public static boolean fireConfigAlarm() {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        java.util.Map<Integer, Object> tasks = org.robolectric.util.ReflectionHelpers.getField(app.crypto.ClockingManager.getInstance(), "mTasks");
        for (java.util.Map.Entry<Integer, Object> task : tasks.entrySet()) {
            if (task.getValue().getClass().getName().startsWith(app.request.ConnectConfigManager.class.getName())) {
                application.sendBroadcast(new android.content.Intent("com.vivo.push.ClockingManager.common")
                        .setPackage(application.getPackageName()).putExtra("ClockCommand", task.getKey()));
                return true;
            }
        }
        return false;
    }

    /** Where the app records its last config refresh (PushPreferences). */
    public static final String LAST_REFRESH = "com.bbk.push.ikey.LAST_REFRESH_TIME";

    /**
     * Waits until the start's config refresh is recorded (one put off to its alarm is fired first),
     * each wait at most timeoutMs; returns the preferences it is recorded in.
     */
    public static app.util2.PushPreferences awaitConfigRefresh(long timeoutMs) throws Exception {
        app.util2.PushPreferences prefs = app.util2.PushPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        await(() -> prefs.getLong(LAST_REFRESH, 0) != 0 || fireConfigAlarm(), timeoutMs);
        await(() -> prefs.getLong(LAST_REFRESH, 0) != 0, timeoutMs);
        return prefs;
    }

    /** Hands the connection a server command (INNERPENETRATE) with its code and content, as a PUBLISH. */
    public static void innerCommand(long msgId, int code, String content) {
        com.vivo.push.core.proto.MqttPublishPayload.CustomInfo command = com.vivo.push.core.proto.MqttPublishPayload.CustomInfo.newBuilder()
                .setCode(code).setContent(com.google.protobuf.ByteString.copyFromUtf8(content)).build();
        com.vivo.push.core.proto.MqttPublishPayload.MessageInfo info = com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.newBuilder()
                .setMessageType(com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType.INNERPENETRATE)
                .setTimeOut(86400000L).setPushMessage(command.toByteString()).build();
        mqtt.ArrivedMessage message = new mqtt.ArrivedMessage();
        message.setMessageId(msgId);
        message.setUserId(0);
        message.setQos(1);
        message.setPayload(info.toByteArray());
        com.vivo.push.docking.MqttPushConnection.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .messageArrived("inner", message);
    }

    /** How many long-connection log entries contain text. */
    public long mqttCount(String text) {
        return state.mqttLog.stream().filter(entry -> entry.contains(text)).count();
    }

    /**
     * Runs the main looper until the condition holds (the app's work runs on its own threads too);
     * fails after timeoutMs.
     */
    public static void await(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether the long-connection log holds an entry containing text. */
    public boolean mqttSaw(String text) {
        for (String entry : state.mqttLog) {
            if (entry.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void after() {
        running = 0;
        http.stop();
        try {
            mqtt.stop();
        } catch (java.io.IOException ignored) {
            // the sockets are closing anyway
        }
    }
}
