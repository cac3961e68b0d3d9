/*
 * Pluggable source of MQTT connection settings and payload decryption. It is reached through
 * CipherBackendHolder, which supplies defaults while no backend is set.
 */
package app.mqtt.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface CipherBackend {
    long getMaxKeepAlive();

    boolean isNoRetryCode(int i);

    String getPingTimeout();

    boolean useStableHeartbeat();

    byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    void moveIpToFront(int i);
}
