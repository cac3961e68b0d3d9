/*
 * Stand-in for the push server: the state its two halves share. The RSA key pair is made at start;
 * /reg hands out its public half (the app verifies the /ip and /cfg signatures and the CONNACK
 * signature with it), PushServerStub signs with the private half. It keeps the clients /reg
 * registered (client id -> user name), the server config /cfg serves, the tags /getUT serves, and
 * a log of every HTTP call with what it carried.
 */
package stubserver;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerState {
    public final KeyPair keyPair;
    /** Ports the servers listen on; a stub that was given 0 stores the port it got. */
    public volatile int mqttPort;
    public volatile int httpPort;
    /** Registered clients: client id -> user name. */
    public final Map<String, String> clients = new ConcurrentHashMap<>();
    /** Server config ("cm" of /cfg): key -> value. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** Local notification control /localCtrlCfg serves: package -> its "app_cfg_list" entry. */
    public final Map<String, String> localControl = new ConcurrentHashMap<>();
    /** Cloud tags answered by /getUT. */
    public volatile String cloudTags = "";
    /** Every HTTP call as "path {param=value, ...}", oldest first. */
    public final List<String> httpLog = new CopyOnWriteArrayList<>();
    /** Every long-connection event ("CONNECT <clientId>", "PUBACK <msgId>", ...), oldest first. */
    public final List<String> mqttLog = new CopyOnWriteArrayList<>();
    /** When set, CONNACKs are signed with this key instead of the one /reg handed out (a test's switch). */
    public volatile java.security.PrivateKey connAckKey;
    /** How many of the next HTTP calls are answered with status 500 (a test's switch). */
    public final java.util.concurrent.atomic.AtomicInteger httpFailures = new java.util.concurrent.atomic.AtomicInteger();
    /** When set, /ip signs other content than the list it returns (a test's switch). */
    public volatile boolean tamperIpSignature;
    /** When cleared, PINGREQs go unanswered (a test's switch). */
    public volatile boolean answerPings = true;

    public ServerState(int mqttPort, int httpPort) {
        this.mqttPort = mqttPort;
        this.httpPort = httpPort;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            this.keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
