/*
 * Tries to load a native library at most once every 24 hours and ends the process from the main
 * thread when loading fails. The time of the last attempt is kept in PushInfoStore under
 * noFindSoFileTime. It is written before the attempt, so a failed load that exits the process is
 * not retried until a day later.
 */
package app.engine;

import android.os.Handler;
import android.os.Looper;

import app.config.PushInfoStore;

import app.util2.Logger2;

public class PushSoCheckHelper {
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  
  public static void checkSoAndRestart() {
    try {
      long sMmNoFindSoFileTime = PushInfoStore.getInstance().getLong("noFindSoFileTime", -1L);
      long currentTime = System.currentTimeMillis();
      Logger2.info("PushPackageSoCheckHelper", "currentTimeMillis:" + currentTime + "  noFindSoFileTime: " + sMmNoFindSoFileTime);
      // Checked at most once per day; exits the process if the library cannot be loaded
      if (currentTime - sMmNoFindSoFileTime >= 86400000L) {
        PushInfoStore.getInstance().putLong("noFindSoFileTime", currentTime);
        boolean restart = !loadSecKeyLibrary();
        if (restart) {
          // The exit is posted to the main looper rather than called here, so the process ends on
          // the main thread after the messages already queued there.
          mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  System.exit(0);
                }
              });
          return;
        }
      }
      return;
    } catch (Exception e) {
      Logger2.errorWithCause("PushPackageSoCheckHelper", "pushRestart failed:", e);
      return;
    } 
  }
  
  private static boolean loadSecKeyLibrary() {
    Logger2.info("PushPackageSoCheckHelper", "loadLibrary name:vivoseckey");
    try {
      System.loadLibrary("vivoseckey");
      return true;
    } catch (Throwable e) {
      Logger2.errorWithCause("PushPackageSoCheckHelper", "loadLibrary failed:", e);
      return false;
    } 
  }
}
