package com.vivo.push.docking;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/** A PUBLISH from the server is acknowledged and stored for dispatch. */
@RunWith(RobolectricTestRunner.class)
public class PushedMessageTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void publishIsAcknowledgedAndDispatched() throws Exception {
        server.registerAndConnect();
        server.mqtt.publish("all", "com.example.client", "Hello", "World");
        LocalPushServer.await(() -> server.mqttSaw("PUBACK"), 10000);
        String puback = server.state.mqttLog.stream().filter(l -> l.contains("PUBACK")).findFirst().get();
        String msgId = puback.substring(puback.lastIndexOf(' ') + 1);
        MessageStore store = MqttPushConnection.getInstance(RuntimeEnvironment.getApplication()).getMessageCache();
        LocalPushServer.await(() -> store.getMessagesSince(0).stream().anyMatch(m -> msgId.equals(m.getMessageId())), 5000);
    }
}
