package app.mqtt.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Singleton that forwards to an optional CipherBackend. Without one, each method returns a fixed
 * default.
 */
public class CipherBackendHolder {
    private static volatile CipherBackendHolder instance = null;
    private CipherBackend backend = null;

    public static synchronized CipherBackendHolder getInstance() {
        CipherBackendHolder cipherBackendHolder;
        synchronized (CipherBackendHolder.class) {
            if (instance == null) {
                instance = new CipherBackendHolder();
            }
            cipherBackendHolder = instance;
        }
        return cipherBackendHolder;
    }

    private CipherBackendHolder() {
    }

    /**
     * -1 means no backend is set.
     */
    public long getLastTime() {
        if (this.backend == null) {
            return -1;
        }
        return this.backend.getLastTime();
    }

    /**
     * Returns null without a backend. Callers must check the result even when isAvailable is true.
     */
    public byte[] encrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (this.backend == null) {
            return null;
        }
        return this.backend.encrypt(data);
    }

    public String getKeyId() {
        if (this.backend == null) {
            return null;
        }
        return this.backend.getKeyId();
    }

    public boolean supportsFlag(int i) {
        if (this.backend == null) {
            return false;
        }
        return this.backend.supportsFlag(i);
    }

    /**
     * Reports true when no backend is set, unlike the other defaults.
     */
    public boolean isAvailable() {
        if (this.backend == null) {
            return true;
        }
        return this.backend.isAvailable();
    }

    /**
     * Ignored until a backend is set.
     */
    public void setMode(int i) {
        if (this.backend != null) {
            this.backend.setMode(i);
        }
    }

    public void setBackend(CipherBackend cipherBackend) {
        this.backend = cipherBackend;
    }
}
