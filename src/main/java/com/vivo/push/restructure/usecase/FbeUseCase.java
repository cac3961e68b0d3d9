/*
 * Checks on subscription backups kept in CE and DE storage. Some methods log the stored
 * subscriptions, others add a CE entry for the demo package, remove its DE entry, read the repair
 * switch or reset the repair state. Several methods build a fresh SubscribeRepairManager or
 * CredentialBackupManager per call, from PushCoreController's context and DependencyManager's
 * settings and callback. A result of 0 means pass; 1 or -1 means the checked condition failed, and
 * -2 means no CE context could be created.
 */
package com.vivo.push.restructure.usecase;

import android.content.Context;

import com.vivo.push.IPushInterface;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import app.push.DependencyManager;

import app.backup.BackupManager;
import app.backup.BackupStore;
import app.backup.CredentialBackupManager;

import app.util2.Logger2;

import app.subscribe3.RepairPreferences;
import app.subscribe3.FbeAdapter;
import app.subscribe3.SubscribeRepairManager;

@VivoUseCase(name = "FBE相关测试用例")
public class FbeUseCase {
    @VivoTest(id = 1, name = "校验是否已经完成开机解锁")
    public int checkUnlocked() {
        // Passes only when FbeAdapter reports itself available.
        boolean unlocked = FbeAdapter.getInstance().isAvailable();
        return unlocked? 0 : -1;
    }

    @VivoTest(id = 2, name = "查看ce目录下的订阅应用，查看日志输出")
    public int ceSubscribeData() {
        // Builds a throwaway SubscribeRepairManager over the BackupManager singleton and a
        // CredentialBackupManager on the controller's context, and gets the CE subscriptions from
        // it as a raw Map.
        Map ceSubscribes = new SubscribeRepairManager(BackupManager.getInstance(),
                new CredentialBackupManager(PushCoreController.getInstance().getContext(),
                        DependencyManager.getInstance().getCoreSettings(),
                        DependencyManager.getInstance().getPushCallback())).getCeSubscribes();
        Logger2.log("ce subscribe data size = " + ceSubscribes.size());
        int index = 1;
        if (ceSubscribes.size() > 0) {
            // The map values are cast unchecked to StoredBackup. Null entries are skipped and do
            // not advance index, so the logged numbers are 1-based without gaps. The method always
            // returns 0, and its result is only the log output.
            for (BackupStore.StoredBackup backup : (Collection<BackupStore.StoredBackup>) ceSubscribes.values()) {
                if (backup != null) {
                    Logger2.log("ce subscribe pkg : " + index++ + " - " + backup.getPackageName());
                }
            }
        }
        return 0;
    }

    @VivoTest(id = 3, name = "查看de目录下的订阅应用，查看日志输出")
    public int deSubscribeData() {
        BackupManager backupManager = BackupManager.getInstance();
        // Same logging as ceSubscribeData, but over the set that BackupManager returns directly;
        // it also always returns 0.
        Set<BackupStore.StoredBackup> deSubscribes
                = backupManager.getBackupDatas();
        Logger2.log("de subscribe data size = " + deSubscribes.size());
        int index = 1;
        if (deSubscribes.size() > 0) {
            for (BackupStore.StoredBackup backup : deSubscribes) {
                if (backup != null) {
                    Logger2.log("de subscribe pkg : " + index++ + " - " + backup.getPackageName());
                }
            }
        }
        return 0;
    }

    @VivoTest(id = 4, name = "【应用10000】CE中添加订阅数据")
    public int addCeSubscribeData() {
        Context ceContext;
        try {
            // createCredentialProtectedStorageContext is looked up and invoked by reflection on
            // the controller's context. Any failure, such as the method not existing or throwing,
            // returns -2 before anything is written.
            ceContext = (Context) Context.class.getMethod("createCredentialProtectedStorageContext").invoke(PushCoreController.getInstance().getContext());
        } catch (Exception e) {
            Logger2.log("CE context create error");
            return -2;
        }
        // This CredentialBackupManager is bound to the CE context just created, unlike the ones
        // the other tests build on the controller's context.
        CredentialBackupManager ceBackupManager = new CredentialBackupManager(
                ceContext,
                DependencyManager.getInstance().getCoreSettings(),
                DependencyManager.getInstance().getPushCallback());
        // The stub entry fixes app id 10000 and the demo package name. All other strings are
        // empty, the numeric and identity fields are null, and isLaunch is true.
        long result = ceBackupManager.addBackupData(
                new BackupStore.StoredBackup() {
                    @Override
                    public String getAppId() {
                        return "10000";
                    }

                    @Override
                    public String getPackageName() {
                        return "com.vivo.pushdemo.test";
                    }

                    @Override
                    public String getRegId() {
                        return "";
                    }

                    public IPushInterface.AppIdentity getAppIdentity() {
                        return null;
                    }

                    @Override
                    public String getAppKey() {
                        return "";
                    }

                    @Override
                    public String getAppVersion() {
                        return "";
                    }

                    @Override
                    public String getAlias() {
                        return "";
                    }

                    @Override
                    public Boolean isLaunch() {
                        return true;
                    }

                    @Override
                    public String getSubStatus() {
                        return "";
                    }

                    @Override
                    public String getNotifyTime() {
                        return "";
                    }

                    @Override
                    public Integer getUserId() {
                        return null;
                    }

                    @Override
                    public Integer getAppUnbindSourceCode() {
                        return null;
                    }

                    @Override
                    public Integer getPushAppStatus() {
                        return null;
                    }

                    @Override
                    public String getAppExt() {
                        return "";
                    }

                    @Override
                    public Long getSdkVersion() {
                        return null;
                    }
                });
        // Any non-zero result from addBackupData counts as a pass (0); zero returns 1.
        return result != 0 ? 0 : 1;
    }

    @VivoTest(id = 7, name = "【应用10000】删除DE中的数据")
    public int removeDeData() {
        SubscribeRepairManager subscribeManager = new SubscribeRepairManager(BackupManager.getInstance(),
                new CredentialBackupManager(PushCoreController.getInstance().getContext(),
                        DependencyManager.getInstance().getCoreSettings(),
                        DependencyManager.getInstance().getPushCallback()));
        // Removes the DE subscription for the same package that addCeSubscribeData stores. As
        // there, a non-zero result is a pass and zero returns 1.
        long result = subscribeManager.removeDeSubscribe("com.vivo.pushdemo.test");
        return result != 0 ? 0 : 1;
    }

    @VivoTest(id = 8, name = "查询修复数据开关状态")
    public int querySwitchStatus() {
        // Passes only when the server config flag equals 1; any other value returns 1.
        return DependencyManager.getInstance().getServerConfig().isNeedCheckCeData() == 1? 0 : 1;
    }

    @VivoTest(id = 9, name = "重置sp记录状态")
    public int resetSp() {
        RepairPreferences preferences = new RepairPreferences(
                PushCoreController.getInstance().getContext());
        // The ceIsNull record is cleared first, the manager's CE state is reset next, and ceIsNull
        // is read back only after both. The check therefore sees the value that both resets leave,
        // and passes only if it is 0.
        preferences.clearCeIsNull();
        SubscribeRepairManager subscribeManager
                = (SubscribeRepairManager) DependencyManager.getInstance().getPayloadCache();
        subscribeManager.resetCeState();

        int ceIsNull = preferences.getCeIsNull();
        if (ceIsNull == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
