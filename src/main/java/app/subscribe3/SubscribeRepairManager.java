/*
 * Moves subscription backups left in the ce backup store into the de backup store for packages the
 * de store lacks. The ce copy is deleted once it is copied, or when de already has the package.
 * Both stores are cached lazily as maps keyed by package name and reloaded whenever a map is
 * empty. A persisted ce state of 1, set when the ce store yields nothing, turns the ce operations
 * into no-ops, and a server config value of 0 disables the work as well. getTimestamp repairs one
 * package, and reset repairs every cached ce package.
 */
package app.subscribe3;

import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.push.DependencyManager;
import app.push.command2.AppSubscribeCommand;
import app.model.SubscribeItem;
import app.backup.BackupApi;
import app.backup.BackupManager;
import app.backup.BackupStore.StoredBackup;
import app.backup.CredentialBackupManager;
import app.util2.Logger2;

/*
 * @Description: ce到de破损后数据处理
 */
public class SubscribeRepairManager implements ProbeCallback {

    /**
     * ce订阅数据
     */
    private Map<String, StoredBackup> ceSubscribes = new ConcurrentHashMap<>();

    /**
     * de订阅数据
     */
    private Map<String, StoredBackup> deSubscribes = new ConcurrentHashMap<>();

    private final BackupApi ceBackupManager;

    private final BackupApi deBackupManager;

    /**
     * ce repair的sp类
     */
    private final RepairPreferences ceStore;

    /**
     * 0 : 初始状态 1 : ce为null
     */
    private int ceState;

    public SubscribeRepairManager(BackupManager deBackupManager, CredentialBackupManager ceBackupManager) {
        this.ceBackupManager = ceBackupManager;
        this.deBackupManager = deBackupManager;
        this.ceStore = new RepairPreferences(PushCoreController.getInstance().getContext());
        this.ceState = ceStore.getCeIsNull();
    }

    private boolean isCeUnavailable() {
        return this.ceState == 1;
    }

    private void initCeStore() {
        loadBackupData(true);
        // An empty load marks ce as null, both here and in preferences. This also happens when
        // either backup manager is null, because loading then returns early without filling the
        // map.
        if (this.ceSubscribes.size() == 0 && this.ceStore != null) {
            this.ceStore.setCeIsNull();
            this.ceState = 1;
        }
    }

    private synchronized void ensureDataLoaded() {
        if (this.ceSubscribes.size() == 0) {
            initCeStore();
        }

        if (this.deSubscribes.size() == 0) {
            loadDeBackupData();
        }
    }

    private void loadDeBackupData() {
        loadBackupData(false);
    }

    private void loadBackupData(boolean isLoadCeData) {
        if (this.ceBackupManager == null || this.deBackupManager == null) {
            Logger2.info("backup manager is null can not get data , isCe ? " + isLoadCeData);
            return;
        }
        BackupApi data = isLoadCeData ? this.ceBackupManager : this.deBackupManager;
        Map<String, StoredBackup> genSubscribes = new ConcurrentHashMap<>();
        Set<StoredBackup> storeSubscribes = data.getBackupDatas();
        // A null or empty set leaves the current map untouched. Null entries are skipped, and a
        // later entry with the same package name overwrites an earlier one.
        if (storeSubscribes != null && storeSubscribes.size() > 0) {
            for (StoredBackup app : storeSubscribes) {
                if (app == null) {
                    Logger2.info("ce backup stored data is null");
                } else {
                    genSubscribes.put(app.getPackageName(), app);
                }
            }
            if (isLoadCeData) {
                this.ceSubscribes = genSubscribes;
            } else {
                this.deSubscribes = genSubscribes;
            }
        }
    }

    /**
     * Returns false when ce is marked null or when de already has the package, in which case the
     * ce copy is deleted. Otherwise it returns true only if isSupported finds a ce entry.
     */
    private boolean needsRepair(String str) {
        if (isCeUnavailable()) {
            Logger2.info("ce is null");
            return false;
        }
        ensureDataLoaded();
        boolean isExists = this.deSubscribes.containsKey(str);
        Logger2.info("de contains " + str + " ? " + isExists);

        // de已有该包数据, 直接删除ce数据即可
        if (isExists) {
            removeCeSubscribe(str);
            return false;
        }

        return isSupported(str);
    }

    @Override
    public boolean isSupported(String str) {
        if (isCeUnavailable()) {
            return false;
        }
        if (DependencyManager.getInstance().getServerConfig().isNeedCheckCeData() == 0) {
            Logger2.info("not need check ce data");
            return false;
        }

        if (getCeSubscribes().size() == 0) {
            Logger2.info("ce has not any data");
            return false;
        }
        boolean cecontains = this.ceSubscribes.containsKey(str) && this.ceSubscribes.get(str) != null;
        Logger2.info("ce has " + str + " subscribe data ? " + cecontains);
        return cecontains;
    }

    @Override
    public synchronized long getTimestamp(String str) {
        if (deBackupManager == null) {
            Logger2.info("de backup manager is null can not repair");
            return 0;
        }

        if (DependencyManager.getInstance().getServerConfig().isNeedCheckCeData() == 0) {
            Logger2.info("not need check ce data");
            return 0;
        }

        if (!needsRepair(str)) {
            Logger2.info("not need repair data, pkg = " + str);
            return 0;
        }

        Logger2.info("repair subscribe data , pkg is " + str);
        // The result of addBackupData is returned, and only a positive value deletes the ce copy,
        // so a failed copy keeps the ce data for a later attempt. Every skip returns 0.
        long ceTimeStamp = this.deBackupManager.addBackupData(this.ceSubscribes.get(str));
        // 复制完数据后,删除ce的数据
        if (ceTimeStamp > 0) {
            removeCeSubscribe(str);
        }
        return ceTimeStamp;
    }

    @Override
    public void reset() {
        if (this.deBackupManager == null) {
            Logger2.info("de backup manager is null can not repair");
            return;
        }

        if (DependencyManager.getInstance().getServerConfig().isNeedCheckCeData() == 0) {
            Logger2.info("not need check ce data");
            return;
        }
        if (isCeUnavailable()) {
            Logger2.info("ce is null");
            return;
        }

        Set<String> pkgSet = getCeSubscribes().keySet();
        if (pkgSet == null || pkgSet.size() <= 0) {
            return;
        }
        // getTimestamp may remove keys from ceSubscribes during this loop. A ConcurrentHashMap key
        // set iterates weakly consistently, so this does not throw
        // ConcurrentModificationException.
        for (String key : pkgSet) {
            if (!TextUtils.isEmpty(key)) {
                getTimestamp(key);
            }
        }
    }

    public Map<String, StoredBackup> getCeSubscribes() {
        if (this.ceSubscribes.size() == 0) {
            initCeStore();
        }
        return this.ceSubscribes;
    }

    public synchronized long removeCeSubscribe(String str) {
        if (DependencyManager.getInstance().getServerConfig().isNeedCheckCeData() == 0) {
            Logger2.info("not need check ce data");
            return 0;
        }
        if (isCeUnavailable()) {
            Logger2.info("ce is null");
            return 0;
        }
        // The cached entry is dropped only when the ce store reports a positive id for the
        // deletion.
        long ceId = this.ceBackupManager != null ? this.ceBackupManager.deleteBackupByPkgName(str) : 0;
        if (ceId > 0) {
            this.ceSubscribes.remove(str);
        }
        return ceId;
    }

    /**
     * 删de订阅数据
     */
    public long removeDeSubscribe(String str) {
        long id = 0;
        if (this.deBackupManager != null) {
            if (this.deBackupManager.getBackupByPkgName(str) == null) {
                // de无该包备份时先补建一份, 再删除
                AppSubscribeCommand command = new AppSubscribeCommand(true, "Push.PatchUtils", str, PushInterfaceManager.getInstance().getMyUserId());
                SubscribeItem app = DependencyManager.getInstance().getClientState().getSubscribeDao().resolveSubscribeItem(str, command, 1);
                this.deBackupManager.addOrUpdateBackupApp(app);
            }
            id = this.deBackupManager.deleteBackupByPkgName(str);
        }
        // Without a de manager the result is 0. The cached de entry is removed only when the
        // deletion returns a positive id.
        if (id > 0) {
            deSubscribes.remove(str);
        }
        Logger2.info("remove de " + str + " >> " + id);
        return id;
    }

    public void resetCeState() {
        this.ceState = 0;
    }
}
