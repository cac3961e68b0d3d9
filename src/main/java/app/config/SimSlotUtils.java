/*
 * Finds the SIM slot index of the subscription chosen as the default for mobile data, returning
 * SubscriptionManager.INVALID_SIM_SLOT_INDEX on each failure path. getDefaultDataSlotId reads the
 * default data subscription id, checks it with isValidSubId, looks up the active subscription for
 * that id and returns its slot index, logging why it falls back at each step.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.util2.Logger2;

/**
 * SIM 卡槽工具类
 * 用于获取上网卡（默认数据SIM卡）槽位
 */
public class SimSlotUtils {

    private static final String TAG = "SimSlotUtils";

    /**
     * 获取上网卡槽位ID（SDK 24+）
     * 如果SDK 24以下或获取失败，返回 SubscriptionManager.INVALID_SIM_SLOT_INDEX
     * @param context 上下文
     * @return 槽位ID，失败返回 INVALID_SIM_SLOT_INDEX
     */
    public static int getDefaultDataSlotId(Context context) {
        // A missing service, an API level below 24, an invalid id, no active subscription, a
        // SecurityException or any other exception all return the same invalid index, so callers
        // can tell these causes apart only from the log.
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(
                    Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (sm == null) {
                Logger2.debug(TAG, "getDefaultDataSlotId: SubscriptionManager is null, use default");
                return android.telephony.SubscriptionManager.INVALID_SIM_SLOT_INDEX;
            }

            // SDK 24+ 才支持获取上网卡
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int subId = SubscriptionManager.getDefaultDataSubscriptionId();
                if (!isValidSubId(subId)) {
                    Logger2.debug(TAG, "getDefaultDataSlotId: invalid subId=" + subId + ", use default");
                    return android.telephony.SubscriptionManager.INVALID_SIM_SLOT_INDEX;
                }
                // getActiveSubscriptionInfo gives null when the id has no active subscription, for
                // example after that SIM is removed.
                SubscriptionInfo subInfo = sm.getActiveSubscriptionInfo(subId);
                if (subInfo == null) {
                    Logger2.debug(TAG, "getDefaultDataSlotId: subInfo is null, use default");
                    return android.telephony.SubscriptionManager.INVALID_SIM_SLOT_INDEX;
                }

                int slotId = subInfo.getSimSlotIndex();
                Logger2.infoParts(TAG, "getDefaultDataSlotId: slotId=", slotId, ", carrier=", subInfo.getCarrierName());
                return slotId;
            } else {
                // SDK 24以下，无法获取上网卡
                Logger2.debug(TAG, "getDefaultDataSlotId: SDK version too low, use default");
                return android.telephony.SubscriptionManager.INVALID_SIM_SLOT_INDEX;
            }
        } catch (SecurityException e) {
            // 权限不足，返回默认值
            Logger2.warn(TAG, "getDefaultDataSlotId: missing READ_PHONE_STATE permission, use default");
            return android.telephony.SubscriptionManager.INVALID_SIM_SLOT_INDEX;
        } catch (Exception e) {
            // 其他异常，返回默认值
            Logger2.error(TAG, "getDefaultDataSlotId error: ", e);
            return android.telephony.SubscriptionManager.INVALID_SIM_SLOT_INDEX;
        }
    }

    /**
     * 检查 SubscriptionId 是否有效（兼容非 API 29+ 设备）
     */
    private static boolean isValidSubId(int subId) {
        // Below API 29 the platform check is not used and any id of 0 or more is accepted, so the
        // platform's invalid id of -1 is rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return SubscriptionManager.isValidSubscriptionId(subId);
        }
        return subId > -1;
    }
}
