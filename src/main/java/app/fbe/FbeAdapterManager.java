/*
 * Moves the push service's stored preferences and databases from credential-protected storage into
 * device-protected storage once, then starts the push engine. startMigration runs its checks on
 * the core task handler in this order: the setup/agreement state, a persisted "isNeedMove" flag,
 * whether the databases directory already has files, and whether storage is ready. A real
 * migration runs the local moves and the SDK migration through migrateData. If either of them
 * fails, deleteLegacyData removes the old databases and preferences instead. Each branch that
 * finishes stores "isNeedMove" as false before initPushEngine(0), so later calls take the fast
 * path.
 */
package app.fbe;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.pushcommon.util.reflect.ContextDelegate;
import com.vivo.pushservice.core.internal.PushEngineProxy;

import java.io.File;

import app.config.DeviceUtils;
import app.config.PushContext;
import app.config.PushInfoStore;

import app.util2.StringUtils;
import app.util2.Logger2;

import app.engine.CoreTaskScheduler;
import app.engine.PushEngineCoreManager;

public class FbeAdapterManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FbeAdapterManager instance;

    public static FbeAdapterManager getInstance() {
        if (instance == null) {
            synchronized (FbeAdapterManager.class) {
                if (instance == null) {
                    instance = new FbeAdapterManager();
                }
            }
        }
        return instance;
    }

    public void startMigration() {
        // The work is posted to the core handler, so the file moves and the engine start happen on
        // that handler's thread and not on the caller's.
        CoreTaskScheduler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // If the setup/agreement check fails, none of the steps run and this call does not
                // start the engine.
                if (DeviceUtils.isSetupOrAgreed()) {
                    if (isMigrationDone()) {
                        PushEngineCoreManager.getInstance().initPushEngine(0);
                        return;
                    }

                    // Files already present in the databases directory are taken as data already
                    // in place, so the flag is cleared without moving anything.
                    if (hasLegacyDatabases()) {
                        PushInfoStore.getInstance().putBoolean("isNeedMove", false);
                        PushEngineCoreManager.getInstance().initPushEngine(0);
                        return;
                    }

                    // When storage is not ready, nothing below runs: the flag stays set and the
                    // engine is not started, so a later call repeats the whole check.
                    if (DeviceUtils.isStorageReady() == true) {
                        boolean isMigrated = migrateData();
                        // After a failed migration the leftover data is deleted rather than kept
                        // half-moved, and the engine still starts.
                        if (!isMigrated) {
                            deleteLegacyData(PushContext.getContext());
                        }
                        PushInfoStore.getInstance().putBoolean("isNeedMove", false);
                        PushEngineCoreManager.getInstance().initPushEngine(0);
                    }
                }
            }
        });
    }

    /**
     * Takes the app data directory as the parent of getFilesDir() (".../files" gives "...") and
     * checks "<parent>/databases/". It returns false for a missing directory (listFiles gives
     * null), for an empty one, or on any exception.
     */
    private boolean hasLegacyDatabases() {
        File file = PushContext.getContext().getFilesDir();
        if (file != null) {
            String parent = file.getParent();
            if (!TextUtils.isEmpty(parent)) {
                String dataBaseDir = StringUtils.concat(parent, "/databases/");
                try {
                    File dir = new File(dataBaseDir);
                    File[] files = dir.listFiles();
                    return files != null && files.length > 0;
                } catch (Exception e) {
                    Logger2.printException(TAG, e);
                }
            }
        }
        return false;
    }

    private boolean migrateData() {
        // The credential-protected context is the source and the device-protected context is the
        // target of every move below.
        Context directBootCtx = ContextDelegate.getInstance().createCredentialProtectedStorageContext(PushContext.getApplication());
        Context deviceCtx = ContextDelegate.getInstance().createDeviceProtectedStorageContext(PushContext.getApplication());
        // Both migrations run even when this one fails, because each result is stored before the
        // AND on the return line.
        boolean moveDataDataToDe = moveLegacyStorage(directBootCtx, deviceCtx);
        //core-sdk
        boolean sdkMigrateDataToDe = PushEngineProxy.getInstance().migrateDataToDeForSDK(directBootCtx, deviceCtx);
        Logger2.logMessage(StringUtils.concat("moveDataDataToDe:", moveDataDataToDe, ", sdkMigrateDataToDe:", sdkMigrateDataToDe));
        return moveDataDataToDe && sdkMigrateDataToDe;
    }

    private boolean moveLegacyStorage(Context directBootCtx, Context deviceCtx) {
        try {
            // moveSharedPreferencesFrom and moveDatabaseFrom exist only from API 24, so older
            // releases fall through and report failure.
            if (Build.VERSION.SDK_INT >= 24) {
                boolean isMvSpFile = deviceCtx.moveSharedPreferencesFrom(directBootCtx, "push_info");
                boolean isMvSpFile1 = deviceCtx.moveSharedPreferencesFrom(directBootCtx, "SecondlyInquirySP");
                boolean isMvDBFile = deviceCtx.moveDatabaseFrom(directBootCtx, "FlowAnalysis.db");
                boolean isMvDBFile1 = deviceCtx.moveDatabaseFrom(directBootCtx, "PushMessage.db");
                boolean isMvDBFile2 = deviceCtx.moveDatabaseFrom(directBootCtx, "SecondlyInquiry.db");
                // All five moves are attempted before the results are combined, and the method
                // returns true only if every one of them succeeded.
                return isMvDBFile && isMvDBFile1 && isMvDBFile2 && isMvSpFile && isMvSpFile1;
            }
        } catch (Exception e) {
            Logger2.printException(TAG, e);
        }
        return false;
    }

    /**
     * Does nothing below API 24. File names are listed from the directories of PushContext's
     * context, but each deletion goes through deviceCtx. startMigration passes PushContext's
     * context itself. Each directory pass has its own catch, so a failure among the databases
     * still lets the preferences pass run.
     */
    public void deleteLegacyData(Context deviceCtx) {
        Logger2.logInfo(TAG, "deleteData");
        try {
            if (Build.VERSION.SDK_INT < 24) {
                return;
            }

            //由files目录的上级目录拼接出databases和shared_prefs路径，删除旧的数据库和sp文件
            File file = PushContext.getContext().getFilesDir();
            if (file == null) {
                return;
            }

            String parent = file.getParent();
            if (TextUtils.isEmpty(parent)) {
                return;
            }
            String dataBaseDir = StringUtils.concat(parent, "/databases/");
            String spDir = StringUtils.concat(parent, "/shared_prefs/");
            try {
                File dir = new File(dataBaseDir);
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File curFile : files) {
                        String fileName = curFile.getName(); //包含了后缀名
                        // The listed name, extension included, is passed as the database name.
                        deviceCtx.deleteDatabase(fileName);
                    }
                }
            } catch (Exception e) {
                // 忽略
            }

            try {
                File dir = new File(spDir);
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File curFile : files) {
                        // For example, "push_info.xml" gives the preference name "push_info".
                        // replace removes every ".xml" in the name, not only a trailing one.
                        String fileName = curFile.getName(); //包含了后缀名
                        //去掉.xml后缀得到sp名
                        deviceCtx.deleteSharedPreferences(fileName.replace(".xml", ""));
                    }
                }
            } catch (Exception e) {
                // 忽略
            }
        } catch (Exception e) {
            Logger2.printException(TAG, e);
        }
    }

    /**
     * "isNeedMove" defaults to true when it was never written, so a fresh install reports false
     * here until a branch of startMigration stores false.
     */
    public boolean isMigrationDone() {
        return !PushInfoStore.getInstance().getBoolean("isNeedMove", true);
    }

    private FbeAdapterManager() {
    }

    private static final String TAG = "FbeAdapterManager";
}
