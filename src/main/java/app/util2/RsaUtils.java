/*
 * Wraps the standard RSA provider to generate key pairs, turn keys into and out of Base64 or
 * encoded bytes, encrypt with a public key, and sign or verify with MD5withRSA. A key from
 * generateKeyPair can be turned into a single-line Base64 string by encodeKey, which
 * parsePrivateKey reads back. parsePublicKey instead takes the encoded bytes as they are and never
 * decodes Base64. The wrappers return null on failure, while sign, verify and the parsers throw.
 */
package app.util2;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtils {

    /**
     * 通过公钥将数据加密
     */
    public static byte[] encryptWithPublicKey(byte[] sourceData, PublicKey publicKey) {
        try {
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11. With a
            // 2048-bit key that is 256 - 11 = 245 bytes, and the output is always 256 bytes.
            // Longer input fails in doFinal and makes the method return null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(sourceData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 默认2048长度的密钥对
     */
    public static KeyPair generateDefaultKeyPair() {
        // 2048 bits gives a 256-byte modulus, so signatures and ciphertexts from this pair are 256
        // bytes long.
        return generateKeyPair(2048);
    }

    /**
     * 生成密钥对
     *
     * @param length 密钥长度
     */
    public static KeyPair generateKeyPair(int length) {
        KeyPair keyPair;
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // Only NoSuchAlgorithmException is caught below, so a length the provider rejects
            // escapes from initialize as an unchecked exception instead of returning null.
            keyPairGenerator.initialize(length);
            keyPair = keyPairGenerator.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return keyPair;
    }

    /**
     * 解析x509格式的公钥
     */
    public static PublicKey parsePublicKey(byte[] base64PublicKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(base64PublicKeyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(keySpec);
    }

    /**
     * 解析pkcs8的RSA私钥
     *
     * @param base64PrikeyStr Base64编码字符串
     */
    public static PrivateKey parsePrivateKey(String base64PrikeyStr) throws Exception {
        try {
            // NO_WRAP only affects encoding, so decoding still accepts wrapped input. A null
            // string fails here and is reported by the last catch, but malformed Base64 throws
            // IllegalArgumentException, which passes through uncaught.
            byte[] buffer = Base64.decode(base64PrikeyStr, Base64.NO_WRAP);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            // Each checked failure is rethrown as a plain Exception with a fixed message, and the
            // original exception is not attached as its cause.
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
    }

    /**
     * 私钥对字符串进行签名(输出Base64编码格式字符串)
     */
    public static String signToBase64(String strPrepareSing, PrivateKey prikey) {
        try {
            // A null or empty string returns null without signing.
            if (!TextUtils.isEmpty(strPrepareSing)) {
                byte[] b = strPrepareSing.getBytes(StandardCharsets.UTF_8);
                byte[] cipherData = sign(b, prikey);
                return Base64.encodeToString(cipherData, Base64.NO_WRAP);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Logger2.error("RSAUtils", "set notify id error", e);
        }
        return null;
    }

    public static byte[] sign(byte[] data, PrivateKey prikey)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // The data is hashed with MD5 and signed with PKCS#1 v1.5, so the signature length equals
        // the modulus length in bytes.
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initSign(prikey);
        signature.update(data);
        return signature.sign();
    }

    public static String encodeKey(Key key) {
        // RSA public keys encode as X.509 and private keys as PKCS#8, matching what parsePublicKey
        // and parsePrivateKey expect after Base64 decoding.
        byte[] encoded = key.getEncoded();
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }

    public static boolean verify(byte[] data, PublicKey publicKey, byte[] signData)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // Checks signatures made by sign. It returns false when the signature does not match, and
        // throws SignatureException when the signature bytes are badly formed.
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initVerify(publicKey);
        signature.update(data);
        return signature.verify(signData);
    }
}
