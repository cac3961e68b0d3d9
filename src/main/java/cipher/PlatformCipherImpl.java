package cipher;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;
import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import analysis.Logger;

/**
 * CipherKeyApi over the platform key service reached through SecurityKeyProxy. A platform result
 * code other than 0 becomes a SecurityKeyException with that code.
 */
public class PlatformCipherImpl implements CipherKeyApi {
    private static final String TAG = "PlatformCipherImpl";
    private static PlatformCipherImpl instance;
    private final PlatformCipherOps ops;
    private int keyVersion = 0;
    private int mode = 4;

    private PlatformCipherImpl(PlatformCipherOps ops) {
        this.ops = ops;
    }

    /**
     * Returns null when the platform library cannot be loaded for this context.
     */
    public static synchronized PlatformCipherImpl getInstance(Context context) {
        if (instance == null) {
            PlatformCipherOps ops = new SecurityKeyProxy();
            if (!ops.loadPlatformLib(context, null)) {
                Logger.logError(TAG, "loadPlatformLib failed");
                return null;
            }
            instance = new PlatformCipherImpl(ops);
        }
        return instance;
    }

    private byte[] check(VivoSecurityKeyResult result) throws SecurityKeyException {
        if (result == null || result.resultCode != 0) {
            int code = result == null ? -1000 : result.resultCode;
            throw new SecurityKeyException("platform key operation failed", code);
        }
        keyVersion = result.keyVersion;
        return result.operateData;
    }

    private static SecurityKeyException unsupported() {
        return new SecurityKeyException("operation not supported by the platform cipher", -1000);
    }

    @Override
    public boolean isAvailable() {
        return ops.getVersion().length() > 0;
    }

    @Override
    public int queryKeyLength(int type) {
        return -1;
    }

    @Override
    public boolean checkSignature(String value) throws SecurityKeyException {
        return value != null && value.equals(ops.getVendorName());
    }

    @Override
    public int queryStatus(int type) {
        return isAvailable() ? 0 : -1;
    }

    @Override
    public int mapMode(int cipherMode) {
        return cipherMode;
    }

    @Override
    public boolean isReady() {
        return isAvailable();
    }

    @Override
    public boolean isModeSupported(int cipherMode) throws SecurityKeyException {
        return cipherMode == mode;
    }

    @Override
    public byte[] getKeyMaterial(int dataKeyType) throws SecurityKeyException {
        throw unsupported();
    }

    @Override
    public byte[] encryptWithTag(byte[] data, String tag) throws SecurityKeyException {
        throw unsupported();
    }

    @Override
    public byte[] decryptWithTag(byte[] data, String tag) throws SecurityKeyException {
        throw unsupported();
    }

    @Override
    public byte[] encryptBody(byte[] data) throws SecurityKeyException {
        return encryptPayload(data);
    }

    @Override
    public byte[] decryptBody(byte[] data) throws SecurityKeyException {
        return decryptPayload(data);
    }

    @Override
    public byte[] encryptPayload(byte[] data) throws SecurityKeyException {
        return check(ops.wrapKey(0, data));
    }

    @Override
    public byte[] decryptPayload(byte[] data) throws SecurityKeyException {
        return unwrapKey(data);
    }

    @Override
    public boolean verifyMac(byte[] message, byte[] mac) throws SecurityKeyException {
        throw unsupported();
    }

    @Override
    public boolean checkIntegrity() throws SecurityKeyException {
        return isAvailable();
    }

    @Override
    public boolean verifySignature(byte[] signedBytes, byte[] signature) throws SecurityKeyException {
        throw unsupported();
    }

    @Override
    public boolean hasAlias(String alias) throws SecurityKeyException {
        return false;
    }

    @Override
    public byte[] encryptAlias(byte[] data, String alias) throws SecurityKeyException {
        throw unsupported();
    }

    @Override
    public byte[] unwrapKey(byte[] wrapped) throws SecurityKeyException {
        return check(ops.unwrapKey(0, keyVersion, wrapped));
    }

    @Override
    public byte[] signData(byte[] data) throws SecurityKeyException {
        return check(ops.signData(0, data));
    }

    @Override
    public String getDeviceId() throws SecurityKeyException {
        return ops.getVersion();
    }

    @Override
    public boolean setDebugEnabled(boolean debugEnabled) {
        return false;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public byte[] getKeyForMode(int mode) throws SecurityKeyException {
        throw unsupported();
    }

    @Override
    public String getKeyName() {
        return ops.getVendorName();
    }

    @Override
    public String getKeyVersion() {
        return String.valueOf(keyVersion);
    }
}
