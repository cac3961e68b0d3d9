/*
 * Wraps one partial wake lock with a fixed tag in a lazily created singleton. Each read or
 * replacement of the wakeLock field happens under the shared lock object. Before acquiring on API
 * 26 and 27, and when releasing on API 26 and later, it reads the lock's private counters by
 * reflection. It skips a release the counters show would under-lock, and replaces the lock object
 * when a count is negative or the platform reports under-locking.
 */
package wakelock;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import app.config.PushContext;

import app.util2.Logger2;
import app.util2.StringUtils;

/**
 * WakeLock获取/释放代理类。
 * <p>
 * 释放WakeLock时读取mExternalCount，只有当大于0的情况时才调用release<br/>
 * 同时try/catch所有异常，计数异常时重新创建WakeLock。
 */
public class WakeLockProxy {
    private static final String lockTag = StringUtils.concat("com.vivo.pushservice", ":PushEngineLock");
    private static final Object lock = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile WakeLockProxy instance;
    private final PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private WakeLockProxy(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
    }

    /**
     * Reads the private mExternalCount field. It returns 0 when the lock is null, the field is
     * absent or reflection fails, and 0 causes releaseWakeLock to skip the release.
     */
    private int getExternalCount(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null) {
            try {
                Object declaredFieldValue = ReflectUtils.getDeclaredFieldValue(wakeLock, "mExternalCount");
                if (declaredFieldValue != null) {
                    return (int) declaredFieldValue;
                }
            } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                Logger2.logThrowable("PowerManagerProxy", e);
            }
        }
        return 0;
    }

    /**
     * The first call needs PushContext to supply a context; later calls skip the synchronized
     * block.
     */
    public static WakeLockProxy getInstance() {
        if (instance == null) {
            synchronized (WakeLockProxy.class) {
                if (instance == null) {
                    instance = new WakeLockProxy(PushContext.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the external count, it returns -1 when the lock is null or reflection fails, and -1
     * makes acquireWakeLock renew the lock.
     */
    private int getInternalCount(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null) {
            try {
                Object declaredFieldValue = ReflectUtils.getDeclaredFieldValue(wakeLock, "mInternalCount");
                if (declaredFieldValue != null) {
                    return (int) declaredFieldValue;
                }
            } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                Logger2.logThrowable("PowerManagerProxy", e);
            }
        }
        return -1;
    }

    /**
     * Swaps in a new wake lock with the same tag under the shared lock; the previous object is
     * dropped without a release call here.
     */
    private void renewWakeLock() {
        Logger2.info("PowerManagerProxy", "reNewWakeLock");
        synchronized (lock) {
            if (wakeLock != null) {
                wakeLock = null;
            }
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
        }
    }

    /**
     * 真正调用申请Wakelock
     */
    public void acquireWakeLock(long lockTime, String action) {
        // A timeout of zero or less returns without acquiring anything.
        if (lockTime <= 0) {
            Logger2.warn("PowerManagerProxy", "acquireWakeLock failed.LockTime <= 0!!!");
            return;
        }

        Logger2.info("PowerManagerProxy", StringUtils.concat("acquireWakeLock action:", action, ", lockTime:", lockTime));
        int internalCount;
        int i = Build.VERSION.SDK_INT;
        // Only API 26 and 27 check the internal count; for example, SDK 27 satisfies 25 < 27 < 28,
        // while SDK 28 skips the check.
        if (25 < i && i < 28) {
            synchronized (lock) {
                internalCount = getInternalCount(wakeLock);
            }
            // A negative count, whether real or the -1 from a failed read, renews the lock before
            // acquiring.
            if (internalCount < 0) {
                Logger2.warn("PowerManagerProxy", StringUtils.concat("something wrong!!! internalCount:", internalCount));
                renewWakeLock();
            }
        }
        try {
            synchronized (lock) {
                if (wakeLock != null) {
                    // The timed acquire lets the platform release the lock by itself after
                    // lockTime milliseconds.
                    wakeLock.acquire(lockTime);
                } else {
                    Logger2.warn("PowerManagerProxy", "wakelock object is null!!!");
                }
            }
        } catch (Throwable e) {
            Logger2.error("PowerManagerProxy", StringUtils.concat("acquire failed!!!", e.getMessage()));
        }
    }

    /**
     * 真正调用释放Wakelock
     */
    public void releaseWakeLock(String action) {
        Logger2.info("PowerManagerProxy", StringUtils.concat("releaseWakeLock call:", action));
        // Below API 26 no explicit release is made, so the lock is held until the timeout given at
        // acquire ends.
        if (Build.VERSION.SDK_INT < 26) {
            Logger2.info("PowerManagerProxy", "SystemVersion < Android8.0. So no need to release wakelock");
            return;
        }
        int externalCount = 0;
        try {
            synchronized (lock) {
                if (wakeLock != null) {
                    externalCount = getExternalCount(wakeLock);
                    // Releases only when at least one acquire is still outstanding, so an extra
                    // release call becomes a logged no-op.
                    if (externalCount > 0) {
                        wakeLock.release();
                    } else {
                        Logger2.warn("PowerManagerProxy", StringUtils.concat("release failed!!! externalCount:", externalCount));
                    }
                } else {
                    Logger2.warn("PowerManagerProxy", "wakelock object is null!!!");
                }
            }
            // getExternalCount reports failures as 0, so this path runs only when the field itself
            // is negative.
            if (externalCount < 0) {
                renewWakeLock();
            }
        } catch (Throwable e) {
            String message = e.getMessage();
            // The platform's under-locked error is recognised by its message text, and the lock is
            // replaced; any other failure is only logged.
            if (message != null && message.contains("WakeLock under-locked")) {
                Logger2.warn("PowerManagerProxy", "WakeLock under-locked!");
                renewWakeLock();
            } else {
                Logger2.error("PowerManagerProxy", StringUtils.concat("release failed!!!", message));
            }
        }
    }
}
