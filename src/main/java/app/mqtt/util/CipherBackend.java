package app.mqtt.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Installed through CipherBackendHolder.setBackend; the holder delegates every call here once one
 * is set.
 */
public interface CipherBackend {
    long getLastTime();

    boolean supportsFlag(int i);

    String getKeyId();

    boolean isAvailable();

    byte[] encrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    void setMode(int i);
}
