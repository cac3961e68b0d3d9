/*
 * Keeps one key pair as encoded strings, loaded from shared preferences or else generated through
 * RsaUtils and stored. Both fields start as the "unknow" placeholder. The getters call init again
 * while the private key still holds it, so a failed load or generation is retried on the next
 * request.
 */
package app.crypto;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util2.PreferenceStore;
import app.util2.PreferenceUtils;
import app.util2.RsaUtils;
import app.util2.Logger2;

import java.security.KeyPair;

public class SecurityKeyPairManager {
   private static SecurityKeyPairManager instance = null;
   private String privateKey = "unknow";
   private String publicKey = "unknow";

   private SecurityKeyPairManager() {
      this.init();
   }

   public static synchronized SecurityKeyPairManager getInstance() {
      if (instance == null) {
         instance = new SecurityKeyPairManager();
      }

      return instance;
   }

   // Loads the stored key pair, or generates and stores a new one.
   private void init() {
      SharedPreferences preferences = PreferenceUtils.getInstance().getPreferences();
      if (preferences == null) {
         Logger2.logError("SecurityManager", "sp init error");
      } else {
         // Both keys must be stored; if only one is present, a new pair replaces it.
         if (preferences.contains("SecurityManager.PRIVATE_KEY_v3") && preferences.contains("SecurityManager.PUBLIC_KEY_v3")) {
            this.privateKey = PreferenceUtils.getInstance().getString("SecurityManager.PRIVATE_KEY_v3", this.privateKey);
            this.publicKey = PreferenceUtils.getInstance().getString("SecurityManager.PUBLIC_KEY_v3", this.publicKey);
         } else {
            KeyPair pair = RsaUtils.generateDefaultKeyPair();
            if (pair != null) {
               this.privateKey = RsaUtils.encodeKey(pair.getPrivate());
               this.publicKey = RsaUtils.encodeKey(pair.getPublic());
               // A pair is persisted only when both encodings are non-empty. Otherwise the values
               // are kept in memory for this instance only.
               if (!TextUtils.isEmpty(this.privateKey) && !TextUtils.isEmpty(this.publicKey)) {
                  SharedPreferences.Editor editor = preferences.edit();
                  editor.putString("SecurityManager.PRIVATE_KEY_v3", this.privateKey);
                  editor.putString("SecurityManager.PUBLIC_KEY_v3", this.publicKey);
                  PreferenceStore.applyEditor(editor);
               }
            }
         }

      }
   }

   public String getPrivateKey() {
      if (this.privateKey.equals("unknow")) {
         this.init();
      }

      return this.privateKey;
   }

   public String getPublicKey() {
      // The check uses privateKey, which init always sets together with publicKey.
      if (this.privateKey.equals("unknow")) {
         this.init();
      }

      return this.publicKey;
   }
}
