/*
 * Process-wide holder that forwards each call to the current CipherBackend. While none is set, it
 * returns fixed values: -1 keep-alive, a null ping timeout and null decrypt result, false for
 * no-retry codes, and true for stable heartbeat; moveIpToFront does nothing. setBackend can
 * install, replace or clear the backend at any time, and the next call uses whichever is current.
 */
package app.mqtt.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CipherBackendHolder {
    /**
     * Created lazily by getInstance.
     */
    private static volatile CipherBackendHolder instance = null;
    /**
     * Null until setBackend is called, and each forwarding method checks it first.
     */
    private CipherBackend backend = null;

    /**
     * Creates the holder on the first call. The method and the block both lock the class object,
     * so only one instance is made.
     */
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
     * -1 signals that no backend supplies a maximum.
     */
    public long getMaxKeepAlive() {
        if (this.backend == null) {
            return -1;
        }
        return this.backend.getMaxKeepAlive();
    }

    /**
     * Returns null without a backend, and the backend may return null too: callers must check it.
     */
    public byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (this.backend == null) {
            return null;
        }
        return this.backend.decrypt(data);
    }

    public String getPingTimeout() {
        if (this.backend == null) {
            return null;
        }
        return this.backend.getPingTimeout();
    }

    /**
     * Without a backend, no code counts as a no-retry code.
     */
    public boolean isNoRetryCode(int i) {
        if (this.backend == null) {
            return false;
        }
        return this.backend.isNoRetryCode(i);
    }

    /**
     * Without a backend this defaults to true, unlike the boolean default of isNoRetryCode.
     */
    public boolean useStableHeartbeat() {
        if (this.backend == null) {
            return true;
        }
        return this.backend.useStableHeartbeat();
    }

    public void moveIpToFront(int i) {
        if (this.backend != null) {
            this.backend.moveIpToFront(i);
        }
    }

    /**
     * Passing null brings back the default values listed above.
     */
    public void setBackend(CipherBackend cipherBackend) {
        this.backend = cipherBackend;
    }
}
