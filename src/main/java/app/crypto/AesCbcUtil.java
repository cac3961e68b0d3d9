/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, where one secret
 * array carries both the IV and the key. generateSecret builds that secret as 16 random IV bytes
 * followed by a 256-bit generated key. getIv and getKeyBytes split it the same way, so encrypt and
 * decrypt take the secret exactly as generateSecret returns it.
 */
package app.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcUtil {
   // The secret is a 16-byte IV followed by a 32-byte AES key.
   public static byte[] decrypt(byte[] data, byte[] secret) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      // Only a 48-byte secret is accepted, which is 16 IV bytes plus a 32-byte AES-256 key. Any
      // other length gives null rather than an exception, while encrypt has no such check.
      if (secret.length != 48) {
         return null;
      } else {
         byte[] keyBytes = getKeyBytes(secret);
         byte[] iv = getIv(secret);
         Key key = toKey(keyBytes);
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE. doFinal throws BadPaddingException if the padding does
         // not check out, for example under the wrong key.
         cipher.init(2, key, new IvParameterSpec(iv));
         return cipher.doFinal(data);
      }
   }

   public static byte[] encrypt(byte[] data, byte[] secret) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      // Without a length check, a secret of 16 bytes or fewer yields null key bytes for toKey. A
      // key part that is not 16, 24 or 32 bytes long is rejected by cipher.init.
      byte[] keyBytes = getKeyBytes(secret);
      byte[] iv = getIv(secret);
      Key key = toKey(keyBytes);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(1, key, new IvParameterSpec(iv));
      return cipher.doFinal(data);
   }

   public static byte[] getIv(byte[] secret) {
      if (secret != null && secret.length > 16) {
         byte[] iv = new byte[16];
         System.arraycopy(secret, 0, iv, 0, 16);
         return iv;
      } else {
         return null;
      }
   }

   public static byte[] getKeyBytes(byte[] secret) {
      if (secret != null && secret.length > 16) {
         // Everything after the IV is key, so a 48-byte secret gives 32 key bytes and a 32-byte
         // secret gives 16.
         int length = secret.length - 16;
         byte[] keyBytes = new byte[length];
         System.arraycopy(secret, 16, keyBytes, 0, length);
         return keyBytes;
      } else {
         return null;
      }
   }

   private static byte[] randomIv() {
      SecureRandom random = new SecureRandom();
      byte[] iv = new byte[16];
      random.nextBytes(iv);
      return iv;
   }

   public static byte[] generateSecret() throws NoSuchAlgorithmException {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(256);
      SecretKey secretKey = generator.generateKey();
      byte[] keyBytes = secretKey.getEncoded();
      byte[] iv = randomIv();
      return concat(keyBytes, iv);
   }

   // Puts the IV in front of the key.
   private static byte[] concat(byte[] keyBytes, byte[] iv) {
      if (keyBytes != null && iv != null) {
         int keyLength = keyBytes.length;
         int ivLength = iv.length;
         byte[] result = new byte[keyLength + ivLength];
         System.arraycopy(iv, 0, result, 0, ivLength);
         System.arraycopy(keyBytes, 0, result, ivLength, keyLength);
         return result;
      } else {
         return null;
      }
   }

   public static Key toKey(byte[] keyBytes) {
      return new SecretKeySpec(keyBytes, "AES");
   }
}
