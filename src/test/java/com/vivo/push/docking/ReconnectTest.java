package com.vivo.push.docking;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/** When the server ends the socket, the retry path opens a new connection. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void serverClosingTheSocketLeadsToANewConnect() throws Exception {
        server.state.config.put("RTI", "1~-0~1");
        server.registerAndConnect();
        server.mqtt.closeSessions();
        LocalPushServer.await(() -> server.mqttCount("CONNACK signed") >= 2
                && MqttPushConnection.getInstance(RuntimeEnvironment.getApplication()).isConnected(), 20000);
    }
}
