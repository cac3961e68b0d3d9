/*
 * Tracks whether the device's credential-encrypted storage can be used after boot, and moves the
 * app's preferences and databases from one context to another. A lazily created singleton caches
 * three flags: firstUnlocked, bootComplete and fbeProject. Once bootComplete becomes true it is
 * never set back to false, so later checks return at once. isAvailable uses a server config switch
 * to choose between a UserManager check and a system-property check. Each check falls back to an
 * elapsed-time threshold on non-file-encrypted or older devices, or when it throws. Lock and
 * unlock events set push service states 1 and 2, and migrateStorage sets 3 and then 4 around the
 * move.
 */
package app.subscribe3;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.os.UserManager;

import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.io.File;
import java.lang.reflect.Method;

import app.push.DependencyManager;

import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.NetUtils;
import app.util2.ThreadPools;

/**
 * FBE加密空间适配
 */
public class FbeAdapter {
    /**
     * Elapsed realtime captured at class initialisation and refreshed when onFirstUnlocked runs.
     */
    public static long initTime = SystemClock.elapsedRealtime();

    /**
     * 手机是否第一次加密区解锁状态
     */
    private boolean firstUnlocked = false;

    /**
     * Cached result shared by isBootComplete and isUserUnlocked2, so whichever check succeeds
     * first also satisfies the other.
     */
    private boolean bootComplete = false;

    /**
     * Null means the crypto property has not been read yet; after the first read it holds the
     * cached answer.
     */
    private Boolean fbeProject = null;

    /**
     * Reflection handles for SystemProperties.get, resolved on first use and reused so the lookup
     * cost is paid once.
     */
    private Class<?> systemPropertiesClass = null;
    private Method getMethod = null;

    /**
     * True if an unlock event was seen, or if time since boot has reached the server threshold;
     * for example, a threshold of 120000 with 150000 ms elapsed gives true, and the result is
     * cached.
     */
    private boolean checkFirstUnlocked() {
        if (firstUnlocked) {
            return true;
        }
        long defaultTimeForUnlocked = DependencyManager.getInstance().getServerConfig().getDefaultTimeForUnlocked();

        // The threshold is compared with elapsed realtime since boot, not with initTime; once
        // true, it stays true until onFirstLocked clears it.
        firstUnlocked = SystemClock.elapsedRealtime() >= defaultTimeForUnlocked;

        Logger2.debugParts("FbeAdapter", "mFirstUnlocked ? ", firstUnlocked, ", Exceed ", defaultTimeForUnlocked, " ms" + " ? " + firstUnlocked);

        return firstUnlocked;
    }


    /**
     * Private so that every caller shares the holder's single instance.
     */
    private FbeAdapter() {

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    public static class InstanceHolder {
        private static final FbeAdapter INSTANCE = new FbeAdapter();
    }

    public static FbeAdapter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Acts only when the controller has a context and a network is connected; otherwise it just
     * logs and nothing is retried here.
     */
    private void handleUnreadMsg() {
        final PushCoreController controller = PushCoreController.getInstance();
        Context context = controller.getContext();
        if (context != null && NetUtils.isNetworkConnected(context)) {
            Logger2.debug("FbeAdapter", "Fbe project, handleUnreadMsg");
            MqttPushConnection.getInstance(context).scheduleCacheCleanup();
        } else {
            Logger2.debug("FbeAdapter", "can not handle unread msg , context is null ? " + (context == null));
        }
    }

    /**
     * 迁移db
     *
     * @param context    迁移源context
     * @param newContext 迁移目标context
     * @param dbPath     db路径
     * @return boolean  true表示成功
     */
    private boolean migrateDbData(Context context, Context newContext, String dbPath) {
        // When the context delegate is disabled, returns false without touching any file.
        if (ContextDelegate.getInstance().isEnable()) {
            boolean migrateResult = migrateData(context, newContext, dbPath, false);
            Logger2.debugParts("FbeAdapter", "migrate db result is ", migrateResult);
            Logger2.record(context, "migrate db result is " + migrateResult);
            return migrateResult;
        } else {
            Logger2.debug("FbeAdapter", "migrateDbData: error, context delegate is unable");
            Logger2.record(context, "migrateDbData: error, context delegate is unable");
            return false;
        }
    }

    /**
     * 迁移SP
     *
     * @param context    迁移源context
     * @param newContext 迁移目标context
     * @param spPath     SP路径
     * @return boolean  true表示成功
     */
    private boolean migrateSpData(Context context, Context newContext, String spPath) {
        if (ContextDelegate.getInstance().isEnable()) {
            boolean migrateResult = migrateData(context, newContext, spPath, true);
            Logger2.debugParts("FbeAdapter", "migrate sp result is ", migrateResult);
            Logger2.record(context, "migrate sp result is " + migrateResult);
            return migrateResult;
        } else {
            Logger2.debug("FbeAdapter", "migrateSpData: error, context delegate is unable");
            Logger2.record(context, "migrateSpData: error, context delegate is unable");
            return false;
        }
    }

    /**
     * 迁移
     *
     * @param context    迁移源context
     * @param newContext 迁移目标context
     * @param path       路径
     * @param isSp       是不是sp数据
     * @return boolean  true表示成功
     */
    private boolean migrateData(Context context, Context newContext, String path, boolean isSp) {
        // Returns false for null contexts, for API below 24 (where moveSharedPreferencesFrom and
        // moveDatabaseFrom do not exist) and for any exception. It returns true when there is
        // nothing to move.
        try {
            if (context == null || newContext == null) {
                Logger2.debug("FbeAdapter", "migrateStart: error");
                Logger2.record(context, "migrateStart: error");
                return false;
            }
            if (Build.VERSION.SDK_INT < 24) {
                Logger2.debug("FbeAdapter", "migrateStart: build SDK version < 24");
                Logger2.record(context, "migrateStart: build SDK version < 24");
                return false;
            }

            // listFiles gives null when the path is missing, is not a directory or cannot be read,
            // and that case is counted as success.
            File[] files = new File(path).listFiles();
            if (files == null || files.length == 0) {
                Logger2.debugParts("FbeAdapter", "sdk migrateStart: empty, path = ", path
                        , "files length = ", files == null ? null : files.length);
                Logger2.record(context, "migrateStart: empty, path = " + path
                        + "files length = " + (files == null ? null : files.length));

                return true;
            }

            boolean spMigrateResult = true;
            boolean dbMigrateResult = true;

            // Stops at the first failed move; files already moved stay in the target context.
            for (File file : files) {
                if (isSp) {
                    // The preference name is the file name with its .xml suffix split off, for
                    // example "push.xml" becomes "push".
                    spMigrateResult = newContext.moveSharedPreferencesFrom(context, file.getName().split(".xml")[0]);
                    if (!spMigrateResult) {
                        break;
                    }
                } else {
                    dbMigrateResult = newContext.moveDatabaseFrom(context, file.getName());
                    if (!dbMigrateResult) {
                        break;
                    }
                }
            }
            // Only the flag for the chosen kind can change, so this is that kind's result.
            return spMigrateResult && dbMigrateResult;
        } catch (Exception e) {
            Logger2.errorWithCause("FbeAdapter", "migrateStart: ", e);
        }
        return false;
    }

    /**
     * True for any package other than the find-phone one, including null.
     */
    private boolean isNotFindPhone(String pkg) {
        return !"com.vivo.findphone".equals(pkg);
    }

    /**
     * 根据系统api获取当前【bootComplete进入开机完成】状态
     */
    public boolean isAvailable() {

        // The server switch selects the UserManager-based unlock check instead of the
        // system-property check.
        if (DependencyManager.getInstance().getServerConfig().checkBootCompleteByUserManager()) {
            return isUserUnlocked2();
        }
        return isBootComplete();
    }

    /**
     * 根据系统api获取当前【bootComplete进入开机完成】状态
     */
    public boolean isBootComplete() {
        // On API 27 and later with file-based encryption, reads the user 0 CE-available property,
        // and only the exact string "true" counts. Otherwise it uses the time fallback. Any
        // reflection failure also falls back, but the exception path does not store the result in
        // bootComplete.
        try {
            if (bootComplete) {
                return true;
            }
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
            }
            if (getMethod == null) {
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            }
            if (Build.VERSION.SDK_INT >= 27 && isFbeProject()) {
                // SystemProperties.get is static, so the receiver argument is ignored; null is
                // passed as the default value.
                String result = (String) getMethod.invoke(systemPropertiesClass, "sys.user.0.ce_available", null);
                Logger2.debugParts("FbeAdapter", "check bootComplete = ", result);
                bootComplete = "true".equals(result);
            } else {
                bootComplete = checkFirstUnlocked();
            }
            Logger2.debug("FbeAdapter", "mIsBootComplete ? " + bootComplete);
            return bootComplete;
        } catch (Exception e) {
            Logger2.debug("FbeAdapter", "is bootComplete err , " + e.getMessage()
                    + "\n first unlocked ? " + firstUnlocked);
            return checkFirstUnlocked();
        }
    }

    /**
     * 根据系统api获取当前【userUnlocked进入加密区解锁完成】状态
     */
    public boolean isUserUnlocked2() {
        try {
            if (bootComplete) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= 24 && isFbeProject()) {
                // A null controller context throws here; the catch below then falls back to the
                // time check.
                UserManager userManager = PushCoreController.getInstance().getContext().getSystemService(UserManager.class);
                bootComplete = userManager.isUserUnlocked();
                Logger2.debugParts("FbeAdapter", "check userUnlocked ? ", bootComplete);
            } else {
                bootComplete = checkFirstUnlocked();
            }
            Logger2.debug("FbeAdapter", "is userUnlocked ? " + bootComplete);
            return bootComplete;
        } catch (Exception e) {
            Logger2.debug("FbeAdapter", "check userUnlocked err " + e.getMessage()
                    + "\n first unlocked ? " + firstUnlocked);
            return checkFirstUnlocked();
        }
    }

    /**
     * 版本是否支持FBE加密空间
     */
    public boolean isFbeProject() {
        // Read once; only the value "file" (file-based encryption) gives true, and anything else,
        // including the "unknow" default, gives false.
        if (fbeProject == null) {
            fbeProject = "file"
                    .equals(DeviceInfo.getSystemProperty("ro.crypto.type", "unknow"));
            Logger2.warn("FbeAdapter", "mIsFbeProj = " + fbeProject);
        }
        return fbeProject != null && fbeProject;
    }

    /**
     * 迁移数据
     */
    public boolean migrateStorage(Context context, Context newContext) {
        boolean migrateResult = false;

        // Null contexts return before the service state is touched.
        if (context == null || newContext == null) {
            Logger2.debug("FbeAdapter", "context is null");
            return false;
        }

        // State 3 is set before the move and state 4 after it, whatever the outcome.
        PushCoreController.getInstance().setPushServiceState(3);

        String packageName = context.getPackageName();
        // Both source directories are built from the fixed /data/data root and the source
        // context's package name.
        String spPath = "/data/data" + File.separator + packageName + "/shared_prefs";
        String dbPath = "/data/data" + File.separator + packageName + "/databases";

        boolean spResult = migrateSpData(context, newContext, spPath);
        // SP迁移失败时不再迁移db
        boolean dbResult = spResult && migrateDbData(context, newContext, dbPath);

        if (spResult && dbResult) {
            migrateResult = true;
        }

        PushCoreController.getInstance().setPushServiceState(4);

        return migrateResult;
    }

    /**
     * Dispatch is needed only while storage is not yet available and the package is not the
     * find-phone one.
     */
    public boolean shouldDispatch(String pkg) {
        return !isAvailable() && isNotFindPhone(pkg);
    }


    /**
     * Clears only firstUnlocked so that the time fallback is evaluated again; a cached true
     * bootComplete is left as it is.
     */
    public void onFirstLocked() {
        Logger2.debug("FbeAdapter", "Fbe project, first locking");
        firstUnlocked = false;
        PushCoreController.getInstance().setPushServiceState(1);
    }

    /**
     * Marks the device as unlocked, so later fallback checks pass at once. If the push service is
     * ready, it handles unread messages on the common pool.
     */
    public void onFirstUnlocked() {
        Logger2.debug("FbeAdapter", "Fbe project, first unlocked");
        firstUnlocked = true;
        initTime = SystemClock.elapsedRealtime();
        PushCoreController.getInstance().setPushServiceState(2);
        if (!PushCoreController.getInstance().serviceReadyToInit()) {
            Logger2.debug("FbeAdapter", "event handle unread, service not ready");
            return;
        }
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                handleUnreadMsg();
                // Runs after cleanup is scheduled, on the same pool thread.
                DependencyManager.getInstance().getPayloadCache().reset();
            }
        });
    }
}
