/*
 * Reads and writes Android Settings.Secure values through one lazily built instance that holds the
 * ContentResolver of PushCoreController's context. Every get and put catches and logs exceptions,
 * so reads fall back to the caller's default and failed writes stay silent. Client ID and UUID are
 * stored under fixed keys on top of these methods.
 */
package app.crypto;

import android.content.ContentResolver;
import android.provider.Settings.Secure;

import app.util2.Logger2;

import com.vivo.push.restructure.PushCoreController;

public class SecureSettings {
   private ContentResolver resolver;

   private SecureSettings() {
      // The resolver is taken once, when the holder class is first loaded. If the context is null
      // at that point, the resolver stays null for the instance's lifetime.
      if (PushCoreController.getInstance().getContext() != null) {
         this.resolver = PushCoreController.getInstance().getContext().getContentResolver();
      } else {
         Logger2.logError("SecureSettings", "context is null, should not happened");
      }

   }

   public static SecureSettings getInstance() {
      return SecureSettings.Holder.instance;
   }

   public String getClientId() {
      return this.getString("com.vivo.pushservice.secure.settings.client_id", "");
   }

   public int getInt(String key, int defaultValue) {
      int value;
      try {
         value = Secure.getInt(this.resolver, key, defaultValue);
      } catch (Exception e) {
         Logger2.logErrorWithCause("SecureSettings", "getInt error by " + key, e);
         value = defaultValue;
      }

      return value;
   }

   public String getString(String key, String defaultValue) {
      String value;
      try {
         value = Secure.getString(this.resolver, key);
      } catch (Exception e) {
         Logger2.logErrorWithCause("SecureSettings", "getString error by " + key, e);
         value = defaultValue;
      }

      // An absent key reads as null and so also yields the default, which makes getClientId and
      // getUuid return "" when unset.
      if (value == null) {
         value = defaultValue;
      }

      return value;
   }

   public String getUuid() {
      return this.getString("com.vivo.pushservice.secure.settings.uuid", "");
   }

   public void putInt(String key, int value) {
      try {
         // Any exception, such as a denied permission, is only logged, so callers get no signal
         // that the write failed.
         Secure.putInt(this.resolver, key, value);
      } catch (Exception e) {
         Logger2.logErrorWithCause("SecureSettings", "putInt error by " + key, e);
      }

   }

   public void putString(String key, String value) {
      try {
         Secure.putString(this.resolver, key, value);
      } catch (Exception e) {
         Logger2.logErrorWithCause("SecureSettings", "putString error by " + key, e);
      }

   }

   public void setClientId(String clientId) {
      this.putString("com.vivo.pushservice.secure.settings.client_id", clientId);
   }

   public void setUuid(String uuid) {
      this.putString("com.vivo.pushservice.secure.settings.uuid", uuid);
   }

   private static class Holder {
      private static final SecureSettings instance = new SecureSettings();
   }
}
