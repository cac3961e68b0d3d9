/*
 * Declares the persistent storage that BackupManager drives: add, update, delete and query of
 * backup rows, plus the read-only StoredBackup view each row is returned as. BackupManager calls
 * open once right after creating the store, then uses the remaining methods.
 */
package app.backup;

import com.vivo.push.IPushInterface;

import java.util.Iterator;
import java.util.List;

/**
 * Rows are addressed by package name plus user id, as in AppIdentity and deleteBackupData.
 */
public interface BackupStore {

    long addBackup(StoredBackup backup);

    /**
     * BackupManager asks for status 1 for open items and status 0 for the others.
     */
    List<StoredBackup> getBackupsByStatus(int status);

    public int deleteBackupData(String packageName, int userId);

    /**
     * deleteBackupData(packageName, userId) is the per-user variant.
     */
    @Deprecated
    int deleteBackupByPkgName(String pkgName);

    int updateBackup(StoredBackup backup);

    int updateBackupsStatus(List<StoredBackup> backups);

    List<StoredBackup> getBackupsByAppIds(String[] appIds);

    int clearBackups();

    /**
     * BackupManager calls this once, right after constructing the store and before any other call.
     */
    void open();

    StoredBackup getBackupByAppId(String appId, int userId);

    Iterator<StoredBackup> iterateBackups();

    List<StoredBackup> getBackupsByPkgName(String pkgName);

    StoredBackup getBackupByKey(IPushInterface.AppIdentity key);

    StoredBackup getBackupByAlias(String alias);

    StoredBackup getBackupByPkgName(String pkgName);

    List<StoredBackup> getAllBackups();

    List<StoredBackup> getAllInnerBackups();

    /**
     * Read-only view of one row; BackupManager turns it into a SubscribeItem through the
     * SubscribeItem constructor.
     */
    public interface StoredBackup {
        String getAppExt();

        Long getSdkVersion();

        String getAlias();

        String getNotifyTime();

        String getSubStatus();

        Boolean isLaunch();

        String getAppKey();

        String getPackageName();

        String getAppId();

        String getRegId();

        Integer getUserId();

        String getAppVersion();

        Integer getPushAppStatus();

        Integer getAppUnbindSourceCode();

    }
}
