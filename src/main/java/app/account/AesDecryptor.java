/*
 * Decrypts AES ciphertext that arrives as hex text. decrypt turns the hex into bytes with
 * hexToBytes, runs doAesDecrypt with the key string's bytes, and builds a String from the
 * plaintext using the platform default charset.
 */
package app.account;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static String decrypt(String key, String content) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return new String(doAesDecrypt(key.getBytes(), hexToBytes(content)));
    }

    private static byte[] doAesDecrypt(byte[] sKey, byte[] content) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // Mode 2 is Cipher.DECRYPT_MODE. The key bytes must form a valid AES key length (16, 24 or
        // 32 bytes) or init throws InvalidKeyException.
        cipher.init(2, skeySpec);
        return cipher.doFinal(content);
    }

    public static byte[] hexToBytes(String hexString) {
        byte[] result = new byte[(hexString.length() / 2)];
        for (int i = 0; i < result.length; i++) {
            // Each pair of hex digits becomes one byte, e.g. "ff" parses to 255 and byteValue
            // wraps it to -1. An odd trailing digit is dropped because the length is halved, and a
            // non-hex pair throws NumberFormatException.
            result[i] = Integer.valueOf(hexString.substring(i * 2, (i * 2) + 2), 16).byteValue();
        }
        return result;
    }
}
