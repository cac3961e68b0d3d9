package app.util2;

import android.content.Context;

import app.bytes.KeyBytes;

/**
 * Holds the two AES keys the service signs its client intents with: the key and the IV key of
 * {@link KeyBytes}.
 */
public class CryptoKeyStore {
    private static final CryptoKeyStore INSTANCE = new CryptoKeyStore();
    private byte[] primaryKey;
    private byte[] secondaryKey;

    public static CryptoKeyStore getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (primaryKey == null) {
            primaryKey = KeyBytes.first();
            secondaryKey = KeyBytes.second();
        }
    }

    public synchronized byte[] getPrimaryKey() {
        return primaryKey;
    }

    public synchronized byte[] getSecondaryKey() {
        return secondaryKey;
    }
}
