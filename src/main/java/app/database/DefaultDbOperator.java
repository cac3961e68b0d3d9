/*
 * Stores and reads push-related app data in one SQLite database reached through a shared
 * `AppMessageHelper`. Covered tables include app sync records, daily statistics, per-app switches,
 * profiles, business-data JSON, message event context, shield info and shield records. Every
 * public method gets the writable database on each call and returns a fallback when that database
 * is null: a status code, false, null or an empty collection. Most failures are logged and turned
 * into such a code rather than thrown. Multi-row writes run inside a transaction that is rolled
 * back unless every step completes.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import ad.util.MessageIdentity;

import app.behavior.ModelRecord;
import app.behavior.NotificationBarStats;
import app.behavior.NotifyRecord;
import app.report2.AppReportUtils;
import app.message.ExceptionMsgReporter;
import app.report2.AppReportUtils;
import app.shield.AppShieldInfo;
import app.util2.CollectionUtils;
import app.util2.DateUtils2;
import app.util2.Logger2;

import com.vivo.push.IPushInterface;
import com.vivo.push.appreport.db.AppMessageHelper;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.request.command.switches.AppSwitchSet;
import com.vivo.push.restructure.request.command.switches.SwitchStore;
import com.vivo.push.restructure.request.command.switches.UserSwitchDS;

import push.appcheck.AppBusinessData;
import push.appcheck.AppBusinessDataStore;

import report.CountHolder;
import report.SyncItem;

import profile.ProfileInfo;
import v3.ProfileStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements four store interfaces over the same helper, so callers of any one of them share one
 * database connection and one instance.
 */
public class DefaultDbOperator implements PushRegistry, SwitchStore, ProfileStore, AppBusinessDataStore {
    /**
     * Set once in the constructor and never replaced; each method asks it for the writable
     * database again rather than caching the `SQLiteDatabase`.
     */
    private AppMessageHelper dbHelper;

    /**
     * Holder idiom: `INSTANCE` is created only when `getInstance` first touches this class, and
     * the JVM's class initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final DefaultDbOperator INSTANCE = new DefaultDbOperator();
    }

    /**
     * Returns the single shared operator; the first call triggers construction and so needs
     * `PushCoreController` to already hold a context.
     */
    public static synchronized DefaultDbOperator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that the holder is the only way to create an instance.
     */
    private DefaultDbOperator() {
        // The helper is obtained from the controller's context at construction time, so a context
        // set later is never seen by this instance.
        this.dbHelper = AppMessageHelper.getInstance(PushCoreController.getInstance().getContext());
    }

    /**
     * Maps a `SyncItem` to `app_sync_table` columns; `findClient` and `getAllClients` read the
     * same columns back into the same setters.
     */
    private ContentValues buildAppSyncValues(SyncItem info) {
        ContentValues values = new ContentValues();
        values.put("package", info.getPkgName());
        values.put("install", Integer.valueOf(info.getInstall()));
        values.put("updateTime", Long.valueOf(info.getUpdateTime()));
        // Open is written as 1 and closed as 2; the readers treat only 1 as open, so any other
        // stored value reads back as closed.
        values.put("isOpen", Integer.valueOf(info.isOpen() ? 1 : 2));
        values.put("appVersion", Integer.valueOf(info.getVersionCode()));
        values.put("appSwitch", Integer.valueOf(info.getAppSwitch()));
        values.put("appTag", info.getAppTag());
        // The `appId` column holds `getAppOrigin()` and the `appOrigin` column holds
        // `getAppSource()`; the readers use the same crossing, so values round-trip unchanged.
        values.put("appId", info.getAppOrigin());
        values.put("appOrigin", info.getAppSource());
        values.put("userId", info.getUserId());
        // The whole item is also kept as JSON in `extra`, which the readers pass to `fromJson`
        // after setting the single columns.
        values.put("extra", info.toJson());
        return values;
    }

    /**
     * Walks every row of the cursor from the first and builds one `AppShieldInfo` per row; a null
     * cursor gives an empty list.
     */
    private List<AppShieldInfo> cursorToShieldInfoList(Cursor cursor) {
        // A `CopyOnWriteArrayList` is returned; callers copy it into their own list or read
        // element 0.
        List<AppShieldInfo> list = new CopyOnWriteArrayList<>();
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // Optional columns are looked up with `getColumnIndex`, which returns -1 when
                // absent. Each then falls back to a default: shield_src -1, notify_switch_status
                // 0, sync_status 0, sync_time 0 and opt_time 0.
                int srcIndex = cursor.getColumnIndex("shield_src");
                int shieldSrc = -1;
                if (srcIndex != -1) {
                    shieldSrc = cursor.getInt(srcIndex);
                }
                int notifySwitchIndex = cursor.getColumnIndex("notify_switch_status");
                int notifySwitch = 0;
                if (notifySwitchIndex != -1) {
                    notifySwitch = cursor.getInt(notifySwitchIndex);
                }
                // Only pkg, userId and appId use `getColumnIndexOrThrow`, so a result set without
                // one of them throws and the caller's catch handles it.
                AppShieldInfo info = new AppShieldInfo(cursor.getString(cursor.getColumnIndexOrThrow("pkg")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("userId")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("appId")), shieldSrc, notifySwitch);
                int syncStatusIndex = cursor.getColumnIndex("sync_status");
                info.setSyncStatus(syncStatusIndex != -1 ? cursor.getInt(syncStatusIndex) : 0);
                int syncTimeIndex = cursor.getColumnIndex("sync_time");
                long optTime = 0L;
                info.setSyncSuccessTime(syncTimeIndex != -1 ? cursor.getLong(syncTimeIndex) : 0L);
                int optTimeIndex = cursor.getColumnIndex("opt_time");
                if (optTimeIndex != -1) {
                    optTime = cursor.getLong(optTimeIndex);
                }
                info.setOptTime(optTime);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Writes every column that `cursorToShieldInfoList` reads, so a stored item reads back with
     * the same fields.
     */
    private ContentValues buildShieldInfoValues(AppShieldInfo appShieldInfo) {
        ContentValues values = new ContentValues();
        values.put("pkg", appShieldInfo.getPackageName());
        values.put("userId", Integer.valueOf(appShieldInfo.getUserId()));
        values.put("appId", Integer.valueOf(appShieldInfo.getAppId()));
        values.put("notify_switch_status", Integer.valueOf(appShieldInfo.getNotifySwitchStatus()));
        values.put("sync_status", Integer.valueOf(appShieldInfo.getSyncStatus()));
        values.put("sync_time", Long.valueOf(appShieldInfo.getSyncSuccessTime()));
        values.put("opt_time", Long.valueOf(appShieldInfo.getOptTime()));
        values.put("shield_src", Integer.valueOf(appShieldInfo.getShieldSource()));
        return values;
    }

    /**
     * Returns 0 whether or not a row matched, 6015 when no database is available, and 6016 when
     * the delete throws.
     */
    @Override
    public int removeAppBusinessData(IPushInterface.AppIdentity appIdentity) {
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            // Rows are keyed by package name plus user id; the id is bound as its decimal string.
            db.delete("app_info_extension_table", "pkg = ? and userId =? ",
                    new String[]{appIdentity.getPackageName(), String.valueOf(appIdentity.getUserId())});
            return 0;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 6016;
        }
    }

    /**
     * Inserts a statistics row built from the holder, then deletes rows dated before a cutoff;
     * nothing is returned, and failures are only logged.
     */
    @Override
    public void removeClient(CountHolder countHolder) {
        ContentValues values = buildStatisticsValues(countHolder);
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return;
            }
            // `insertOrThrow` sits in the same try as the prune, so a failed insert also skips the
            // cleanup below.
            db.insertOrThrow("app_statistics_table", null, values);
            // The cutoff is current epoch seconds minus 2592000 seconds, which is 30 days (30 ×
            // 86400), and is formatted by `DateUtils2.formatDate` before comparison. The
            // create_date column is compared as text against it.
            db.delete("app_statistics_table", "create_date < ? ",
                    new String[]{DateUtils2.formatDate((System.currentTimeMillis() / 1000L) - 2592000L)});
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "addPackage:", e);
        }
    }

    /**
     * Used for first-time storage; the whole `AppBusinessData` goes into `support_data_ds` as
     * JSON.
     */
    private ContentValues buildExtensionValues(IPushInterface.AppIdentity appIdentity, AppBusinessData info) {
        ContentValues values = new ContentValues();
        values.put("pkg", appIdentity.getPackageName());
        values.put("userId", Integer.valueOf(appIdentity.getUserId()));
        values.put("support_data_ds", info.writeToJsonStr());
        return values;
    }

    /**
     * Used when a row already exists: `oldData` is changed in place so that it takes only the
     * switch flags and privacy flag from `info`. Every other field of the stored JSON is kept.
     */
    private ContentValues buildExtensionUpdateValues(IPushInterface.AppIdentity appIdentity, AppBusinessData info,
            AppBusinessData oldData) {
        ContentValues values = new ContentValues();
        values.put("pkg", appIdentity.getPackageName());
        values.put("userId", Integer.valueOf(appIdentity.getUserId()));
        // Each compare-then-set only copies a differing value, so the result is the same as
        // unconditional assignment of these two flags.
        if (oldData.getSwitchFlags() != info.getSwitchFlags()) {
            oldData.setSwitchFlags(info.getSwitchFlags());
        }
        if (oldData.getPrivacyAgreeFlag() != info.getPrivacyAgreeFlag()) {
            oldData.setPrivacyAgreeFlag(info.getPrivacyAgreeFlag());
        }
        // The merged old object, not `info`, is serialised, which is what keeps the untouched
        // fields.
        values.put("support_data_ds", oldData.writeToJsonStr());
        return values;
    }

    /**
     * Returns the stored business data for one package and user, or null when there is no row, no
     * database or any exception.
     */
    @Override
    public AppBusinessData loadAppBusinessData(IPushInterface.AppIdentity appIdentity) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return null;
            }
            cursor = db.query("app_info_extension_table", null, "pkg =? and userId =? ",
                    new String[]{appIdentity.getPackageName(), String.valueOf(appIdentity.getUserId())}, null, null, null);
            // `moveToFirst` positions the cursor before `cursorToExtensionData` reads the current
            // row; when it returns false there are no rows.
            return cursor.moveToFirst() ? cursorToExtensionData(cursor) : null;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return null;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    /**
     * Reads only the row the cursor is on, so callers must position it first; a null or empty
     * cursor yields null.
     */
    private AppBusinessData cursorToExtensionData(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            return null;
        }
        String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
        Logger2.debugValues("DefaultDBOperatorImpl", "cursorToAppSupportSwitchDS() count = ", cursor.getCount(), " pkg= ", pkg);
        // The JSON in `support_data_ds` is turned back into an object by the type's
        // `JSON_CREATOR`; the pkg value above is read only for logging.
        return AppBusinessData.JSON_CREATOR.createFromJsonStr(cursor.getString(cursor.getColumnIndex("support_data_ds")));
    }

    /**
     * Replaces the entire shield table with `items` in one transaction and returns the count
     * inserted. It returns 6015 without a database and 6016 on any failure.
     */
    public int replaceAllShieldInfo(List<AppShieldInfo> items) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                Logger2.error("DefaultDBOperatorImpl", "replaceAllShieldInfo Database instance is null");
                return 6015;
            }
            // The delete-all and every insert share this transaction. If any later step throws,
            // `setTransactionSuccessful` is skipped and `endTransaction` rolls the delete back
            // too. The old rows then survive.
            db.beginTransaction();
            Logger2.debug("DefaultDBOperatorImpl", "replaceAllShieldInfo Transaction started");
            Logger2.info("DefaultDBOperatorImpl",
                    "replaceAllShieldInfo Cleared table, deleted " + db.delete("shield_info_table", null, null) + " rows");
            int result = 0;
            // An empty or null list still commits, leaving the table empty and returning 0.
            if (CollectionUtils.isEmpty(items)) {
                Logger2.info("DefaultDBOperatorImpl", "replaceAllShieldInfo Inserting empty list, table cleared");
            } else {
                // Null entries are skipped and not counted. Example: [a, null, b] gives a result
                // of 2 when both inserts succeed.
                for (AppShieldInfo shieldInfo : items) {
                    if (shieldInfo == null) {
                        Logger2.warn("DefaultDBOperatorImpl", "replaceAllShieldInfo Skipping null AppShieldInfo item");
                        continue;
                    }
                    ContentValues values = buildShieldInfoValues(shieldInfo);
                    try {
                        if (db.insertOrThrow("shield_info_table", null, values) != -1L) {
                            result++;
                        } else {
                            Logger2.warn("DefaultDBOperatorImpl",
                                    "replaceAllShieldInfo Insert failed for: " + shieldInfo.getPackageName());
                        }
                    } catch (Exception e) {
                        // any failed insert aborts the whole replacement
                        throw new RuntimeException("Insert failed for " + shieldInfo.getPackageName(), e);
                    }
                }
            }
            // Reached only when every insert has succeeded, so the commit covers the full
            // replacement.
            db.setTransactionSuccessful();
            Logger2.info("DefaultDBOperatorImpl", "Transaction succeeded, inserted " + result + " items");
            return result;
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "Critical error in replace operation", e);
            ExceptionMsgReporter.reportError(8, "replaceAllShieldInfoAtomic failed: " + e.getMessage());
            return 6016;
        } finally {
            try {
                // `inTransaction` guards `endTransaction` for the early exits where no transaction
                // was begun. Errors while ending are only logged so that they cannot replace the
                // return value.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                    Logger2.debug("DefaultDBOperatorImpl", "Transaction ended");
                }
            } catch (Exception e) {
                Logger2.errorWithCause("DefaultDBOperatorImpl", "Error ending transaction", e);
            }
        }
    }

    /**
     * Upserts each item with `replace` inside one transaction and returns how many rows were
     * written. It returns 6015 without a database and 6016 if anything throws, in which case the
     * whole batch is rolled back.
     */
    public int addOrUpdateShieldInfos(List<AppShieldInfo> list) {
        SQLiteDatabase db = null;
        int result;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            db.beginTransaction();
            result = 0;
            // A null `list` throws here and is reported as 6016.
            for (AppShieldInfo appShieldInfo : list) {
                // `replace` returns the new row id, or -1 on failure, so only positive ids are
                // counted; null items are skipped.
                if (appShieldInfo != null && db.replace("shield_info_table", null, buildShieldInfoValues(appShieldInfo)) > 0L) {
                    result++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "addOrUpdateShieldInfoList ", e);
            ExceptionMsgReporter.reportError(8, Logger2.getStackTrace(e));
            result = 6016;
        } finally {
            // Ending without `setTransactionSuccessful` having run rolls back every replace done
            // so far.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        Logger2.infoValues("DefaultDBOperatorImpl", "addOrUpdateShieldInfoList  , addCount= ", result);
        return result;
    }

    /**
     * Deletes shield rows whose opt_time is older than `daysThreshold` days and whose
     * notify_switch_status is 3. Returns the count deleted, or -1 on no database or error.
     */
    public int clearUninstalledShields(long daysThreshold) {
        // Example: daysThreshold 7 gives a cutoff of now − 7 × 86400000 = now − 604800000 ms, so
        // opt_time must be a millisecond timestamp for this to match.
        long cutoffTime = System.currentTimeMillis() - daysThreshold * 86400000L;
        int deleted = -1;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return -1;
            }
            deleted = db.delete("shield_info_table", "opt_time < ? and  notify_switch_status = ? ",
                    new String[]{String.valueOf(cutoffTime), String.valueOf(3)});
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "clearUnInstallAppShieldInfoItem error", e);
        }
        Logger2.debug("DefaultDBOperatorImpl", "clearUnInstallAppShieldInfoItem delCount = " + deleted);
        return deleted;
    }

    /**
     * Returns a record already carrying the message id and user id, filled from the first matching
     * row when there is one. If no row matches or the query fails, the bare record is still
     * returned.
     */
    public ModelRecord queryMsgEventContext(MessageIdentity identity) {
        if (identity == null) {
            return null;
        }
        // Built before the query, so the caller gets a non-null record even without a match; null
        // comes only from a null identity or a null database.
        ModelRecord record = new ModelRecord(identity.getMessageId(), String.valueOf(identity.getUserId()));
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return null;
            }
            cursor = db.query("event_cxt_table", null, "msg_id = ? and userId = ? ",
                    new String[]{identity.getMessageId(), String.valueOf(identity.getUserId())}, null, null, null);
            // Only the first matching row is used; params, status and package stay unset when
            // there is none.
            if (cursor != null && cursor.moveToFirst()) {
                record.setParams(cursor.getString(cursor.getColumnIndexOrThrow("cxt_info")));
                record.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                record.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package")));
            }
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "queryMsgEventContext", e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return record;
    }

    /**
     * Returns every shield row for one user. The list is empty when nothing matches or the query
     * throws.
     */
    public List<AppShieldInfo> queryShieldAppByUserId(int userId) {
        List<AppShieldInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                // This path returns null, not an empty list, so callers must handle both.
                return null;
            }
            cursor = db.query("shield_info_table", null, "userId=?  ", new String[]{String.valueOf(userId)}, null, null, null);
            if (cursor != null) {
                list.addAll(cursorToShieldInfoList(cursor));
            }
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "queryShieldAppByUserId error", e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Deletes event-context rows whose `time` is older than 259200000 ms (3 × 86400000, three
     * days). Returns the count, or -1 on no database or error.
     */
    public int deleteOldMsgEventContext() {
        // `time` is written with `System.currentTimeMillis()` in `insertMsgEventContext`, so both
        // sides are epoch milliseconds.
        long cutoffTime = System.currentTimeMillis() - 259200000L;
        int deleted = -1;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return -1;
            }
            deleted = db.delete("event_cxt_table", "time < ?", new String[]{String.valueOf(cutoffTime)});
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "deleteOldMsgEventContext error", e);
        }
        Logger2.debug("DefaultDBOperatorImpl", "deleteOldMsgEventContext delCount = " + deleted);
        return deleted;
    }

    /**
     * Removes every shield row that does not belong to `userId` and returns the deleted count, or
     * -1 on no database or error.
     */
    public int clearUserIdMismatchShields(int userId) {
        int deleted = -1;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                Logger2.warn("DefaultDBOperatorImpl", "clearUserIdNotMatchAppShieldInfoItem: DB not available");
                return -1;
            }
            db.beginTransaction();
            // The `IS NULL` term is needed because in SQL `NULL <> ?` is not true. Without it,
            // rows with no user id would survive the cleanup.
            String whereClause = "userId IS NULL OR userId <> ?";
            String[] whereArgs = {String.valueOf(userId)};
            Logger2.debug("DefaultDBOperatorImpl",
                    "clearUserIdNotMatchAppShieldInfoItem clause: userId IS NULL OR userId <> ? for userid: " + userId);
            deleted = db.delete("shield_info_table", whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "clearUserIdNotMatchAppShieldInfoItem error: " + e.getMessage(), e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        Logger2.infoValues("DefaultDBOperatorImpl", " clearUserIdNotMatchAppShieldInfoItem delCount= ", deleted);
        return deleted;
    }

    /**
     * Returns true only when a row was inserted; a null database or any exception gives false.
     */
    public boolean insertMsgEventContext(ModelRecord record) {
        ContentValues values = new ContentValues();
        values.put("msg_id", record.getMessageId());
        values.put("userId", record.getUserId());
        values.put("package", record.getPackageName());
        values.put("cxt_info", record.getParams());
        // The stored time is set here at insert rather than taken from the record, and
        // `deleteOldMsgEventContext` ages rows by it.
        values.put("time", Long.valueOf(System.currentTimeMillis()));
        values.put("type", Integer.valueOf(record.getStatus()));
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            // `insertOrThrow` throws rather than returning -1, so failures reach the catch. A
            // positive row id means success.
            return db.insertOrThrow("event_cxt_table", null, values) > 0L;
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "insertMsgEventContext:", e);
            return false;
        }
    }

    /**
     * Shared by `removeClient` for inserts and `indexOfClient` for updates. `getLabel()` becomes
     * create_date, the key used to find a day's row.
     */
    private ContentValues buildStatisticsValues(CountHolder holder) {
        ContentValues values = new ContentValues();
        values.put("byteSize", Integer.valueOf(holder.getLimit()));
        values.put("count", Integer.valueOf(holder.getCount()));
        values.put("create_date", holder.getLabel());
        return values;
    }

    /**
     * Returns true only when at least one row for this message and user was deleted. A null
     * identity, no database or an exception gives false.
     */
    public boolean deleteMsgEventContext(MessageIdentity messageIdentity) {
        if (messageIdentity == null) {
            return false;
        }
        int deleted;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            deleted = db.delete("event_cxt_table", "msg_id = ? and userId = ? ",
                    new String[]{messageIdentity.getMessageId(), String.valueOf(messageIdentity.getUserId())});
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "deleteMsgEventContext error", e);
            deleted = -1;
        }
        Logger2.debug("DefaultDBOperatorImpl", "deleteMsgEventContext delCount = " + deleted);
        // deleted is -1 after an exception and 0 with no match; both give false.
        return deleted > 0;
    }

    /**
     * Upserts one shield record with `replace`, so a conflicting row is overwritten rather than
     * duplicated. Returns true when a row id above 0 comes back.
     */
    public boolean insertShieldRecord(NotifyRecord record) {
        // The stats cache is cleared before the write is attempted, so it is cleared even when the
        // write then fails.
        NotificationBarStats.clearCache();
        ContentValues values = new ContentValues();
        // Columns come from `NotifyRecord` in this order, and `queryAllShieldRecords` reads pkg
        // and userId back into the constructor in the same order.
        values.put("pkg", record.getMessageId());
        values.put("userId", record.getContent());
        values.put("shield_time", Long.valueOf(record.getTimestamp()));
        values.put("shield_src", Integer.valueOf(record.getType()));
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            return db.replace("shield_record_table", null, values) > 0L;
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "insertShieldRecord:", e);
            return false;
        }
    }

    /**
     * Returns every shield record, or an empty list when no database is available or reading
     * throws. Rows read before an exception are kept.
     */
    public List<NotifyRecord> queryAllShieldRecords() {
        List<NotifyRecord> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return list;
            }
            // No selection arguments and no ordering, so rows come back in the database's own
            // order.
            cursor = db.query("shield_record_table", null, "", null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NotifyRecord record = new NotifyRecord(cursor.getString(cursor.getColumnIndexOrThrow("pkg")),
                            cursor.getString(cursor.getColumnIndexOrThrow("userId")));
                    record.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("shield_time")));
                    record.setType(cursor.getInt(cursor.getColumnIndexOrThrow("shield_src")));
                    list.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "queryAllShield error", e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Inserts the business data for a new package and user, or merges its flags into the stored
     * copy. Returns -1 for null data, 6015 without a database, 6016 on error and 0 on success.
     */
    @Override
    public int saveAppBusinessData(IPushInterface.AppIdentity appIdentity, AppBusinessData info) {
        if (info == null) {
            return -1;
        }
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            db.beginTransaction();
            // The lookup runs on the same helper while the transaction is open, so the read and
            // the following write are done together.
            AppBusinessData oldData = loadAppBusinessData(appIdentity);
            // No stored row means a plain insert of the full object; an existing row is updated
            // with the merged JSON from `buildExtensionUpdateValues`.
            if (oldData == null) {
                db.insertOrThrow("app_info_extension_table", null, buildExtensionValues(appIdentity, info));
            } else {
                db.update("app_info_extension_table", buildExtensionUpdateValues(appIdentity, info, oldData),
                        "pkg =? and userId =? ",
                        new String[]{appIdentity.getPackageName(), String.valueOf(appIdentity.getUserId())});
            }
            db.setTransactionSuccessful();
            return 0;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 6016;
        } finally {
            // `endTransaction` is only called when the database was obtained, which is also the
            // only case where `beginTransaction` ran.
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * In one transaction, inserts a row for each supported switch and updates the row of each
     * changed switch. Both are marked sync_server 1, which `getAllPackages` selects on. Returns 0,
     * or 6015 or 6016.
     */
    @Override
    public int applyChanges(String targetPackageName, List<UserSwitchDS> supportSwitches, List<UserSwitchDS> changeSwitches) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            db.beginTransaction();
            // Null entries in either list are skipped; a null list itself throws and gives 6016.
            for (UserSwitchDS switchDS : supportSwitches) {
                if (switchDS != null) {
                    // An insert that throws rolls back the whole transaction, including inserts
                    // already done in this call.
                    db.insertOrThrow("app_switch_table", null, buildSwitchValues(targetPackageName, switchDS, 1));
                }
            }
            for (UserSwitchDS userSwitchDS : changeSwitches) {
                if (userSwitchDS != null) {
                    // Rows are matched by package and switch id. A changed switch with no existing
                    // row updates nothing and is not inserted.
                    db.update("app_switch_table", buildSwitchValues(targetPackageName, userSwitchDS, 1),
                            "package = ? and switch_id = ?  ", new String[]{targetPackageName, userSwitchDS.getID()});
                }
            }
            db.setTransactionSuccessful();
            return 0;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 6016;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Builds one `ProfileInfo` per row from profile_id alone; a null cursor gives an empty list.
     */
    private List<ProfileInfo> cursorToProfileList(Cursor cursor) {
        List<ProfileInfo> result = new Vector<>();
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result.add(new ProfileInfo(cursor.getString(cursor.getColumnIndex("profile_id"))));
            }
        }
        return result;
    }

    /**
     * Returns 0 on insert, 6018 when SQLite reports a constraint violation, 6016 on any other
     * error and 6015 without a database.
     */
    @Override
    public int insertProfile(String targetPackageName, int userId, ProfileInfo profileInfo) {
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            db.insertOrThrow("app_profile_info_table", null, buildProfileValues(targetPackageName, userId, profileInfo));
            return 0;
        } catch (SQLiteConstraintException e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 6018;
        } catch (Exception e2) {
            Logger2.logException("DefaultDBOperatorImpl", e2);
            return 6016;
        }
    }

    /**
     * Deletes every profile for the package and user; returns 0 even when nothing matched.
     */
    @Override
    public int deleteProfiles(String targetPackageName, int userId) {
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            db.delete("app_profile_info_table", "package = ? and userId = ? ",
                    new String[]{targetPackageName, String.valueOf(userId)});
            return 0;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 6016;
        }
    }

    /**
     * Deletes one profile matched by package, profile id and user id; returns 0 even when no row
     * matched.
     */
    @Override
    public int deleteProfile(String targetPackageName, int userId, ProfileInfo profileInfo) {
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            db.delete("app_profile_info_table", "package = ? and profile_id = ? and userId = ? ",
                    new String[]{targetPackageName, profileInfo.getProfileId(), String.valueOf(userId)});
            return 0;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 6016;
        }
    }

    /**
     * Maps a profile to the three columns that the query and delete methods match on.
     */
    private ContentValues buildProfileValues(String targetPackageName, int userId, ProfileInfo info) {
        ContentValues values = new ContentValues();
        values.put("package", targetPackageName);
        values.put("profile_id", info.getProfileId());
        values.put("userId", Integer.valueOf(userId));
        return values;
    }

    /**
     * Returns the profile list for a package and user, or an empty `Vector` when no database is
     * available or the query throws.
     */
    @Override
    public List<ProfileInfo> queryProfiles(String targetPackageName, int userId) {
        Vector<ProfileInfo> vector = new Vector<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return vector;
            }
            cursor = db.query("app_profile_info_table", null, "package=? and userId =? ",
                    new String[]{targetPackageName, String.valueOf(userId)}, null, null, null);
            // The list is built fully before the finally block closes the cursor.
            return cursorToProfileList(cursor);
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return vector;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    /**
     * Builds one switch object per row from switch_id and status; sync_server is not read back.
     */
    private List<UserSwitchDS> cursorToSwitchList(Cursor cursor) {
        List<UserSwitchDS> result = new Vector<>();
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result.add(new UserSwitchDS(cursor.getString(cursor.getColumnIndex("switch_id")), cursor.getInt(cursor.getColumnIndex("status"))));
            }
        }
        return result;
    }

    /**
     * Returns all switch rows stored for a package, or an empty `Vector` when no database is
     * available or the query throws.
     */
    @Override
    public List<UserSwitchDS> getSwitches(String pkg) {
        Vector<UserSwitchDS> vector = new Vector<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return vector;
            }
            cursor = db.query("app_switch_table", null, "package=?", new String[]{pkg}, null, null, null);
            return cursorToSwitchList(cursor);
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return vector;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    /**
     * Inserts a new sync row for the item and returns true when a positive row id is produced.
     */
    @Override
    public boolean isRegistered(SyncItem info) {
        ContentValues values = buildAppSyncValues(info);
        long rowId;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            // Only `SQLException` is caught here; other runtime exceptions from building values or
            // the insert reach the caller.
            rowId = db.insertOrThrow("app_sync_table", null, values);
        } catch (SQLException e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "addPackage:", e);
            return false;
        }
        return rowId > 0L;
    }

    /**
     * Overwrites every sync column for the row matching the item's package and user id, and
     * returns the number of rows updated. It returns 0 on no database, no match or error.
     */
    @Override
    public int getClientStatus(SyncItem info) {
        ContentValues values = buildAppSyncValues(info);
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            // The user id is bound as the item's own string, so it must match the text stored by
            // `buildAppSyncValues`.
            int updatedRows = db.update(
                    "app_sync_table", values, "package = ? and  userId = ? ", new String[]{info.getPkgName(), info.getUserId()});
            if (updatedRows <= 0) {
                Logger2.warn("DefaultDBOperatorImpl", "update error >> " + updatedRows);
            }
            return updatedRows;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 0;
        }
    }

    /**
     * Deletes the sync rows for one package and user and returns how many were removed. It returns
     * 0 when nothing matched, no database is available or an error occurs.
     */
    @Override
    public int getClientVersion(IPushInterface.AppIdentity appIdentity) {
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            int deletedRows = db.delete("app_sync_table", "package = ? and  userId = ?  ",
                    new String[]{appIdentity.getPackageName(), String.valueOf(appIdentity.getUserId())});
            if (deletedRows <= 0) {
                Logger2.warn("DefaultDBOperatorImpl", "update error >> " + deletedRows);
            }
            return deletedRows;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 0;
        }
    }

    /**
     * Updates the statistics row whose create_date equals the holder's label and returns the
     * updated count. It returns 0 on no match, no database or error.
     */
    @Override
    public int indexOfClient(CountHolder countHolder) {
        ContentValues values = buildStatisticsValues(countHolder);
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            int updatedRows = db.update("app_statistics_table", values, "create_date = ? ", new String[]{countHolder.getLabel()});
            if (updatedRows <= 0) {
                Logger2.warn("DefaultDBOperatorImpl", "update error >> " + updatedRows);
            }
            return updatedRows;
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "updateStatistics error ", e);
            return 0;
        }
    }

    /**
     * Returns a holder for today's statistics row, or null when there is none, no database or a
     * null cursor.
     */
    @Override
    public CountHolder getCurrentClient() {
        CountHolder result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return null;
            }
            // date('now') is SQLite's current UTC date as YYYY-MM-DD, so only rows whose
            // create_date text has that exact form and day match.
            cursor = db.query("app_statistics_table", null, "create_date = date('now') ", null, null, null, "id ASC");
            if (cursor == null) {
                return null;
            }
            // Rows are read in ascending id, and each iteration replaces result, so the highest-id
            // row for today is what is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CountHolder countHolder = new CountHolder();
                // the newest row object is returned even when reading it fails
                result = countHolder;
                countHolder.setLimit(cursor.getInt(cursor.getColumnIndex("byteSize")));
                countHolder.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                countHolder.setLabel(cursor.getString(cursor.getColumnIndex("create_date")));
                cursor.moveToNext();
            }
            return result;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return result;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns each distinct package that has at least one switch row with sync_server 1.
     * `applyChanges` writes that value and `syncInfos` replaces it with 2.
     */
    @Override
    public List<String> getAllPackages() {
        Vector<String> result = new Vector<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return result;
            }
            // The distinct flag plus the group-by on package give one entry per package, whatever
            // the number of its switch rows.
            cursor = db.query(true, "app_switch_table", new String[]{"package"}, "sync_server=?", new String[]{String.valueOf(1)}, "package", null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(cursor.getString(cursor.getColumnIndex("package")));
                    cursor.moveToNext();
                }
            }
            return result;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return result;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    /**
     * The sync_server argument is the only thing separating local writes (1, from `applyChanges`)
     * from server-confirmed writes (2, from `syncInfos`).
     */
    private ContentValues buildSwitchValues(String targetPackageName, UserSwitchDS switchDS, int syncServer) {
        ContentValues values = new ContentValues();
        values.put("package", targetPackageName);
        values.put("switch_id", switchDS.getID());
        values.put("status", Integer.valueOf(switchDS.getStatus()));
        values.put("sync_server", Integer.valueOf(syncServer));
        return values;
    }

    /**
     * Marks the listed switches as server-synced by updating their status with sync_server 2, all
     * in one transaction. Returns 6014 for a null list, 6015 without a database, 6016 on error,
     * else 0.
     */
    @Override
    public int syncInfos(List<AppSwitchSet> list) {
        if (list == null) {
            return 6014;
        }
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            db.beginTransaction();
            for (AppSwitchSet appSwitchSet : list) {
                if (appSwitchSet != null) {
                    // Only existing rows are updated; a switch with no row for its package is
                    // silently not stored.
                    for (UserSwitchDS switchDS : appSwitchSet.getSwitches()) {
                        ContentValues values = buildSwitchValues(appSwitchSet.getPackageName(), switchDS, 2);
                        db.update("app_switch_table", values, "package = ? and switch_id = ?  ",
                                new String[]{appSwitchSet.getPackageName(), switchDS.getID()});
                    }
                }
            }
            db.setTransactionSuccessful();
            return 0;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 6016;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Takes no action and always returns 0.
     */
    @Override
    public int reserved(String str, int i, String str2) {
        return 0;
    }

    /**
     * Returns the sync record for a valid identity, or null when the identity is null or invalid,
     * no row matches, no database is available, or reading throws before the item is created.
     */
    @Override
    public SyncItem findClient(IPushInterface.AppIdentity appIdentity) {
        // `isValid()` is checked before the query so that invalid identities never reach the
        // database.
        if (appIdentity == null || !appIdentity.isValid()) {
            return null;
        }
        SyncItem result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return null;
            }
            cursor = db.query(
                    "app_sync_table", null, "package = ? and userId = ?", new String[]{appIdentity.getPackageName(), String.valueOf(appIdentity.getUserId())}, null, null, null);
            // Only the first matching row is used; when an exception occurs after creation, the
            // partly filled item is still returned.
            if (cursor != null && cursor.moveToFirst()) {
                result = new SyncItem();
                result.setPkgName(cursor.getString(cursor.getColumnIndex("package")));
                result.setInstall(cursor.getInt(cursor.getColumnIndex("install")));
                // Reads back the 1/2 encoding from `buildAppSyncValues`: only 1 is treated as
                // open.
                result.setOpen(cursor.getInt(cursor.getColumnIndex("isOpen")) == 1);
                result.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                result.setVersionCode(cursor.getInt(cursor.getColumnIndex("appVersion")));
                result.setAppSwitch(cursor.getInt(cursor.getColumnIndex("appSwitch")));
                result.setAppTag(cursor.getString(cursor.getColumnIndex("appTag")));
                result.setAppOrigin(cursor.getString(cursor.getColumnIndex("appId")));
                result.setAppSource(cursor.getString(cursor.getColumnIndex("appOrigin")));
                result.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                result.fromJson(cursor.getString(cursor.getColumnIndex("extra")));
            }
            return result;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return result;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    /**
     * Reads every sync row into a map keyed by package and user id. Rows read before an exception
     * stay in the returned map.
     */
    @Override
    public Map<IPushInterface.AppIdentity, SyncItem> getAllClients() {
        // The initial capacity of 200 only sizes the map; it does not limit the row count.
        Map<IPushInterface.AppIdentity, SyncItem> result = new HashMap<>(200);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return result;
            }
            // Rows come in descending id order and later `put` calls overwrite earlier ones. If
            // two rows share package and user, the one with the lower id ends up in the map.
            cursor = db.query("app_sync_table", null, "", null, null, null, "id DESC");
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    SyncItem item = new SyncItem();
                    item.setPkgName(cursor.getString(cursor.getColumnIndex("package")));
                    item.setInstall(cursor.getInt(cursor.getColumnIndex("install")));
                    item.setOpen(cursor.getInt(cursor.getColumnIndex("isOpen")) == 1);
                    item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                    item.setVersionCode(cursor.getInt(cursor.getColumnIndex("appVersion")));
                    item.setAppSwitch(cursor.getInt(cursor.getColumnIndex("appSwitch")));
                    item.setAppTag(cursor.getString(cursor.getColumnIndex("appTag")));
                    item.setAppOrigin(cursor.getString(cursor.getColumnIndex("appId")));
                    item.setAppSource(cursor.getString(cursor.getColumnIndex("appOrigin")));
                    item.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    item.fromJson(cursor.getString(cursor.getColumnIndex("extra")));
                    // `Integer.parseInt` throws on a user id that is not a decimal integer; the
                    // catch then returns the rows collected so far.
                    result.put(new IPushInterface.AppIdentity(item.getPkgName(), Integer.parseInt(item.getUserId())), item);
                }
            }
            return result;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return result;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    /**
     * Deletes the row of each listed switch for the package inside one transaction; the method
     * writes nothing new. Returns 0, 6015 or 6016.
     */
    @Override
    public int saveSwitches(String pkg, List<UserSwitchDS> localSwitches) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return 6015;
            }
            db.beginTransaction();
            for (UserSwitchDS sync : localSwitches) {
                if (sync != null) {
                    // Null entries are skipped; one failing delete rolls back all deletes in this
                    // call.
                    db.delete("app_switch_table", "package = ? and switch_id = ?  ", new String[]{pkg, sync.getID()});
                }
            }
            db.setTransactionSuccessful();
            return 0;
        } catch (Exception e) {
            Logger2.logException("DefaultDBOperatorImpl", e);
            return 6016;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns shield rows whose sync_status is 1. The result is null without a database, and empty
     * when nothing matches or reading throws.
     */
    public List<AppShieldInfo> queryAppShieldInfoList() {
        List<AppShieldInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                // As in `queryShieldAppByUserId`, this path returns null instead of an empty list.
                return null;
            }
            // sync_status is bound as the string "1"; rows that stored other values, or fell back
            // to the default 0 when read, are excluded.
            cursor = db.query("shield_info_table", null, "sync_status=?  ", new String[]{String.valueOf(1)}, null, null, null);
            if (cursor != null) {
                list.addAll(cursorToShieldInfoList(cursor));
            }
            return list;
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "queryAppShieldInfoItem error", e);
            return list;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns the first shield row for a package and user, or null when none exists, no database
     * is available or the query throws.
     */
    public AppShieldInfo queryAppShieldInfoItem(String pkg, int userId) {
        AppShieldInfo result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db == null) {
                return null;
            }
            cursor = db.query("shield_info_table", null, "pkg=? and userId =? ", new String[]{pkg, String.valueOf(userId)}, null, null, null);
            if (cursor != null) {
                List<AppShieldInfo> list = cursorToShieldInfoList(cursor);
                if (!CollectionUtils.isEmpty(list)) {
                    // If several rows match, only the one the cursor returns first is kept.
                    result = list.get(0);
                }
            }
            return result;
        } catch (Exception e) {
            Logger2.errorWithCause("DefaultDBOperatorImpl", "queryAppShieldInfoItem error", e);
            return null;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }
}
