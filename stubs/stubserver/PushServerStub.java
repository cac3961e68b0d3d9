/*
 * Stand-in for the push server's long connection: a small server on 127.0.0.1 that speaks the
 * project's MQTT variant (8-byte message ids, protocol version 20, protobuf bodies) through the
 * project's own wire classes in mqtt/*. It answers CONNECT with a CONNACK signed over the user
 * name it decrypts from the CONNECT (MD5withRSA, with the private half of the key that /reg hands
 * out), PINGREQ with PINGRESP, SUBSCRIBE/UNSUBSCRIBE with one result per topic (a generated regId
 * per "app/<appId>" topic, kept per client), and pushes notifications (PUBLISH QoS 1) on request,
 * logging each PUBACK. Its HTTP half is HttpBackendStub.
 */
package stubserver;

import com.google.protobuf.ByteString;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.core.proto.MqttPublishPayload;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.internal.ClientState;
import mqtt.MqttAckResponse;
import mqtt.MqttConnect;
import mqtt.MqttIncoming;
import mqtt.MqttMessage;
import mqtt.MqttOutputStream;
import mqtt.MqttPubAck;
import mqtt.MqttSubscribe;
import mqtt.MqttUnsubscribe;
import mqtt.MqttWireMessage;

public class PushServerStub {
    private final ServerState state;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final AtomicLong nextMsgId = new AtomicLong(System.currentTimeMillis());
    private ServerSocket serverSocket;

    public PushServerStub(ServerState state) {
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        int mqttPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.mqttPort", 18830);
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("stub.httpPort", 18080);
        ServerState state = new ServerState(mqttPort, httpPort);
        new HttpBackendStub(state).start();
        PushServerStub stub = new PushServerStub(state);
        stub.start();
        log("commands: publish <clientId|all> <package> <title> <text...>  |  quit");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            String[] parts = line.trim().split(" +", 5);
            if (parts[0].equals("quit")) {
                break;
            } else if (parts[0].equals("publish") && parts.length == 5) {
                log("published to " + stub.publish(parts[1], parts[2], parts[3], parts[4]) + " client(s)");
            } else if (parts[0].equals("publish")) {
                log("usage: publish <clientId|all> <package> <title> <text...>");
            } else if (!parts[0].isEmpty()) {
                log("unknown command: " + line);
            }
        }
        stub.stop();
        System.exit(0);
    }

    /**
     * Listens on 127.0.0.1 at the state's MQTT port (0 picks a free one, see getPort).
     */
    public void start() throws IOException {
        this.serverSocket = new ServerSocket(this.state.mqttPort, 50, InetAddress.getByName("127.0.0.1"));
        this.state.mqttPort = getPort();
        log("MQTT listening on 127.0.0.1:" + getPort());
        Thread acceptor = new Thread(() -> {
            while (!this.serverSocket.isClosed()) {
                try {
                    Session session = new Session(this.serverSocket.accept());
                    this.sessions.add(session);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-mqtt-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Closes every client connection and keeps listening (clients see the server end the socket).
     */
    public void closeSessions() {
        for (Session session : this.sessions) {
            session.close();
        }
    }

    public int getPort() {
        return this.serverSocket.getLocalPort();
    }

    /**
     * Closes the listening socket and every client connection (clients see the socket closed).
     */
    public void stop() throws IOException {
        this.serverSocket.close();
        for (Session session : this.sessions) {
            session.close();
        }
    }

    /**
     * Pushes a notification for pkg to one connected client (by its plain client id) or to "all".
     * The topic and app id are those the client subscribed for pkg. Returns the clients sent to.
     */
    public int publish(String clientId, String pkg, String title, String text) {
        int sent = 0;
        for (Session session : this.sessions) {
            if (session.clientId != null && ("all".equals(clientId) || clientId.equals(session.clientId))) {
                try {
                    session.publish(pkg, title, text);
                    sent++;
                } catch (Exception e) {
                    log("publish to " + session.clientId + " failed: " + e);
                }
            }
        }
        return sent;
    }

    static void log(String text) {
        System.out.println("[stub-mqtt] " + text);
    }

    /**
     * One client connection, read on its own thread.
     */
    private class Session extends Thread {
        private final Socket socket;
        private final MqttOutputStream out;
        private final Map<String, String> regIds = new ConcurrentHashMap<>();
        private final Map<String, String> appTopics = new ConcurrentHashMap<>();
        private volatile String clientId;
        private int userId = -1;

        Session(Socket socket) throws IOException {
            super("stub-mqtt-session");
            setDaemon(true);
            this.socket = socket;
            this.out = new MqttOutputStream(new ClientState(), socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(this.socket.getInputStream());
                while (true) {
                    byte first = in.readByte();
                    long length = MqttWireMessage.readRemainingLength(in).getValue();
                    byte[] body = new byte[(int) length];
                    in.readFully(body);
                    int type = (first >> 4) & 15;
                    if (type == 14) {
                        record(this.clientId + " sent DISCONNECT");
                        break;
                    }
                    if (type == 12) {
                        if (!PushServerStub.this.state.answerPings) {
                            record(this.clientId + " PINGREQ unanswered");
                            continue;
                        }
                        record(this.clientId + " PINGREQ -> PINGRESP");
                        send(frame(13, new byte[0]));
                        continue;
                    }
                    ByteArrayOutputStream packet = new ByteArrayOutputStream();
                    packet.write(first);
                    packet.write(MqttWireMessage.encodeRemainingLength(length));
                    packet.write(body);
                    handle(MqttWireMessage.createWireMessage(packet.toByteArray()));
                }
            } catch (Exception e) {
                record(this.clientId + " connection ended: " + e);
            }
            close();
        }

        private void handle(MqttWireMessage message) throws Exception {
            if (message instanceof MqttConnect) {
                onConnect((MqttConnect) message);
            } else if (message instanceof MqttSubscribe) {
                onSubscribe((MqttSubscribe) message);
            } else if (message instanceof MqttUnsubscribe) {
                onUnsubscribe((MqttUnsubscribe) message);
            } else if (message instanceof MqttPubAck) {
                record(this.clientId + " PUBACK msgId " + message.getMessageId());
            } else {
                record(this.clientId + " ignored " + message);
            }
        }

        /**
         * The password and the IV of the connect payload are the client's AES key and IV, RSA
         * encrypted with our public key; with them the client id and user name are decrypted, and
         * the user name is signed for the CONNACK.
         */
        private void onConnect(MqttConnect connect) throws Exception {
            PrivateKey key = PushServerStub.this.state.keyPair.getPrivate();
            MqttPayload.ConnectPayload payload = MqttPayload.ConnectPayload.parseFrom(connect.getWillMessage().getPayload());
            byte[] aesKey = rsaDecrypt(key, connect.getPassword());
            byte[] iv = rsaDecrypt(key, payload.getIv());
            this.clientId = aesDecrypt(aesKey, iv, connect.getClientId());
            String userName = aesDecrypt(aesKey, iv, connect.getUserName());
            try {
                this.userId = Integer.parseInt(payload.getSysUserId());
            } catch (NumberFormatException e) {
                this.userId = -1;
            }
            Signature signer = Signature.getInstance("MD5withRSA");
            PrivateKey signKey = PushServerStub.this.state.connAckKey;
            signer.initSign(signKey != null ? signKey : key);
            signer.update(userName.getBytes("UTF-8"));
            MqttPayload.ConnAckPayload ack = MqttPayload.ConnAckPayload.newBuilder()
                    .setClientWanIp(this.socket.getInetAddress().getHostAddress())
                    .setSignature(Base64.getEncoder().encodeToString(signer.sign())).build();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(0);
            body.write(0);
            body.write(ack.toByteArray());
            send(frame(2, body.toByteArray()));
            record("CONNECT version " + connect.getMqttVersion() + " client " + this.clientId + " user "
                    + userName + " -> CONNACK signed");
        }

        private void onSubscribe(MqttSubscribe subscribe) throws Exception {
            MqttPayload.SubscribePayload request = MqttPayload.SubscribePayload.parseFrom(subscribe.getMessage().getPayload());
            List<String> events = new ArrayList<>();
            for (MqttPayload.SubscribeTopic topic : request.getTopicsList()) {
                if (topic.getTopicName().startsWith("app/") && !topic.getAppPkgname().isEmpty()) {
                    this.appTopics.put(topic.getAppPkgname(), topic.getTopicName());
                }
                if (topic.hasMsgEvent()) {
                    events.add(topic.getTopicName() + " event type " + topic.getMsgEvent().getEventType());
                }
            }
            MqttPayload.SubAckPayload.Builder ack = MqttPayload.SubAckPayload.newBuilder();
            List<String> results = new ArrayList<>();
            for (String topic : subscribe.getTopics()) {
                MqttPayload.SubAckBody.Builder result = MqttPayload.SubAckBody.newBuilder().setCode(0);
                if (topic.startsWith("app/")) {
                    result.setRegId(this.regIds.computeIfAbsent(topic, t -> UUID.randomUUID().toString().replace("-", "")));
                }
                ack.addSubackBody(result);
                results.add(topic + "=" + result.getRegId());
            }
            send(new MqttAckResponse((byte) 9, subscribe.getMessageId(), ack.build().toByteArray()));
            record(this.clientId + " SUBSCRIBE msgId " + subscribe.getMessageId() + " -> SUBACK " + results
                    + (events.isEmpty() ? "" : " " + events));
        }

        private void onUnsubscribe(MqttUnsubscribe unsubscribe) throws Exception {
            MqttPayload.UnSubAckPayload.Builder ack = MqttPayload.UnSubAckPayload.newBuilder();
            for (String topic : unsubscribe.getTopics()) {
                this.regIds.remove(topic);
                this.appTopics.values().remove(topic);
                ack.addUnsubackBody(MqttPayload.UnSubAckBody.newBuilder().setCode(0));
            }
            send(new MqttAckResponse((byte) 11, unsubscribe.getMessageId(), ack.build().toByteArray()));
            record(this.clientId + " UNSUBSCRIBE " + String.join(",", unsubscribe.getTopics()) + " -> UNSUBACK");
        }

        void publish(String pkg, String title, String text) throws Exception {
            String topic = this.appTopics.getOrDefault(pkg, "app/0");
            int appId;
            try {
                appId = Integer.parseInt(topic.substring(4));
            } catch (NumberFormatException e) {
                appId = 0;
            }
            long msgId = PushServerStub.this.nextMsgId.incrementAndGet();
            MqttPublishPayload.NotificationInfo notification = MqttPublishPayload.NotificationInfo.newBuilder()
                    .setTitle(title).setContent(text)
                    .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP)
                    .setNotifyId((int) (msgId & 0x7fffffff)).build();
            MqttPublishPayload.MessageInfo info = MqttPublishPayload.MessageInfo.newBuilder()
                    .setPackageName(pkg).setAppId(appId)
                    // Shown by the push service for the app that subscribed (app type 1: an open client).
                    .setMessageType(MqttPublishPayload.MessageInfo.MessageType.CUSTOMNOTIFICATION).setAppType(1)
                    .setTimeOut(86400000L).setPushMessage(ByteString.copyFrom(notification.toByteArray())).build();
            MqttMessage message = new MqttMessage(info.toByteArray());
            message.setQos(1);
            send(new MqttIncoming(topic, msgId, this.userId, message));
            record(this.clientId + " PUBLISH msgId " + msgId + " topic " + topic + " pkg " + pkg);
        }

        private void send(MqttWireMessage message) throws IOException, MqttException {
            synchronized (this.out) {
                this.out.writeMessage(message);
                this.out.flush();
            }
        }

        private void record(String text) {
            PushServerStub.this.state.mqttLog.add(text);
            log(text);
        }

        void close() {
            PushServerStub.this.sessions.remove(this);
            try {
                this.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * A packet with no flags and the given body.
     */
    private static MqttWireMessage frame(int type, final byte[] body) {
        return new MqttWireMessage((byte) type) {
            @Override
            protected byte getFlags() {
                return 0;
            }

            @Override
            protected byte[] getPayload() {
                return body;
            }
        };
    }

    private static byte[] rsaDecrypt(PrivateKey key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(Base64.getDecoder().decode(base64));
    }

    private static String aesDecrypt(byte[] key, byte[] iv, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
    }
}
