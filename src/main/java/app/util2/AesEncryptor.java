/*
 * Encrypts strings with two keys loaded from CryptoKeyStore and returns Base64 text. One instance
 * is built on first request: it initializes the key store with the context from ContextDelegate
 * and caches both keys. Each key getter falls back to the store when its cached copy is null or
 * empty.
 */
package app.util2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class AesEncryptor {

    private final byte[] primaryKey;

    private final byte[] secondaryKey;

    private static volatile AesEncryptor instance;

    private AesEncryptor(Context context) {
        CryptoKeyStore.getInstance().init(ContextDelegate.getContext(context));
        CryptoKeyStore instance = CryptoKeyStore.getInstance();
        this.primaryKey = instance.getPrimaryKey();
        this.secondaryKey = instance.getSecondaryKey();
    }

    /**
     * Uses double-checked locking on the volatile field; only the first caller's context is used,
     * and later contexts are ignored.
     */
    public static AesEncryptor getInstance(Context context) {
        if (instance == null) {
            synchronized (AesEncryptor.class) {
                if (instance == null) {
                    instance = new AesEncryptor(context);
                }
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public String encrypt(String snString) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Both keys go to AesUtils.encrypt with the UTF-8 bytes of the input. A null input throws
        // NullPointerException, and crypto failures propagate to the caller.
        SecretKey publicSecretKey = AesUtils.toSpec(this.getPrimaryKey());
        SecretKey privateSecretKey = AesUtils.toSpec(this.getSecondaryKey());
        byte[] aesBytes = AesUtils.encrypt(publicSecretKey, privateSecretKey, snString.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the result on one line with no trailing newline.
        return Base64.encodeToString(aesBytes, Base64.NO_WRAP);
    }

    protected byte[] getPrimaryKey() {
        if (primaryKey != null && primaryKey.length > 0) {
            return primaryKey;
        }
        return CryptoKeyStore.getInstance().getPrimaryKey();
    }


    protected byte[] getSecondaryKey() {
        if (secondaryKey != null && secondaryKey.length > 0) {
            // Logs only the key length, not its bytes.
            Logger2.logWithValues("AESParseManager", "mCrpytKeyByte.length=", secondaryKey.length);
            return secondaryKey;
        }
        return CryptoKeyStore.getInstance().getSecondaryKey();
    }

}
