package app.security;

import android.content.Context;
import android.util.Base64;

import app.crypto.SecurityKeyPairManager;
import app.util2.Logger2;
import app.util2.RsaUtils;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Signs, verifies, encrypts and decrypts with the service's own RSA key pair, the one that
 * SecurityKeyPairManager keeps in the preferences.
 */
public class CryptoHelper {
    private static final String TAG = "CryptoHelper";
    private static final CryptoHelper INSTANCE = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return INSTANCE;
    }

    /** The key pair is one for the whole service, so every context gets the same helper. */
    public CryptoHelper forContext(Context context) {
        return this;
    }

    /** Base64 (NO_WRAP) signature of the text, or null when signing fails. */
    public String sign(String text) {
        try {
            return RsaUtils.signToBase64(text, RsaUtils.parsePrivateKey(SecurityKeyPairManager.getInstance().getPrivateKey()));
        } catch (Exception e) {
            Logger2.error(TAG, "sign error", e);
            return null;
        }
    }

    public PublicKey getPublicKey() throws Exception {
        return RsaUtils.parsePublicKey(Base64.decode(SecurityKeyPairManager.getInstance().getPublicKey(), Base64.NO_WRAP));
    }

    public boolean verify(byte[] data, PublicKey publicKey, byte[] signData) throws Exception {
        return RsaUtils.verify(data, publicKey, signData);
    }

    public byte[] encrypt(byte[] data) throws Exception {
        return RsaUtils.encryptWithPublicKey(data, getPublicKey());
    }

    public byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, RsaUtils.parsePrivateKey(SecurityKeyPairManager.getInstance().getPrivateKey()));
        return cipher.doFinal(data);
    }
}
