/*
 * Declares the subscription backup operations that BackupManager implements over a BackupStore:
 * init, add, delete, update and query of stored rows, mostly exchanged as SubscribeItem objects.
 * Callers must initialise first, since every operation in BackupManager needs the store that init
 * opens. Besides plain lookups, the resolve and refresh methods build a SubscribeItem from a
 * BaseCommand and merge it with the stored item for the same package and user.
 */
package app.backup;

import android.content.Context;

import com.vivo.push.UserPackageManager;

import java.util.List;
import java.util.Set;

import app.push.command2.BaseCommand;
import app.push.DeviceInfoProvider;
import app.model.SubscribeItem;

/**
 * 订阅关系
 */
public interface BackupApi {

    /**
     * 初始化存储
     */
    void initBackupStore(Context context, boolean isCredentialProtected);

    /**
     * In BackupManager this passes false as the credential flag, and only the first init call on
     * an instance has any effect.
     */
    void init(Context context, DeviceInfoProvider callback, UserPackageManager pushController);

    long addBackupData(BackupStore.StoredBackup backup);

    int delBackupData(String pkgName, int userId);

    /**
     * Removes rows by package name alone; delBackupData narrows the delete to one user id.
     */
    int deleteBackupByPkgName(String pkgName);

    int updateBackupDataStatus(List<SubscribeItem> list);

    Set<BackupStore.StoredBackup> getBackupDatas();

    SubscribeItem getAppSubscribeItemByAppId(String apiKey, int userId);

    List<SubscribeItem> getAppSubscribeItemsByAppIds(String[] appIds);

    /**
     * 根据pkgName获取BackupData
     */
    SubscribeItem getBackupByPkgName(String pkgName);

    /**
     * 根据pkgName获取BackupData
     */
    BackupStore.StoredBackup getStoredBackupByPkgName(String pkgName);

    /**
     * 根据pkgName获取BackupData 可能有多个
     */
    List<SubscribeItem> getBackupsByPkgName(String pkgName);

    /**
     * 根据包名和用户id获取BackupData
     */
    SubscribeItem getBackupAppSubscribeItem(String pkgName, int userId);

    /**
     * 获取所有AppSubscribeItem
     */
    List<SubscribeItem> getAllAppSubscribeItems();

    /**
     * 获取所有订阅状态为1的AppSubscribeItem
     */
    List<SubscribeItem> getAllOpenAppSubscribeItems();

    /**
     * Returns the items stored with status 0, the counterpart of the status-1 items from
     * getAllOpenAppSubscribeItems.
     */
    List<SubscribeItem> getAllInnerAppSubscribeItems();

    /**
     * 插入或者更新\备份应用的对象
     */
    long addOrUpdateBackupApp(SubscribeItem appSubscribeItem);

    /**
     * 根据AppSettings对象的属性，构建一个AppSubscribeItem对象 pkgName 必传，其余传null自动获取
     */
    SubscribeItem resolveSubscribeItem(String pkgName, BaseCommand baseAppCommand, int unbindSourceCode);

    List<SubscribeItem> getAllInnerSubscribeItemsWithNoRegId();

    /**
     * Works like resolveSubscribeItem, but when the rebuilt item equals the stored one it copies
     * back the stored unbind source code.
     */
    SubscribeItem refreshAppSubscribeItem(String pkgName, BaseCommand baseAppCommand, int unbindSourceCode);

    void clearBackups();

    SubscribeItem getAppSubscribeItemByPkgName(String pkgName);

    /**
     * Same as resolveSubscribeItem with unbind source code -1, so no bind source code is set.
     */
    SubscribeItem getSubscribeItem(String alisaOrTagName, BaseCommand command);

    long updateAppSubscribeItem(SubscribeItem item);

    List<SubscribeItem> getSubscribeItemsWithNoRegId(List<String> packageNames);

    /**
     * Reopens matching status-0 items by setting sub status "1" and unbind source code 7.
     */
    void removeFromBlackList(List<String> appIds);
}
