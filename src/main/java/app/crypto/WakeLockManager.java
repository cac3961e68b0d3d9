/*
 * Wraps one partial wake lock shared through a singleton so work can keep the CPU running for a
 * bounded time. init must be called with a Context first; until then acquireFor and release only
 * log an error. The lock is not reference counted, so one release frees it however many acquires
 * came before.
 */
package app.crypto;

import android.content.Context;
import android.os.PowerManager;

import app.util2.Logger2;

public class WakeLockManager {
    private static volatile WakeLockManager instance;
    private android.os.PowerManager.WakeLock wakeLock;
    private String wakeLockTag = "WakeLockTag";

    private WakeLockManager() {
    }

    public static synchronized WakeLockManager getInstance() {
        if (instance == null) {
            instance = new WakeLockManager();
        }
        return instance;
    }

    public void acquire() {
        // Default hold of 6000 ms; the timed acquire lets the system drop the lock afterwards even
        // if release is never called.
        acquireFor(6000);
    }

    public void acquireFor(long timeout) {
        // Zero or negative timeouts are ignored instead of being passed to the lock.
        if (timeout <= 0) {
            return;
        }
        if (wakeLock == null) {
            Logger2.error("WakeLockManager", "acquireWakeLock error : Wakelock is null");
            return;
        }
        Logger2.e("WakeLockManager", "acquireWakeLock#call acquireWakeLock:", timeout);
        try {
            wakeLock.acquire(timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context context) {
        // Only the first init creates the lock; later calls, even with another Context, keep the
        // existing one.
        if (wakeLock == null) {
            //获取PowerManager.WakeLock对象，最后的参数是LogCat里用的Tag
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);

            //去掉引用计数
            wakeLock.setReferenceCounted(false);
        }
    }

    public void release() {
        if (wakeLock == null) {
            Logger2.error("WakeLockManager", "releaseWakeLock error : Wakelock is null");
            return;
        }
        try {
            // The isHeld check skips release when the lock was never acquired or its timeout has
            // already expired.
            if (wakeLock != null && wakeLock.isHeld()) {
                //释放CPU
                Logger2.d("WakeLockManager", "releaseWakeLock##call releaseWakeLock");
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
