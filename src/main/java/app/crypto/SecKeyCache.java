/*
 * Memoises SecKeyCoder encryption per input string in a static map, and reads a server switch that
 * is on unless it is set to "0".
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class SecKeyCache {
   private static Map<String, String> cache = new HashMap<>();

   public static String getEncrypted(Context context, String input) {
      if (TextUtils.isEmpty(input)) {
         return input;
      } else {
         String encrypted = cache.get(input);
         // A failed encryption stores "", which counts as a miss, so the next call tries again.
         if (TextUtils.isEmpty(encrypted)) {
            encrypted = SecKeyCoder.encrypt(context, input);
            cache.put(input, encrypted);
         }

         return encrypted;
      }
   }

   public static boolean isEnabled(Context context) {
      return !"0".equals(ServerConfigManagerImpl.getInstance(context).getValueByKey("CSSDS"));
   }
}
