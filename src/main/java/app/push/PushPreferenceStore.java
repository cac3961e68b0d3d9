/*
 * Persists push-service settings and device records as key-value pairs in one preference file,
 * serving as both the PushSettings and the DataClearStore view of it. Most getters read one key
 * with a fixed default, and each setter writes that key, so a value written by one method is
 * returned by its paired getter. Per-package settings are keyed by user id and package name. Two
 * migration methods move values from older keys that lack the user id. Every read and write goes
 * through the PreferenceStore created in initPrefs.
 */
package app.push;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import app.dataclear.DataClearStore;
import app.util2.Logger2;
import app.util2.PreferenceStore;
import com.vivo.push.PushInterfaceManager;

public class PushPreferenceStore implements PushSettings, DataClearStore {

    /**
     * Assigned only when initPrefs gets a non-null context. The methods below use it without a
     * null check, so they need a store built with a non-null context.
     */
    private PreferenceStore prefs;

    public PushPreferenceStore(Context context) {

        initPrefs(context);
    }

    /**
     * Synchronized on this instance. The file name is fixed, so every PushPreferenceStore is
     * initialized with the same one.
     */
    private synchronized void initPrefs(Context context) {

        if (context != null) {
            prefs = new PreferenceStore();
            prefs.init(context, "com.vivo.push_preferences.pushoperate");
        }
    }

    @Override
    public String getPictureShowControlKey() {
        return prefs.getString("picture_show_control_key", "");
    }

    @Override
    public void setNextUploadTime(long nextUploadTime) {
        prefs.putLong("nextUploadTime", nextUploadTime);
    }

    @Override
    public void setHasInitLastAppActiveTime(boolean isInit) {
        prefs.putBoolean(
                "push_has_init_last_app_active_time",
                isInit
        );
    }

    @Override
    public void setLastDeleteSqlTime(long l){
        prefs.putLong("last_delete_sql_time", l);
    }

    @Override
    public int getNoticeIndependentGroupExperimentVersion() {
        return prefs.getInt(
                "notice_independent_group_experiment_version",
                0
        );
    }

    @Override
    public long getDbErrorKillProcessData() {
        return prefs.getLong("db_error_killprocess_data", 0);
    }

    @Override
    public long getDeleteUninstallSubdataTime() {
        return prefs.getLong("delete_uninstall_subdata_time", 0);
    }

    @Override
    public void setCatalogMessageLastShowTime(long time) {
        prefs.putLong("catalog_message_last_showtime", time);
    }

    @Override
    public long getBusinessNoticeProtectionEndTime() {
        return prefs.getLong("business_notice_protection_end_time", 0);
    }

    @Override
    public String getDeviceVaid() {
        return prefs.getString("device_vaid", "");
    }

    @Override
    public void setAlertModeValue(String pkg,int userId,long value){
        // Key format is userId_pkg_NRSIO; for example, user 10 and package a.b give 10_a.b_NRSIO.
        // migrateAlertModeState and clearAlertModeState use the same per-user key.
        prefs.putLong(userId + "_" + pkg + "_NRSIO",value);
    }

    @Override
    public void setDbErrorKillProcessData(long newTime) {
        prefs.putLong("db_error_killprocess_data", newTime);
    }

    @Override
    public boolean isSyncHeartbeatToSystemSuccess() {
        return prefs.getBoolean("is_sync_heartbeat_to_system_success", false);
    }

    @Override
    public void setDeviceAndroidId(String value) {
        prefs.putString("device_androidId", value);
    }

    @Override
    public long getNextUploadTime() {
        return prefs.getLong("nextUploadTime", 0L);
    }

    @Override
    public void setSleepModeSyncServerSuccess(boolean success) {
        prefs.putBoolean("sleep_mode_sync_server_success_state", success);
    }

    @Override
    public int getLastLocalNotifyId() {
        // Returns -30000000 when nothing is stored, so that is the value seen before the first
        // setLastLocalNotifyId.
        return prefs.getInt("last_local_notify_id", -30000000);
    }

    @Override
    public void clearUncaughtExceptionContent() {
        prefs.remove("uncaught_exception_content");
    }

    @Override
    public long getLastDeleteSqlTime() {
        return prefs.getLong("last_delete_sql_time", 0L);
    }

    @Override
    public void setLastTimeCheckShieldModelUpdate(long time) {
        prefs.putLong("last_time_check_shield_model_update", time);
    }

    @Override
    public long getKeyLastUpdateProtectionTime() {
        return prefs.getLong("key_last_update_protection_time", 0L);
    }

    @Override
    public String getBuildVersionNumber() {
        return prefs.getString("com.vivo.pushservice.build_version_number", "");
    }

    // For the current user, a value stored under the legacy key without user prefix is moved to the per-user key.
    @Override
    public boolean migrateAllowNotificationsState(String pkg, int userId) {
        String userKey = userId + "_" + pkg + "_ANSIO";
        // A missing key reads as the default 0, so both a missing key and a stored value of 0 or
        // below count as unset.
        boolean userState = prefs.getLong(userKey, 0) > 0L;
        if (userState) {
            return true;
        }
        // The legacy key has no user id, so it is consulted only for the user this process runs
        // as. For any other user, an unset per-user value makes the method return false.
        if (userId == PushInterfaceManager.getInstance().getMyUserId()) {
            String normalKey = pkg + "_ANSIO";
            long normalState = prefs.getLong(normalKey, 0);
            if (normalState > 0L) {
                // The value is copied before the legacy key is removed, so a later call finds the
                // per-user value and returns true at once.
                prefs.putLong(userKey, normalState);
                prefs.remove(normalKey);
                Logger2.logJoined("PushSpOperateImpl", "migrate isOpenAllowNotificationsCompleted oldKey=", normalKey, " -> newKey=", userKey);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDeviceUuidKey(String value) {
        prefs.putString("device_uuid_key", value);
    }

    @Override
    public String getUncaughtExceptionContent() {
        return prefs.getString("uncaught_exception_content", "");
    }

    @Override
    public void setDeviceUuid(String value) {
        prefs.putString("device_uuid", value);
    }

    @Override
    public void setAppShieldCheckTime(long time) {
        prefs.putLong("app_shield_check_time", time);
    }

    @Override
    public String getSubstateInstruction4() {
        return getSubstateInstructionAt(4);
    }

    // For the current user, a value stored under the legacy key without user prefix is moved to the per-user key.
    @Override
    public boolean migrateAlertModeState(String pkg, int userId) {
        String userKey = userId + "_" + pkg + "_NRSIO";
        boolean userState = prefs.getLong(userKey, 0) > 0L;
        if (userState) {
            return true;
        }
        if (userId == PushInterfaceManager.getInstance().getMyUserId()) {
            String normalKey = pkg + "_NRSIO";
            long normalState = prefs.getLong(normalKey, 0);
            if (normalState > 0L) {
                prefs.putLong(userKey, normalState);
                prefs.remove(normalKey);
                Logger2.logJoined("PushSpOperateImpl", "migrate isOpenAlertModeCompleted oldKey=", normalKey, " -> newKey=", userKey);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSyncHeartbeatToSystemSuccess(boolean success) {
        prefs.putBoolean("is_sync_heartbeat_to_system_success", success);
    }

    @Override
    public void setDeviceImei(String value) {
        prefs.putString("device_imei", value);
    }

    @Override
    public void setLocalModelVersion(String model, String oriVersion) {
        String key = "local_model_version_for_" + model;
        prefs.putString(key, oriVersion);
    }

    @Override
    public String getLastReportAppInNetEventDay() {
        return prefs.getString("key_last_report_app_in_net_event_day", "");
    }

    @Override
    public long getLastClearClientLogTime() {
        return prefs.getLong("last_clear_client_log_time", 0L);
    }

    @Override
    public long getAppShieldCheckTime() {
        return prefs.getLong("app_shield_check_time", 0);
    }

    @Override
    public void clearAllowNotificationsState(String pkg, int userId) {
        // For the current user the legacy key is removed too, so a later
        // migrateAllowNotificationsState cannot copy an old value back into the per-user key.
        prefs.remove(userId + "_" + pkg + "_ANSIO");
        if (userId == PushInterfaceManager.getInstance().getMyUserId()) {
            prefs.remove(pkg + "_ANSIO");
        }
    }

    @Override
    public void disableCreatePushChannelPatch() {
        // isCreatePushChannelPatch defaults to true, so the flag reads true until this has written
        // false.
        prefs.putBoolean("create_pushchannel_patch", false);
    }

    @Override
    public void setRegisterCheckFailData(String value) {
        prefs.putString("push.register.checkefail.data", value);
    }

    @Override
    public void setDeleteUninstallSubdataFlag(boolean value) {
        prefs.putBoolean("delete_uninstall_subdata_flag", value);
    }

    @Override
    public String getRegisterCheckFailData() {
        // Unlike most string getters here, this defaults to null rather than an empty string, so
        // callers must handle null when nothing is stored.
        return prefs.getString("push.register.checkefail.data", null);
    }

    @Override
    public String getDeviceEmmcid() {
        return prefs.getString("device_emmcid", "");
    }

    @Override
    public void setBusinessNoticeProtectionEndTime(long noticeProtectionEndTime) {
        prefs.putLong("business_notice_protection_end_time", noticeProtectionEndTime);
    }

    @Override
    public boolean isDeleteUninstallSubdataFlag() {
        return prefs.getBoolean("delete_uninstall_subdata_flag", false);
    }

    @Override
    public void setSubstateInstruction(int index, String value) {
        // The key is substateinstruction followed by the index; for example, index 3 gives
        // substateinstruction3. The index is not range-checked, and the numbered getters and
        // setters 1 to 4 all go through this key scheme.
        prefs.putString("substateinstruction" + String.valueOf(index), value);
    }

    @Override
    public String getSubstateInstruction1() {
        return getSubstateInstructionAt(1);
    }

    public String getSubstateInstructionAt(int index) {
        return prefs.getString("substateinstruction" + String.valueOf(index), "");
    }

    @Override
    public void clearWaitToDeleteModelList() {
        prefs.remove("key_wait_to_delete_model_list");
    }

    @Override
    public void setUncaughtExceptionContent(String content) {
        prefs.putString("uncaught_exception_content", content, true);
    }

    @Override
    public void setKeyLastUpdateProtectionTime(long time) {
        prefs.putLong("key_last_update_protection_time", time);
    }

    @Override
    public String getDeviceUuidKey() {
        return prefs.getString("device_uuid_key", "");
    }

    @Override
    public void setIllegalRegisterTime(long time) {
        prefs.putLong("illegal_register_time", time);
    }

    @Override
    public int getAutoSubscribeCount() {
        return prefs.getInt("auto_subscribe_count", 0);
    }

    @Override
    public void setBuildVersionNumber(String value) {
        prefs.putString("com.vivo.pushservice.build_version_number", value);
    }

    @Override
    public void addWaitToDeleteModel(String model) {
        // A missing list reads as null and starts a new set. Adding a model that is already
        // present leaves the set unchanged, as Set ignores duplicates, and the whole set is then
        // written back.
        Set<String> models = getWaitToDeleteModelList();
        if (models == null) {
            models = new HashSet<>();
        }
        models.add(model);
        prefs.putStringSet("key_wait_to_delete_model_list", models);
    }

    @Override
    public long getAppShieldClearUninstallTime() {
        return prefs.getLong("app_shield_clear_uninstall_time", 0L);
    }

    @Override
    public void clearNoticeIndependentGroupExperimentVersion() {
        // After removal, getNoticeIndependentGroupExperimentVersion falls back to its default of
        // 0.
        prefs.remove("notice_independent_group_experiment_version");
    }

    @Override
    public Set<String> getWaitToDeleteModelList() {
        return prefs.getStringSet("key_wait_to_delete_model_list", null);
    }

    @Override
    public void setDeviceVaidValue(String deviceVaid) {
        prefs.putString("device_vaid", deviceVaid);
    }

    @Override
    public String getDeviceUfsid() {
        return prefs.getString("device_ufsid", "");
    }

    @Override
    public String getDeviceUuid() {
        return prefs.getString("device_uuid", "");
    }

    @Override
    public boolean isSubdataMigration() {
        return prefs.getBoolean("subdatamigration", false);
    }

    @Override
    public void setDeviceEmmcid(String value) {
        prefs.putString("device_emmcid", value);
    }

    @Override
    public void setLastLocalNotifyId(int notifyId) {
        prefs.putInt("last_local_notify_id", notifyId);
    }

    @Override
    public String getDeviceImei() {
        return prefs.getString("device_imei", "");
    }

    @Override
    public void setDeviceUfsid(String value) {
        prefs.putString("device_ufsid", value);
    }

    @Override
    public void setDataCleared(int isCleared) {
        // Stored as an int; getDataClearedState reads it back and returns 0 when it is absent.
        prefs.putInt(
                "clear_data_flag",
                isCleared
        );
    }

    @Override
    public void setAllowNotificationsTime(String pkg, int userId, long time) {
        prefs.putLong(userId + "_" + pkg + "_ANSIO", time);
    }

    @Override
    public void setSubstateInstruction2(String value) {
        setSubstateInstruction(2, value);
    }

    @Override
    public String getLocalOpenid() {
        return prefs.getString("local_openid", "");
    }

    @Override
    public boolean isHasInitLastAppActiveTime() {
        return prefs.getBoolean("push_has_init_last_app_active_time", false);
    }

    @Override
    public void setCurrentSubscribeDate(String date) {
        prefs.putString("current_subscribe_date", date);
    }

    @Override
    public void setNoticeIndependentGroupExperimentVersion(int newVersion) {
        prefs.putInt("notice_independent_group_experiment_version", newVersion);
    }

    @Override
    public void setEntryPhoneEventReportDate(String date) {
        prefs.putString("entry_phone_event_report_date", date);
    }

    @Override
    public String getSubstateInstruction2() {
        return getSubstateInstructionAt(2);
    }

    @Override
    public void updateLastReportCompleteTime() {
        // Stores the current wall-clock time in milliseconds, so getLastReportCompleteTime returns
        // 0 until this is first called.
        prefs.putLong("last_report_complete_time", System.currentTimeMillis());
    }

    @Override
    public String getDeviceAndroidId() {
        return prefs.getString("device_androidId", "");
    }

    @Override
    public long getLastReportCompleteTime() {
        return prefs.getLong("last_report_complete_time", 0L);
    }

    @Override
    public String getSubstateInstruction3() {
        return getSubstateInstructionAt(3);
    }

    @Override
    public long getCatalogMessageLastShowTime() {
        return prefs.getLong("catalog_message_last_showtime", 0);
    }

    @Override
    public void setLastReportAppInNetEventDay(String date) {
        prefs.putString("key_last_report_app_in_net_event_day", date);
    }

    @Override
    public void setSubstateInstruction3(String value) {
        setSubstateInstruction(3, value);
    }

    @Override
    public void setPictureShowControlKey(String controlKey) {
        // A null key is ignored and any stored value is kept, so this method cannot clear the key.
        if (controlKey != null) {
            prefs.putString("picture_show_control_key", controlKey);
        }
    }

    @Override
    public String getLocalModelVersion(String model) {
        // The key is local_model_version_for_ followed by the model name, matching
        // setLocalModelVersion. An empty string means no version is stored for that model.
        String key = "local_model_version_for_" + model;
        String date = prefs.getString(key, "");
        return date;
    }

    @Override
    public void setCatalogMessageKey(String value) {
        prefs.putString("catalog_message_key", value);
    }

    @Override
    public void setSubstateInstruction1(String value) {
        setSubstateInstruction(1, value);
    }

    @Override
    public void setLocalOpenid(String localOpenid) {
        prefs.putString("local_openid", localOpenid);
    }

    @Override
    public void clearAlertModeState(String pkg, int userId) {
        prefs.remove(userId + "_" + pkg + "_NRSIO");
        // For the current user, the legacy key is removed too, so migrateAlertModeState cannot
        // restore an old value.
        if (userId == PushInterfaceManager.getInstance().getMyUserId()) {
            prefs.remove(pkg + "_NRSIO");
        }
    }

    @Override
    public String getEntryPhoneEventReportDate() {
        return prefs.getString("entry_phone_event_report_date", "");
    }

    @Override
    public boolean isCreatePushChannelPatch() {
        return prefs.getBoolean("create_pushchannel_patch", true);
    }

    @Override
    public void setDeleteUninstallSubdataTime(long value) {
        prefs.putLong("delete_uninstall_subdata_time", value);
    }

    @Override
    public void setAppShieldClearUninstallTime(long l) {
        prefs.putLong("app_shield_clear_uninstall_time", l);
    }

    @Override
    public long getLastTimeCheckShieldModelUpdate() {
        return prefs.getLong("last_time_check_shield_model_update", 0L);
    }

    @Override
    public void setSubdataMigration(boolean hasMigration) {
        prefs.putBoolean("subdatamigration", hasMigration);
    }

    @Override
    public void setAutoSubscribeCount(int count) {
        prefs.putInt("auto_subscribe_count", count);
    }

    @Override
    public int getDataClearedState() {
        return prefs.getInt("clear_data_flag", 0);
    }

    @Override
    public String getCatalogMessageKey() {
        return prefs.getString("catalog_message_key", "");
    }

    @Override
    public long getIllegalRegisterTime() {
        return prefs.getLong("illegal_register_time", 0L);
    }

    @Override
    public void setLastClearClientLogTime(long time) {
        prefs.putLong("last_clear_client_log_time", time);
    }

    @Override
    public String getCurrentSubscribeDate() {
        return prefs.getString("current_subscribe_date", "");
    }

    @Override
    public boolean isSleepModeSyncServerSuccess() {
        return prefs.getBoolean("sleep_mode_sync_server_success_state", false);
    }

    @Override
    public void setSubstateInstruction4(String value) {
        setSubstateInstruction(4, value);
    }

    /** Removes every value of this store (service reset). */
    @Override
    public void clear() {
        prefs.clear();
    }
}
