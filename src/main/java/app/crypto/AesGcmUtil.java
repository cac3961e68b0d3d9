/*
 * Encrypts and decrypts strings as Base64 text, mainly with an AES-GCM key kept in the Android
 * keystore under a fixed alias. A second pair of methods instead hands key and IV strings obtained
 * from Vsm.a to CompatCipher. The one shared instance creates or loads the keystore key when it is
 * constructed, and getKey reloads or re-creates it on each use. encrypt writes a fresh 12-byte IV
 * in front of the GCM output and decrypt splits that layout again, so only output of encrypt under
 * the same keystore key decrypts.
 */
package app.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;

import app.util2.CompatCipher;
import app.util2.Logger2;

import com.vivo.push.sdk.util.Vsm;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class AesGcmUtil {
   /**
    * These arrays are only read here, as the inputs to Vsm.a in both compatibility methods.
    */
   public static final byte[] KEY_PART_ONE = new byte[24];
   public static final byte[] KEY_PART_TWO = new byte[24];
   private static AesGcmUtil instance;
   private KeyStore keyStore;

   private AesGcmUtil() {
      try {
         // Exceptions are only printed, so getInstance still returns an instance; getKey relies on
         // keyStore having been assigned in createKey.
         this.createKey();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @TargetApi(23)
   private void createKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
      this.keyStore = KeyStore.getInstance("AndroidKeyStore");
      this.keyStore.load(null);
      if (!this.keyStore.containsAlias("AESGCMKEY")) {
         KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
         // Purposes 3 means encrypt plus decrypt. Randomized encryption is turned off so that
         // encrypt may pass its own IV to cipher.init.
         KeyGenParameterSpec spec = (new KeyGenParameterSpec.Builder("AESGCMKEY", 3)).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(false).build();
         generator.init(spec);
         SecretKey secretKey = generator.generateKey();
         Logger2.logWithValue("AesGcmAlg", "Secret Key is: ", secretKey.getAlgorithm());
      }

   }

   public static final synchronized AesGcmUtil getInstance() {
      if (instance == null) {
         instance = new AesGcmUtil();
      }

      return instance;
   }

   private Key getKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
      // If the alias has disappeared since construction, a new key is generated and read back, so
      // data encrypted under the old key can no longer be decrypted.
      Key key = this.keyStore.getKey("AESGCMKEY", null);
      if (key == null) {
         this.createKey();
         key = this.keyStore.getKey("AESGCMKEY", null);
      }

      return key;
   }

   // Input is Base64 of a 12-byte IV followed by the ciphertext.
   @TargetApi(19)
   public String decrypt(String encrypted) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      if (TextUtils.isEmpty(encrypted)) {
         Logger2.logError("AesGcmAlg", "decypt encrypted is null");
         return null;
      } else {
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         byte[] data = Base64.decode(encrypted, 2);
         byte[] iv = new byte[12];
         // Data shorter than the 12 IV bytes makes this length negative, and the array allocation
         // throws.
         int length = data.length - 12;
         byte[] cipherText = new byte[length];
         System.arraycopy(data, 0, iv, 0, 12);
         System.arraycopy(data, 12, cipherText, 0, length);
         // The 128-bit tag is the last 16 bytes of cipherText. A wrong key or altered data makes
         // doFinal throw AEADBadTagException, a BadPaddingException subclass.
         cipher.init(2, this.getKey(), new GCMParameterSpec(128, iv));
         byte[] plain = cipher.doFinal(cipherText);
         return new String(plain, "UTF-8");
      }
   }

   public String decryptByCompatibility(Context context, String encrypted) {
      String key = Vsm.a(context, KEY_PART_ONE);
      String iv = Vsm.a(context, KEY_PART_TWO);
      // Both strings must be non-null. Any exception during decoding or decryption is logged and
      // gives null, the same result as a missing key.
      if (key != null && iv != null) {
         try {
            byte[] data = Base64.decode(encrypted, 2);
            String result = new String(CompatCipher.decrypt(key, iv, data), "utf-8");
            return result;
         } catch (Exception e) {
            e.printStackTrace();
            Logger2.logErrorWithCause("AesGcmAlg", "decyptByCompatibility error", e);
            return null;
         }
      } else {
         return null;
      }
   }

   @TargetApi(19)
   public String encrypt(String input) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      if (TextUtils.isEmpty(input)) {
         Logger2.logError("AesGcmAlg", "encrypt inputStr is null");
         return null;
      } else {
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         byte[] iv = new byte[12];
         SecureRandom random = new SecureRandom();
         // A fresh random IV on each call means the same input encrypts to different output every
         // time.
         random.nextBytes(iv);
         cipher.init(1, this.getKey(), new GCMParameterSpec(128, iv));
         byte[] plain = input.getBytes("UTF-8");
         byte[] cipherText = cipher.doFinal(plain);
         int length = cipherText.length;
         // Example: 5 bytes of UTF-8 give 21 bytes of cipherText (5 plus the 16-byte tag), so
         // result is 33 bytes and the NO_WRAP Base64 string is 44 characters.
         byte[] result = new byte[12 + length];
         System.arraycopy(iv, 0, result, 0, 12);
         System.arraycopy(cipherText, 0, result, 12, length);
         return Base64.encodeToString(result, 2);
      }
   }

   public String encryptByCompatibility(Context context, String input) {
      String key = Vsm.a(context, KEY_PART_ONE);
      String iv = Vsm.a(context, KEY_PART_TWO);
      // Same null rules as decryptByCompatibility, with the Base64 step after encryption instead
      // of before it.
      if (key != null && iv != null) {
         try {
            byte[] plain = input.getBytes("utf-8");
            byte[] encrypted = CompatCipher.encrypt(key, iv, plain);
            String result = Base64.encodeToString(encrypted, 2);
            return result;
         } catch (Exception e) {
            e.printStackTrace();
            Logger2.logErrorWithCause("AesGcmAlg", "encryptByCompatibility error", e);
            return null;
         }
      } else {
         return null;
      }
   }

   public boolean isSupported() {
      return true;
   }
}
