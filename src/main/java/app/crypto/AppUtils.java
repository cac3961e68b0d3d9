/*
 * Hashes an installed package's APK file with SHA-256 into lowercase hex, and picks one package
 * name from a comma-separated list. calculateAppMd5 resolves the package's resource path, opens
 * it, hands the stream to digestStream and closes it afterwards. pickSupportedPackage asks the
 * core settings from DependencyManager about each name in turn.
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;

import app.push.DependencyManager;
import app.util2.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {
   private static String digestStream(InputStream stream) throws IOException, NoSuchAlgorithmException {
      byte[] buffer = new byte[8192];
      MessageDigest digest = MessageDigest.getInstance("SHA-256");

      while(true) {
         int read = stream.read(buffer);
         // read returns -1 at end of stream; with an 8192-byte buffer it does not return 0 before
         // that.
         if (read <= 0) {
            byte[] hash = digest.digest();
            // BigInteger drops leading zero bytes, and the format pads the hex back with zeros to
            // the full 64 characters.
            return String.format("%64s", (new BigInteger(1, hash)).toString(16)).replace(' ', '0');
         }

         digest.update(buffer, 0, read);
      }
   }

   public static String calculateAppMd5(Context context, String packageName) {
      File file;
      try {
         // Flag 2 is CONTEXT_IGNORE_SECURITY. An unknown package throws here and gives null.
         file = new File(context.createPackageContext(packageName, 2).getPackageResourcePath());
      } catch (Exception e) {
         e.printStackTrace();
         Logger2.logErrorWithCause("AppUtils", "calculateAppMd error", e);
         return null;
      }

      // A missing path or a directory also gives null.
      if (!file.isFile()) {
         Logger2.logError("AppUtils", "updateFile " + file);
         return null;
      }

      InputStream stream = null;
      try {
         stream = new FileInputStream(file);
         return digestStream(stream);
      } catch (Exception e) {
         Logger2.logErrorWithCause("AppUtils", "Exception while getting FileInputStream", e);
         return null;
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   // Returns the first listed package that is supported, or the last one.
   public static String pickSupportedPackage(String packages, int version) {
      // Null, empty or single-name input is returned unchanged, with no check.
      if (TextUtils.isEmpty(packages)) {
         return packages;
      } else {
         String[] names = packages.split(",");
         if (names.length <= 1) {
            return packages;
         } else {
            int index = 0;

            String name;
            while(true) {
               // The last name is never checked and is returned when no earlier name passes.
               // Example: for "a,b,c", a and then b are checked, and c comes back if neither
               // passes.
               if (index >= names.length - 1) {
                  name = names[names.length - 1];
                  break;
               }

               name = names[index];
               if (DependencyManager.getInstance().getCoreSettings().isAppInstalledOrInWhitelist(name, version)) {
                  break;
               }

               ++index;
            }

            return name;
         }
      }
   }
}
