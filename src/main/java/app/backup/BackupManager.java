/*
 * Implements BackupApi over a BackupStore and converts both ways between the store's StoredBackup
 * rows and SubscribeItem objects. Reads go store, then toAppSubscribeItem or its list form; writes
 * go SubscribeItem, then toStoredBackup, then store. The store is created and opened once by init
 * or initBackupStore, and until then every method logs and returns null, 0 or nothing.
 * resolveAppSubscribeItem builds a fresh item from a command, falls back to the channel manager
 * for a missing app id or key, and merges fields from the stored item for the same package and
 * user. getInstance hands out one shared instance, while CredentialBackupManager builds its own.
 */
package app.backup;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.UserPackageManager;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.push.command2.AliasSubscribeCommand;
import app.push.command2.AppSubscribeCommand;
import app.push.command2.BaseCommand;
import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.model.SubscribeItem;
import app.util2.Logger2;

public class BackupManager implements BackupApi {

    /**
     * Set only inside the synchronized init, so later init calls are ignored even when they pass
     * another context or other collaborators.
     */
    private volatile boolean isInit = false;

    /**
     * Assigned by the first init call; null before it.
     */
    protected UserPackageManager pushController;

    // 本地存储对象
    private BackupStore store;

    /**
     * Created lazily by getInstance; subclasses constructed directly are separate instances with
     * their own store.
     */
    private static volatile BackupManager instance = null;

    protected DeviceInfoProvider callback;

    /**
     * Synchronized so concurrent first calls create a single instance; the instance is not
     * initialised here, so callers still need init.
     */
    public static synchronized BackupManager getInstance() {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    public synchronized void init(Context context, boolean isDe, DeviceInfoProvider callback, UserPackageManager pushController) {
        if (!isInit) {
            // initBackupStore is itself a no-op once a store exists, so isDe only matters on the
            // first call that creates the store.
            initBackupStore(context, isDe);
            this.callback = callback;
            this.pushController = pushController;
            isInit = true;
        }
    }

    @Override
    public int delBackupData(String pkgName, int userId) {
        // Every public method begins with a guard like this, because store stays null until init;
        // here 0 means no rows deleted.
        if (store == null) {
            Logger2.error("BackupManager", "delBackupData error : BackupStore is null");
            return 0;
        }
        int result = store.deleteBackupData(pkgName, userId);
        Logger2.d("BackupManager", "del delBackupData data: " + pkgName + "  userId= " + userId + " >> " + result);
        return result;
    }

    @Override
    public List<SubscribeItem> getAppSubscribeItemsByAppIds(String[] appIds) {
        // A null appIds array also yields null rather than an empty list.
        if (store == null || appIds == null) {
            Logger2.error("BackupManager", "getAppSubscribeItemByAppIds error : BackupStore is null");
            return null;
        }
        List<BackupStore.StoredBackup> backupData = store.getBackupsByAppIds(appIds);
        return toAppSubscribeItemList(backupData);
    }

    @Override
    public SubscribeItem getAppSubscribeItemByAppId(String apiKey, int userId) {
        // An empty apiKey is rejected with the same null result as a missing store.
        if (store == null || TextUtils.isEmpty(apiKey)) {
            Logger2.error("BackupManager", "getAppSubscribeItemByAppId error : BackupStore is null");
            return null;
        }
        BackupStore.StoredBackup backupData = store.getBackupByAppId(apiKey, userId);
        if (backupData == null) {
            Logger2.error("BackupManager", " getAppSubscribeItemByAppId back up is null");
            return null;
        }
        return toAppSubscribeItem(backupData);
    }

    @Override
    public int deleteBackupByPkgName(String pkgName) {
        if (store == null) {
            Logger2.error("BackupManager", "delBackupData error : BackupStore is null");
            return 0;
        }
        int result = store.deleteBackupByPkgName(pkgName);
        Logger2.d("BackupManager", "del backup data: " + pkgName + " >> " + result);
        return result;
    }

    @Override
    public List<SubscribeItem> getBackupsByPkgName(String pkgName) {
        if (store == null) {
            Logger2.error("BackupManager", "getBackupDatasByPkgName error : BackupStore is null");
            return null;
        }
        List<BackupStore.StoredBackup> backupData = store.getBackupsByPkgName(pkgName);
        return toAppSubscribeItemList(backupData);
    }

    @Override
    public void removeFromBlackList(List<String> blackList){
        // A null or empty list does nothing.
        if (blackList != null && blackList.size() > 0) {
            Logger2.log("removeAllBlackList: " + blackList);
            // Locks this manager, the same monitor that init and initBackupStore use, so two
            // blacklist removals cannot interleave their read-and-write of items.
            synchronized (this) {
                // Only status-0 items are scanned.
                List<SubscribeItem> storedBackups = getAllInnerAppSubscribeItems();
                if (storedBackups != null && storedBackups.size() > 0) {
                    for (int i = 0; i < storedBackups.size(); i++) {
                        SubscribeItem backup = storedBackups.get(i);
                        if (backup != null) {
                            // An item matches when its sdk version, written as a decimal string,
                            // equals an entry; for example sdk version 300 matches the entry
                            // "300".
                            if(blackList.contains(String.valueOf(backup.getSdkVersion()))) {
                                Logger2.log("removeAllBlackList  backup.getExtra() = " + backup.getExtra()+" sub status = 1");
                                backup.setSubStatus("1");
                                backup.setUnbindSourceCode(7, true);
                                addOrUpdateBackupApp(backup);
                            }
                        }
                    }
                } else {
                    Logger2.log("removeAllBlackList  storedBackups isempty ");
                }
            }
        }
    }

    @Override
    public List<SubscribeItem> getAllOpenAppSubscribeItems() {
        if (store == null) {
            Logger2.error("BackupManager", "getAllOpenAppSubscribeItemList error : BackupStore is null");
            return null;
        }
        // Status 1 selects the items that getAllInnerAppSubscribeItems, which uses status 0,
        // leaves out.
        List<BackupStore.StoredBackup> backupsList = store.getBackupsByStatus(1);
        if (backupsList == null) {
            Logger2.d("BackupManager", "getAllOpenAppSubscribeItemList error : storedBackupList is null");
            return null;
        }
        return toAppSubscribeItemList(backupsList);
    }

    @Override
    public SubscribeItem resolveSubscribeItem(String pkgName, BaseCommand baseAppCommand, int unbindSourceCode) {
        // The command must be non-null: its user id is read before resolveAppSubscribeItem runs
        // its own null check.
        SubscribeItem oldItem = getBackupAppSubscribeItem(pkgName, baseAppCommand.getUserId());
        return resolveAppSubscribeItem(pkgName, baseAppCommand, unbindSourceCode, oldItem);
    }

    @Override
    public int updateBackupDataStatus(List<SubscribeItem> list) {
        if (store == null || list == null) {
            Logger2.error("BackupManager", "upBackupDataStatus error : BackupStore is null or list is empty");
            return 0;
        }
        // Converts each item to a store row, keeping input order, before the store applies the
        // status change.
        List<BackupStore.StoredBackup> storedBackups = toStoredBackupList(list);
        int result = store.updateBackupsStatus(storedBackups);
        Logger2.d("BackupManager", " upBackupDataStatus data: " + list + " >> " + result);
        return result;
    }

    @Override
    public List<SubscribeItem> getAllAppSubscribeItems() {
        if (store == null) {
            Logger2.error("BackupManager", "getAllAppSubscribeItemList error : BackupStore is null");
            return null;
        }
        List<BackupStore.StoredBackup> backupsList = store.getAllBackups();
        if (backupsList == null) {
            Logger2.d("BackupManager", "getAllAppSubscribeItemList error : storedBackupList is null");
            return null;
        }
        return toAppSubscribeItemList(backupsList);
    }

    @Override
    public long addBackupData(BackupStore.StoredBackup backup) {
        if (store == null) {
            Logger2.error("BackupManager", "addBackupData error : BackupStore is null");
            return 0;
        }
        // A null row is logged and reported as 0 without touching the store.
        if (backup == null) {
            Logger2.trace("add storedBackup data err, data is null");
            return 0;
        }
        long result = store.addBackup(backup);
        Logger2.trace("add storedBackup data : " + backup.getPackageName() + " >> " + result);
        return result;
    }

    @Override
    public List<SubscribeItem> getAllInnerSubscribeItemsWithNoRegId() {
        if (store == null) {
            Logger2.error("BackupManager", "getAllInnerSubscribeItemWithNoRegId error : BackupStore is null");
            return null;
        }

        // Selection is left wholly to getAllInnerBackups; nothing is filtered here.
        List<BackupStore.StoredBackup> backupsList = store.getAllInnerBackups();
        if (backupsList == null) {
            Logger2.d("BackupManager", "getAllInnerSubscribeItemWithNoRegId error : storedBackupList is null");
            return null;
        }
        return toAppSubscribeItemList(backupsList);
    }

    @Override
    public long addOrUpdateBackupApp(SubscribeItem appSubscribeItem) {
        if (store == null || appSubscribeItem == null) {
            Logger2.error("BackupManager", "addOrUpdateBackupApp error : BackupStore is null");
            return 0;
        }
        BackupStore.StoredBackup backupData = toStoredBackup(appSubscribeItem);
        long result ;
        // The lookup key is built from the item's extra and type, not from package name and user
        // id as in getBackupAppSubscribeItem.
        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(appSubscribeItem.getExtra(), appSubscribeItem.getType());
        // An existing row is updated, otherwise a new one is added; the update's int count is
        // widened to long, so both paths return long.
        if (store.getBackupByKey(appIdentity) != null) {
            result = store.updateBackup(backupData);
        } else {
            result = store.addBackup(backupData);
        }
        Logger2.d("BackupManager", "add backup app " + appSubscribeItem.getExtra() + ": " + appSubscribeItem.getExtra() + ", appId: "
                + appSubscribeItem.getTag() + ", regId: " + appSubscribeItem.getRegId() + " >> " + result);
        return result;
    }

    @Override
    public List<SubscribeItem> getAllInnerAppSubscribeItems() {
        if (store == null) {
            Logger2.error("BackupManager", "getAllInnerAppSubscribeItemList error : BackupStore is null");
            return null;
        }
        // Status 0 selects the rows that the open-items query leaves out.
        List<BackupStore.StoredBackup> backupsList = store.getBackupsByStatus(0);
        if (backupsList == null) {
            Logger2.d("BackupManager", "getAllInnerAppSubscribeItemList error : storedBackupList is null");
            return null;
        }
        return toAppSubscribeItemList(backupsList);
    }

    @Override
    public SubscribeItem refreshAppSubscribeItem(String pkgName, BaseCommand baseAppCommand, int unbindSourceCode) {
        SubscribeItem oldItem = getBackupAppSubscribeItem(pkgName, baseAppCommand.getUserId());
        SubscribeItem newItem = resolveAppSubscribeItem(pkgName, baseAppCommand, unbindSourceCode, oldItem);
        // Equality is decided by SubscribeItem.equals; on a match the stored unbind source code is
        // copied back with flag false, which resolveSubscribeItem does not do.
        if(newItem!=null&&newItem.equals(oldItem)){
            newItem.setUnbindSourceCode(oldItem.getUnbindSourceCode(),false);
        }
        return newItem;
    }

    @Override
    public SubscribeItem getBackupByPkgName(String pkgName) {
        if (store == null) {
            Logger2.error("BackupManager", "getBackupDatasByPkgName error : BackupStore is null");
            return null;
        }
        // The store returns a single row for the package; getBackupsByPkgName returns all rows for
        // it, and getBackupAppSubscribeItem narrows by user.
        BackupStore.StoredBackup backupData = store.getBackupByPkgName(pkgName);
        if (backupData == null) {
            Logger2.error("BackupManager", " get back up is null");
            return null;
        }
        return toAppSubscribeItem(backupData);
    }

    @Override
    public Set<BackupStore.StoredBackup> getBackupDatas() {
        if (store == null) {
            Logger2.error("BackupManager", "getBackupDatas error : BackupStore is null");
            return null;
        }
        // The HashSet drops rows that StoredBackup.equals treats as equal, and null rows from the
        // iterator are skipped, so the size can be below the store's row count.
        Set<BackupStore.StoredBackup> results = new HashSet<>();
        Iterator<BackupStore.StoredBackup> itr = store.iterateBackups();
        while (itr.hasNext()) {
            BackupStore.StoredBackup backup = itr.next();
            if (backup == null) {
                Logger2.error("BackupManager", "getBackupDatas store backup is null");
            } else {
                results.add(backup);
            }
        }
        return results;
    }

    /**
     * 初始化存储
     */
    @Override
    public synchronized void initBackupStore(Context context, boolean isDe) {
        // Only one store per manager; a second call, even with another isDe, keeps the first
        // store.
        if (store == null) {
            store = new SqliteBackupStore(context, isDe);
            // Opened right after creation, before any other method can reach the store.
            store.open();
        }
    }

    @Override
    public SubscribeItem getAppSubscribeItemByPkgName(String pkgName) {
        // Same lookup as getBackupByPkgName, but an empty package name is also rejected.
        if (store == null || TextUtils.isEmpty(pkgName)) {
            Logger2.error("BackupManager", "getAppSubscribeItemByAppId error : BackupStore is null");
            return null;
        }
        BackupStore.StoredBackup backupData = store.getBackupByPkgName(pkgName);
        if (backupData == null) {
            Logger2.error("BackupManager", " get back up is null");
            return null;
        }
        return toAppSubscribeItem(backupData);
    }

    /**
     * 给初始化的context对象赋值
     */
    @Override
    public void init(Context context, DeviceInfoProvider callback, UserPackageManager pushController) {
        init(context, false, callback, pushController);
    }

    @Override
    public SubscribeItem getBackupAppSubscribeItem(String pkgName, int userId) {
        if (store == null) {
            Logger2.error("BackupManager", "getBackupDatasByPkgName error : BackupStore is null");
            return null;
        }
        // Rows are keyed by package name plus user id.
        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(pkgName, userId);
        BackupStore.StoredBackup backupData = store.getBackupByKey(appIdentity);
        if (backupData == null) {
            Logger2.error("BackupManager", " get back up is null");
            return null;
        }
        return toAppSubscribeItem(backupData);
    }

    @Override
    @Deprecated
    public BackupStore.StoredBackup getStoredBackupByPkgName(String pkgName) {
        // Returns the raw store row without converting it to a SubscribeItem.
        if (store == null) {
            Logger2.error("BackupManager", "getBackupDatasByPkgName error : BackupStore is null");
            return null;
        }
        BackupStore.StoredBackup backupData = store.getBackupByPkgName(pkgName);
        if (backupData == null) {
            Logger2.error("BackupManager", " get back up is null");
            return null;
        }
        return backupData;
    }

    @Override
    public void clearBackups() {
        if (store == null) {
            Logger2.error("BackupManager", "clearBackups error : BackupStore is null");
            return;
        }
        int count = store.clearBackups();
        Logger2.d("BackupManager", "clear backup, del count: " + count);
    }

    @Override
    public long updateAppSubscribeItem(SubscribeItem appSubscribeItem) {
        if (store == null || appSubscribeItem == null) {
            Logger2.error("BackupManager", "updateAppSubscribeItem error : BackupStore is null");
            return 0;
        }
        // Only updates: unlike addOrUpdateBackupApp it never inserts, so the outcome for an
        // unknown item is whatever store.updateBackup reports.
        BackupStore.StoredBackup backupData = toStoredBackup(appSubscribeItem);
        int result = store.updateBackup(backupData);
        Logger2.d("BackupManager", "updateAppSubscribeItem backup app " + appSubscribeItem.getExtra() + ": " + appSubscribeItem.getExtra() + ", appId: "
                + appSubscribeItem.getTag() + ", regId: " + appSubscribeItem.getRegId() + " >> " + result);
        return result;
    }

    @Override
    public List<SubscribeItem> getSubscribeItemsWithNoRegId(List<String> pkgNames) {
        if (store == null) {
            Logger2.error("BackupManager", "getSubscribeItemListWithNoRegId error : BackupStore is null");
            return null;
        }

        // pkgNames must be non-null, since it is used below without a check.
        List<BackupStore.StoredBackup> backupsList = store.getAllInnerBackups();
        if (backupsList == null) {
            Logger2.d("BackupManager", "getSubscribeItemListWithNoRegId error : storedBackupList is null");
            return null;
        }
        List<BackupStore.StoredBackup> list = new ArrayList<>();
        for (BackupStore.StoredBackup appSubscribeItem : backupsList) {
            // Rows are matched by comparing their app id with the given names.
            if (!pkgNames.contains(appSubscribeItem.getAppId())) {
                continue;
            }
            list.add(appSubscribeItem);
            // Stops early once as many rows match as there are names; with names [a, b], the scan
            // ends after the second match.
            if (list.size() == pkgNames.size()) {
                break;
            }
        }
        return toAppSubscribeItemList(list);
    }

    @Override
    public SubscribeItem getSubscribeItem(String alisaOrTagName, BaseCommand command) {
        // -1 is not positive, so resolveAppSubscribeItem leaves the bind source code unset.
        return resolveSubscribeItem(alisaOrTagName, command, -1);
    }

    private SubscribeItem toAppSubscribeItem(BackupStore.StoredBackup storedBackup) {
        if (storedBackup == null) {
            return null;
        }
        // Any exception from the conversion is logged and yields null, which
        // toAppSubscribeItemList then drops.
        try {
            SubscribeItem subscribeItem = new SubscribeItem(storedBackup);
            return subscribeItem;
        } catch (Exception e) {
            Logger2.exception("BackupManager", "  storedBackup2AppSubscribeItem error  ", e);
        }
        return null;
    }

    private List<SubscribeItem> toAppSubscribeItemList(List<BackupStore.StoredBackup> storedBackupList) {
        if (storedBackupList == null) {
            Logger2.d("BackupManager", "storedBackupListToAppSubscribeItemList error : storedBackupList is null");
            return null;
        }
        // Always a new list, empty for empty input and possibly shorter than the input when
        // conversions fail.
        List<SubscribeItem> appSubscribeItems = new ArrayList<>();
        for (BackupStore.StoredBackup storedBackup : storedBackupList) {
            SubscribeItem appSubscribeItem = toAppSubscribeItem(storedBackup);
            if (appSubscribeItem != null) {
                appSubscribeItems.add(appSubscribeItem);
            }
        }
        return appSubscribeItems;
    }

    private BackupStore.StoredBackup toStoredBackup(SubscribeItem appSubscribeItem) {
        if (appSubscribeItem == null) {
            return null;
        }
        try {
            BackupStore.StoredBackup storedBackup = createStoredBackup(appSubscribeItem);
            return storedBackup;
        } catch (Exception e) {
            Logger2.exception("BackupManager", "  storedBackup2AppSubscribeItem error  ", e);
        }
        return null;
    }

    private List<BackupStore.StoredBackup> toStoredBackupList(List<SubscribeItem> appSubscribeItems) {
        if (appSubscribeItems == null) {
            Logger2.d("BackupManager", "appSubscribeItemsTostoredBackupList error : appSubscribeItems is null");
            return null;
        }
        // Keeps input order and skips null input items.
        List<BackupStore.StoredBackup> storedBackupList = new ArrayList<>();
        for (SubscribeItem appSubscribeItem : appSubscribeItems) {
            BackupStore.StoredBackup storedBackup = toStoredBackup(appSubscribeItem);
            if (appSubscribeItem != null) {
                storedBackupList.add(storedBackup);
            }
        }
        return storedBackupList;
    }

    private SubscribeItem createAppSubscribeItem(String pkgName, long sdkVersion, String apiKey, String secret, String appVersion, int userId) {
        // An empty package name yields null before any channel manager lookup.
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        // An empty app id falls back to the channel manager's app id for the package, and that
        // value is not checked again.
        if (TextUtils.isEmpty(apiKey)) {
            Logger2.error("BackupManager", pkgName + " : 传入appid为空");
            apiKey = DependencyManager.getInstance().getChannelManager().getAppId(pkgName);
        }
        // An empty secret falls back to the channel manager's app key; if that is still empty it
        // is only logged and the item is built anyway.
        if (TextUtils.isEmpty(secret)) {
            secret = DependencyManager.getInstance().getChannelManager().getAppKey(pkgName);
            if (TextUtils.isEmpty(secret)) {
                Logger2.error("BackupManager", pkgName + " : 获取apiKey为空");
            }
        }
        return new SubscribeItem(secret, pkgName, apiKey, sdkVersion, appVersion, userId);
    }

    private SubscribeItem buildAppSubscribeItem(BaseCommand baseAppCommand, Context context) {
        String pkgName = baseAppCommand.getPackageName();
        long sdkVersion = baseAppCommand.getSdkVersion(context);
        // The command's getAppId feeds the apiKey parameter and its getApiKey feeds secret.
        String apiKey = baseAppCommand.getAppId();
        String secret = baseAppCommand.getApiKey();
        return createAppSubscribeItem(
                pkgName,
                sdkVersion,
                apiKey,
                secret,
                baseAppCommand.getAppVersion(context),
                baseAppCommand.getUserId()
        );
    }

    /**
     * 根据命令构建AppSubscribeItem，并合并旧item中已有的数据
     */
    private SubscribeItem resolveAppSubscribeItem(String pkgName, BaseCommand baseAppCommand, int unbindSourceCode, SubscribeItem oldItem) {
        // The non-empty package name check here also ensures that createAppSubscribeItem cannot
        // return null further down.
        if (TextUtils.isEmpty(pkgName) || baseAppCommand == null || TextUtils.isEmpty(baseAppCommand.getPackageName())) {
            Logger2.error("BackupManager", "  getAppSubscribeItemByPkgName pkgName or baseAppCommand is empty");
            return null;
        }
        // On a mismatch the channel manager's stored app id for the package is cleared before
        // buildAppSubscribeItem runs its own app id fallback.
        String oldAppKey = DependencyManager.getInstance().getChannelManager().fetchAppId(pkgName);
        if (!TextUtils.equals(baseAppCommand.getAppId(), oldAppKey)) {
            DependencyManager.getInstance().getChannelManager().clearAppId(pkgName);
        }

        String oldSecrect = DependencyManager.getInstance().getChannelManager().fetchAppKey(pkgName);
        if (!TextUtils.equals(baseAppCommand.getApiKey(), oldSecrect)) {
            DependencyManager.getInstance().getChannelManager().clearAppKey(pkgName);
        }

        // The context comes from PushCoreController rather than from the context given to init.
        SubscribeItem appSubscribeItem = buildAppSubscribeItem(baseAppCommand, PushCoreController.getInstance().getContext());
        // "1" is only the starting status; mergeAppSubscribeItem replaces it with the stored
        // status whenever they differ.
        appSubscribeItem.setSubStatus("1");
        appSubscribeItem.setSettings(baseAppCommand);
        appSubscribeItem.setSubToken(baseAppCommand.getSubToken());
        // Stored fields are merged only when an old item exists and equals the new one.
        if (oldItem != null && oldItem.equals(appSubscribeItem)) {
            mergeAppSubscribeItem(appSubscribeItem, oldItem, baseAppCommand);
        }
        // Applied after the merge so it takes precedence; 0 or a negative value such as -1 leaves
        // the field alone.
        if (unbindSourceCode > 0) {
            appSubscribeItem.setBindSourceCode(unbindSourceCode);
        }
        return appSubscribeItem;
    }

    private void mergeAppSubscribeItem(SubscribeItem newItem, SubscribeItem oldItem, BaseCommand baseAppCommand) {
        if (newItem == null || oldItem == null) {
            return;
        }
        // A non-empty stored reg id always carries over.
        if (!TextUtils.isEmpty(oldItem.getRegId())) {
            newItem.setRegId(oldItem.getRegId());
        }
        // The stored alias carries over unless the command is an AliasSubscribeCommand.
        if (!TextUtils.isEmpty(oldItem.getAlias()) && !(baseAppCommand instanceof AliasSubscribeCommand)) {
            newItem.setAlias(oldItem.getAlias());
        }
        // A negative stored notify time is treated as unset and not copied.
        if (oldItem.getNotifyTime() >= 0) {
            newItem.setNotifyTime(oldItem.getNotifyTime());
        }
        // In effect the stored status always wins: stored "0" against new "1" gives "0".
        if (!TextUtils.equals(oldItem.getSubStatus(), newItem.getSubStatus())) {
            newItem.setSubStatus(oldItem.getSubStatus());
        }
        // Push app type carries over for every command except an AppSubscribeCommand.
        if (!(baseAppCommand instanceof AppSubscribeCommand)) {
            newItem.setPushAppType(oldItem.getPushAppType());
        }
        if (oldItem.getType() >= 0) {
            newItem.setType(oldItem.getType());
        }
    }


    private BackupStore.StoredBackup createStoredBackup(SubscribeItem backupData) {
        if (backupData == null) {
            Logger2.error("BackupManager", "createStoredBackup error : appSubscribeItem is null");
            return null;
        }
        // Rows are built as SqliteBackupStore.BackupData, the row type of the SQLite store that
        // initBackupStore creates.
        return new SqliteBackupStore.BackupData(backupData);
    }

}
