/*
 * Declares the operations for keeping app shield records in step with the server: per-user CRC
 * lookup, saving and updating shield status, removing or resetting records, resubmitting entries,
 * enabling sync per user, and recording sync success or failure.
 */
package app.shield;

import com.vivo.push.IPushInterface;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AppShieldManager {
    long getCrcNumber(int userId);

    void markShieldUpdate(String packageName, IPushInterface.AppIdentity appIdentity);

    void markSyncSuccess();

    void removeShieldInfos(Set<IPushInterface.AppIdentity> appIdentities);

    void reportSyncFailure(boolean flag, int type, int source);

    void resetShieldInfos();

    void saveShieldStatus(String packageName, int userId, int status, int source);

    void setSyncEnabled(int userId, boolean enabled);

    void syncShieldInfos(List<AppShieldInfo> shieldInfos, int reportType, int reportCount);

    void updateShieldStatus(Map<IPushInterface.AppIdentity, Integer> statusMap);
}
