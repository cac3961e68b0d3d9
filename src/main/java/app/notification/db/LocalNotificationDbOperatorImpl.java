/*
 * Persists three kinds of local push data in SQLite tables reached through one shared helper:
 * per-app control settings, per-app status switches, and per-channel notification show counts
 * stamped with a day. Private converters turn model objects into ContentValues for writes and turn
 * cursor rows back into models for reads. Each data method opens the writable database and returns
 * early when it is null. Each write runs inside a transaction that is marked successful only when
 * no exception escapes its statements. Reads catch and log any exception and return whatever they
 * gathered, an empty collection, or null. Show counts are written and read under today's date, and
 * deleteOldNotificationShowCounts removes rows stamped with any other date.
 */
package app.notification.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vivo.push.localnotification.db.LocalNotificationHelper;
import com.vivo.push.restructure.PushCoreController;

import app.report2.AppReportUtils;
import app.util2.CollectionUtils;
import app.util2.DateUtils2;
import app.util2.Logger2;
import notify.control.AppControlInfo;
import notify.control.ChannelSwitch;
import notify.control.ChannelTypeIdentity;
import notify.control.NumEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalNotificationDbOperatorImpl implements LocalNotificationDbOperator {

    private static final String TAG = "LocalNotificationDBOperatorImpl";

    /**
     * Fetched once in the constructor; every operation asks it for the writable database,
     * including the read-only queries.
     */
    private final LocalNotificationHelper dbHelper;

    /**
     * Private so the only instance is the one built by InstanceHolder; the core controller's
     * context must be obtainable when that first happens.
     */
    private LocalNotificationDbOperatorImpl() {
        dbHelper = LocalNotificationHelper.getInstance(PushCoreController.getInstance().getContext());
    }

    /**
     * Every call returns the same instance, which the holder class creates on its first access.
     */
    public static synchronized LocalNotificationDbOperatorImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * converts an AppControlInfo to a row of app_control_info_table
     */
    private ContentValues appControlInfoToValues(AppControlInfo appControlInfo) {
        // Keys must match the column names read back in cursorToAppControlInfo; renaming one side
        // and not the other loses that field on the round trip.
        ContentValues cv = new ContentValues();
        cv.put("package", appControlInfo.getPackageName());
        cv.put("version", appControlInfo.getVersion());
        cv.put("status", appControlInfo.getStatus());
        cv.put("channel_array", appControlInfo.getChannelArrayString());
        cv.put("ope_duration", appControlInfo.getOpeDuration());
        cv.put("sys_duration", appControlInfo.getSysDuration());
        cv.put("ope_num", appControlInfo.getOpeNum());
        cv.put("sys_num", appControlInfo.getSysNum());
        return cv;
    }

    private AppControlInfo cursorToAppControlInfo(Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor lacks, and reading that index fails;
        // the calling queries catch the exception, so the result is empty or partial rather than a
        // crash.
        final int PKG_INDEX = cursor.getColumnIndex("package");
        final int STATUS_INDEX = cursor.getColumnIndex("status");
        final int CHANNEL_ARRAY_INDEX = cursor.getColumnIndex("channel_array");
        final int OPE_DURATION_INDEX = cursor.getColumnIndex("ope_duration");
        final int SYS_DURATION_INDEX = cursor.getColumnIndex("sys_duration");
        final int OPE_TOTAL_NUM_INDEX = cursor.getColumnIndex("ope_num");
        final int SYS_TOTAL_NUM_INDEX = cursor.getColumnIndex("sys_num");
        final int VERSION_INDEX = cursor.getColumnIndex("version");

        String packageName = cursor.getString(PKG_INDEX);
        int status = cursor.getInt(STATUS_INDEX);
        String channelArray = cursor.getString(CHANNEL_ARRAY_INDEX);
        int opeDuration = cursor.getInt(OPE_DURATION_INDEX);
        int sysDuration = cursor.getInt(SYS_DURATION_INDEX);
        int opeTotalNum = cursor.getInt(OPE_TOTAL_NUM_INDEX);
        int sysTotalNum = cursor.getInt(SYS_TOTAL_NUM_INDEX);
        int version = cursor.getInt(VERSION_INDEX);

        // Version is passed last here but written second in appControlInfoToValues; this argument
        // order follows the AppControlInfo constructor, not the column order.
        return new AppControlInfo(packageName, status, channelArray, opeDuration, sysDuration,
                opeTotalNum, sysTotalNum, version);
    }

    private ChannelSwitch cursorToLocalAppStatus(Cursor cursor) {
        // Unlike the other readers, this uses getColumnIndexOrThrow, which throws
        // IllegalArgumentException naming the missing column; queryLocalAppStatusList catches it
        // and returns the rows it has read so far.
        final int PKG_INDEX = cursor.getColumnIndexOrThrow("package");
        final int STATUS_INDEX = cursor.getColumnIndexOrThrow("app_status");

        String repPackageName = cursor.getString(PKG_INDEX);
        int localStatus = cursor.getInt(STATUS_INDEX);

        return new ChannelSwitch(repPackageName, localStatus);
    }

    /**
     * Inverse of cursorToLocalAppStatus: name goes to package and state goes to app_status.
     */
    private ContentValues localAppStatusToValues(ChannelSwitch localAppStatus) {
        ContentValues cv = new ContentValues();
        cv.put("package", localAppStatus.getName());
        cv.put("app_status", localAppStatus.getState());
        return cv;
    }

    private ContentValues showCountToValues(ChannelTypeIdentity identity, NumEntry numEntry) {
        ContentValues cv = new ContentValues();
        // The date stamp is taken when the row is built, not when the counts were gathered, so
        // queryNotificationShowCounts sees saved entries only on the same day.
        cv.put("date", DateUtils2.getTodayDate());
        cv.put("package", identity.getPackageName());
        cv.put("userId", identity.getUserId());
        cv.put("type", identity.getChannelType());
        // num is written only when positive, and the forbidden window only when the entry reports
        // itself valid. Because replace deletes a clashing row before inserting, an omitted column
        // takes its column default rather than keeping the stored value; a count of 0, for
        // example, writes no num at all.
        if (numEntry.getNum() > 0) {
            cv.put("num", numEntry.getNum());
        }
        if (numEntry.isValid()) {
            cv.put("forbiddenStartTime", numEntry.getStartTime());
            cv.put("forbiddenEndTime", numEntry.getEndTime());
        }
        return cv;
    }

    /**
     * Rebuilds one identity and count pair from the current row; if the map already holds an equal
     * identity, this row overwrites it, so the last matching row wins.
     */
    private void readShowCountIntoMap(Cursor cursor,
            Map<ChannelTypeIdentity, NumEntry> map) {
        final int PKG_INDEX = cursor.getColumnIndex("package");
        final int USER_ID_INDEX = cursor.getColumnIndex("userId");
        final int TYPE_INDEX = cursor.getColumnIndex("type");
        final int NUM_INDEX = cursor.getColumnIndex("num");
        final int START_TIME_INDEX = cursor.getColumnIndex("forbiddenStartTime");
        final int END_TIME_INDEX = cursor.getColumnIndex("forbiddenEndTime");

        String repPackageName = cursor.getString(PKG_INDEX);
        int userId = cursor.getInt(USER_ID_INDEX);
        int repPostType = cursor.getInt(TYPE_INDEX);
        int num = cursor.getInt(NUM_INDEX);
        long startTime = cursor.getLong(START_TIME_INDEX);
        long endTime = cursor.getLong(END_TIME_INDEX);
        ChannelTypeIdentity identity = new ChannelTypeIdentity(repPackageName, userId, repPostType);
        NumEntry numEntry = new NumEntry();
        numEntry.setNum(num);
        numEntry.setTimeRange(startTime, endTime);
        map.put(identity, numEntry);
    }

    /**
     * app_control_info_table
     */
    @Override
    public Map<String, AppControlInfo> queryAllAppControlInfo() {
        // Keyed by package name; if two rows share a package, the one read later replaces the
        // earlier.
        Map<String, AppControlInfo> map = new HashMap<>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null database or any exception below leaves the map empty, so callers cannot tell
            // a failure from an empty table.
            if (db == null) {
                return map;
            }

            cursor = db.query(
                    "app_control_info_table",
                    null,
                    null,//selection
                    null,//selectArgs
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppControlInfo appControlInfo = cursorToAppControlInfo(cursor);
                    map.put(appControlInfo.getPackageName(), appControlInfo);
                }
            }
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        } finally {
            // Runs on every path, including the early return before the cursor is assigned, so the
            // cursor may be null here.
            AppReportUtils.closeQuietly(cursor);
        }
        return map;
    }

    @Override
    public boolean saveAppControlInfoList(List<AppControlInfo> list) {
        // An empty list counts as success without opening the database, while an unavailable
        // database counts as failure.
        if (CollectionUtils.isEmpty(list)) {
            return true;
        }

        Logger2.debug(TAG, "saveAppControlInfoList size:" + list.size());
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return false;
        }

        // The whole list is written in one transaction, so an exception in the loop discards every
        // row written before it; null elements are skipped rather than failing the batch.
        db.beginTransaction();
        try {
            for (AppControlInfo appControlInfo : list) {
                if (appControlInfo != null) {
                    db.replace("app_control_info_table", null, appControlInfoToValues(appControlInfo));
                }
            }
            // Reached only when no exception escaped the loop; endTransaction then commits, and
            // otherwise it rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "saveAppControlInfoList error", e);
            // The finally block still runs after this return, so the transaction is ended and
            // rolled back before false reaches the caller.
            return false;
        } finally {
            // Ends the transaction begun above exactly once, whether the try block finished
            // normally or by exception.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return true;
    }

    @Override
    public boolean deleteAppControlInfoList(Set<String> pkgList) {
        if (CollectionUtils.isEmpty(pkgList)) {
            return true;
        }

        Logger2.debug(TAG, "deleteAppControlInfoList pkgList size:" + pkgList.size());
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return false;
        }

        db.beginTransaction();
        try {
            // Each package is deleted with a bound argument rather than pasted into the SQL. A
            // package with no stored row deletes 0 rows and still counts as success.
            for (String pkg : pkgList) {
                String selection = "package=? ";
                String[] selectArgs = {pkg};

                int row = db.delete("app_control_info_table", selection, selectArgs);
                if (row > 0) {
                    Logger2.debug(TAG, "deleteAppControlInfoList success pkg:" + pkg);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "deleteAppControlInfoList error", e);
            return false;
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return true;
    }

    @Override
    public void deleteAllAppControlInfo() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            // A null where clause removes every row; the count is only logged.
            int row = db.delete("app_control_info_table", null, null);
            if (row > 0) {
                Logger2.debug(TAG, "delete all success, row = " + row);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failure is only logged; with a void return, callers cannot detect it.
            Logger2.error(TAG, "deleteAppControlInfoOldData error", e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * app_local_info
     */
    public void removeLocalAppStatus(String packageName) {
        // TextUtils.isEmpty treats null and "" alike, so either returns without opening the
        // database.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            String selection = "package=? ";
            String[] selectArgs = {packageName};
            // Removes only this package's status row; its app_control_info_table row is left as
            // is.
            int row = db.delete("app_local_info", selection, selectArgs);
            if (row > 0) {
                Logger2.debug(TAG, "removeLocalAppStatus success: " + packageName);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "removeLocalAppStatus error", e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * notification_show_count_table
     */
    public void deleteOldNotificationShowCounts() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            // Keeps only rows whose date equals today's stamp, so rows from every other date,
            // earlier or later, are deleted together.
            final String selection = "date!=? ";
            final String[] selectArgs = {DateUtils2.getTodayDate()};
            int row = db.delete("notification_show_count_table", selection, selectArgs);
            if (row > 0) {
                Logger2.debug(TAG, "deleteNotificationShowCountOldData success: " + row);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "deleteNotificationShowCountOldData error", e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public List<ChannelSwitch> queryLocalAppStatusList() {
        final List<ChannelSwitch> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return list;
            }
            // Leaves out every row whose app_status equals 1, so the list holds only packages in
            // some other state.
            String selection = "app_status!=? ";
            String[] selectArgs = {"1"};
            cursor = db.query(
                    "app_local_info",
                    null,
                    selection,
                    selectArgs,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursorToLocalAppStatus(cursor));
                }
            }
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Returns the first matching row, or null when the database is unavailable, no row matches, or
     * the read fails.
     */
    public AppControlInfo queryAppControlInfo(String packageName) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return null;
            }
            String selection = "package=? ";
            String[] selectArgs = {packageName};
            cursor = db.query(
                    "app_control_info_table",
                    null,
                    selection,
                    selectArgs,
                    null,
                    null,
                    null
            );
            // moveToFirst returns false on an empty cursor, which falls through to the null
            // return.
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToAppControlInfo(cursor);
            }
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return null;
    }

    public Map<ChannelTypeIdentity, NumEntry> queryNotificationShowCounts() {
        HashMap<ChannelTypeIdentity, NumEntry> map = new HashMap<>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return map;
            }
            // Only today's rows are loaded, so counts from earlier days are already ignored before
            // deleteOldNotificationShowCounts removes them.
            String selection = "date=? ";
            String[] selectArgs = {DateUtils2.getTodayDate()};

            cursor = db.query(
                    "notification_show_count_table",
                    null,
                    selection,
                    selectArgs,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    readShowCountIntoMap(cursor, map);
                }
            }
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return map;
    }

    /**
     * A null argument or database returns silently; the single replace still runs inside a
     * transaction so that any failure is rolled back.
     */
    public void saveLocalAppStatus(ChannelSwitch localAppInfo) {
        if (localAppInfo == null) {
            return;
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            db.replace("app_local_info", null, localAppStatusToValues(localAppInfo));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "saveLocalAppStatus error", e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public boolean saveNotificationShowCounts(Map<ChannelTypeIdentity, NumEntry> map) {
        // An empty map counts as success; only an unavailable database or an exception during the
        // writes returns false.
        if (CollectionUtils.isMapEmpty(map)) {
            return true;
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        db.beginTransaction();
        try {
            for (Map.Entry<ChannelTypeIdentity, NumEntry> entry : map.entrySet()) {
                // Every entry is written under today's date through showCountToValues, so an entry
                // whose count is 0 and whose window is invalid stores only the date and identity
                // columns.
                db.replace("notification_show_count_table", null, showCountToValues(entry.getKey(), entry.getValue()));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "saveLocalNotificationChannelTypeNumMap error", e);
            return false;
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return true;
    }

    private static class InstanceHolder {
        private static final LocalNotificationDbOperatorImpl INSTANCE = new LocalNotificationDbOperatorImpl();
    }
}
