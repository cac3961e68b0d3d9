/*
 * Keeps one process-wide factory that turns an UpgradeTask.Builder's level into a concrete upgrade
 * task: 12 gives a force upgrade, 11 a normal one and 10 a hand upgrade.
 */
package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class UpgradeFactory {
    private volatile static UpgradeFactory sInstance;

    private Map<Integer, Class<? extends UpgradeTask>> upgradeTypes;

    private UpgradeFactory(HashMap listTypeMap) {
        this.upgradeTypes = listTypeMap;
    }

    /**
     * Double-checked locking on the volatile field: only the first call's map is stored, and maps
     * passed on later calls are ignored.
     */
    public static UpgradeFactory getInstance(HashMap listTypeMap) {
        if (sInstance == null) {
            synchronized (UpgradeFactory.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeFactory(listTypeMap);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取升级实例
     */
    public final UpgradeTask createUpgrade(UpgradeTask.Builder builder) {
        // The map is only checked for null here; when it is null, every call returns null.
        if (this.upgradeTypes != null) {
            Logger.debug("UpgradeFactory", "getUpgrade:" + builder.getLevel());
            switch (builder.getLevel()) {
                case 12:
                    return new ModelForceUpgrade(builder);
                case 11:
                    return new ModelNormalUpgrade(builder);
                case 10:
                    return new ModelHandUpgrade(builder);
                // Any level other than 10, 11 or 12 also ends in null, so callers must check the
                // result.
                default:
                    break;
            }
        } else {
            Logger.warn("UpgradeFactory","maybe not call method init!");
        }
        return null;
    }
}
