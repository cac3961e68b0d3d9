/*
 * Keeps a per-package, per-user, per-day, per-network-type table of data byte counts, backed by a
 * FlowDatabase, and exposes it through one lazily created shared instance. Callers add traffic
 * either through updateFlow, which always uses today's date, or through reportFlowData, which
 * takes the date from the item and can merge a package's rows into an "uninstall_"-prefixed entry.
 * Both follow the same pattern: query the matching row, insert it if absent, or write back the
 * summed byte count. Every database call goes through insertFlow, queryFlow, updateRecord or
 * deleteFlow, which serialize on the class lock. When registered through scheduleAlarm, onTick
 * prunes rows older than three days.
 */
package app.flowanalysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.pushservice.utils.alarm.PublicAlarm;

import app.model.FlowDataItem;

import app.config.PushContext;
import app.config.PushInfoStore;

import app.info.AppInfoManager;

import app.util2.DateUtils;
import app.util2.Logger2;
import app.util2.StringUtils;

import app.database.FlowDatabase;

import java.util.ArrayList;
import java.util.Map;

public class FlowAnalysisManager implements PublicAlarm.TickListener {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile FlowAnalysisManager instance = null;
    /**
     * Built during construction, so PushContext must already supply a context the first time
     * getInstance is called.
     */
    private final FlowDatabase database = new FlowDatabase(PushContext.getContext());

    /**
     * Holds the network type and byte count of one row read for the plain package name while
     * reportFlowData merges it into the "uninstall_" rows.
     */
    private static class FlowRecord {
        private long bytes;
        private String networkType;

        /**
         * Defaults to an empty network type and zero bytes; reportFlowData sets both from the
         * cursor before using a record.
         */
        private FlowRecord() {
            this.networkType = "";
            this.bytes = 0;
        }

        public long getBytes() {
            return this.bytes;
        }

        public String getNetworkType() {
            return this.networkType;
        }

        public void setBytes(long bytes) {
            this.bytes = bytes;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }
    }

    private FlowAnalysisManager() {
    }

    /**
     * The unlocked null check skips the lock once the instance exists; the second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static FlowAnalysisManager getInstance() {
        if (instance == null) {
            synchronized (FlowAnalysisManager.class) {
                if (instance == null) {
                    instance = new FlowAnalysisManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same class lock as the other database wrappers, so a delete never overlaps an
     * insert, query or update made through this class.
     */
    public void deleteFlow(String where, String[] whereArgs) {
        synchronized (FlowAnalysisManager.class) {
            this.database.delete(where, whereArgs);
        }
    }

    @Override
    public void onTick(long finalDelayTime) {
        Logger2.info("FlowAnalysisManager", StringUtils.concat("onTimeUp finalDelayTime:", Long.valueOf(finalDelayTime)));
        // Old records are cleared at most once per day
        long lastClearFlowAnalysisDate = PushInfoStore.getInstance().getLong("clearFlowAnalysisDate", 0L);
        long date = DateUtils.today();
        if (lastClearFlowAnalysisDate != date) {
            // Rows with a date below this cutoff are removed, so about three days of history are
            // kept.
            long threeDaysBefore = DateUtils.getDaysAgo(3);
            // The clear date is saved only when the cutoff is positive, so a non-positive result
            // leaves the stored date unchanged and the next tick tries again.
            if (threeDaysBefore > 0) {
                PushInfoStore.getInstance().putLong("clearFlowAnalysisDate", date);
                deleteFlow(StringUtils.concat("date", "<?"), new String[]{String.valueOf(threeDaysBefore)});
            }
        }
    }

    /**
     * Registers this object as the tick listener, so each alarm calls onTick with the final delay.
     */
    public void scheduleAlarm() {
        // every 8 hours
        PublicAlarm.getInstance().register(this, 28800000L, null);
    }

    /**
     * Each call locks only this single insert, so a query followed by an insert in the callers is
     * two separately locked steps.
     */
    public void insertFlow(ContentValues cv) {
        synchronized (FlowAnalysisManager.class) {
            this.database.insert(cv);
        }
    }

    /**
     * The lock covers only running the query; reading rows happens after it is released. The
     * caller owns the returned cursor and must close it, as every caller here does in a finally
     * block.
     */
    public Cursor queryFlow(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor query;
        synchronized (FlowAnalysisManager.class) {
            query = this.database.query(projection, selection, selectionArgs, sortOrder);
        }
        return query;
    }

    /**
     * Adds one FlowDataItem to the table: when the item's installed value is 1, the package's rows
     * for that user and date are folded into the "uninstall_" name; otherwise the bytes are added
     * under the plain name or, when AppInfoManager has no entry for the app, under the
     * "uninstall_" name. Errors are logged and not rethrown.
     */
    public void reportFlowData(FlowDataItem flowDataItem) {
        int installed = flowDataItem.getInstalled();
        long date = flowDataItem.getDate();
        long dataBytes = flowDataItem.getDataBytes();
        String packageName = flowDataItem.getPackageName();
        int userId = flowDataItem.getUserId();
        String networkType = flowDataItem.getNetworkType();
        // Only the package name and date are checked here; unlike updateFlow, a zero byte count or
        // an empty network type still leads to an insert or update.
        if (!(TextUtils.isEmpty(packageName) || date == 0)) {
            Logger2.debug("FlowAnalysisManager", StringUtils.concat("sendFlowData packageName:", packageName, " installed:", Integer.valueOf(installed), " dataBytes:", Long.valueOf(dataBytes), " networkType:", networkType, " date:", Long.valueOf(date)));
            if (installed == 1) {
                String pkg = StringUtils.concat("uninstall_", packageName);
                Cursor cursor = null;
                Cursor appCursor = null;
                try {
                    // Matches every network type for one package, user and day, so each cursor can
                    // hold several rows.
                    String selectionFull = StringUtils.concat("pkg", "=? AND ", "userid", "=? AND ", "date", "=?");
                    String[] selectionArgsPkg = new String[]{pkg, String.valueOf(userId), String.valueOf(date)};
                    String[] selectionArgsApp = new String[]{packageName, String.valueOf(userId), String.valueOf(date)};
                    cursor = queryFlow(null, selectionFull, selectionArgsPkg, null);
                    appCursor = queryFlow(null, selectionFull, selectionArgsApp, null);
                    // Merging per network type is needed only when both names already have rows
                    // for this day.
                    if (appCursor != null && appCursor.getCount() > 0 && cursor != null && cursor.getCount() > 0) {
                        // Both the app and its uninstall_ entry have records for this day: merge them
                        ArrayList<FlowRecord> appRecords = new ArrayList<>();
                        while (appCursor.moveToNext()) {
                            int netTypeIndex = appCursor.getColumnIndex("networktype");
                            int bytesIndex = appCursor.getColumnIndex("databytes");
                            if (netTypeIndex >= 0 && bytesIndex >= 0) {
                                FlowRecord record = new FlowRecord();
                                record.setNetworkType(appCursor.getString(netTypeIndex));
                                record.setBytes(appCursor.getLong(bytesIndex));
                                appRecords.add(record);
                            }
                        }
                        int count = appRecords.size();
                        // Starts holding every index of appRecords; indexes still present after
                        // the loop have no matching "uninstall_" row and are inserted below.
                        Map<Integer, Integer> pendingIndexes = new ArrayMap<>();
                        for (int i = 0; i < count; i++) {
                            pendingIndexes.put(Integer.valueOf(i), Integer.valueOf(i));
                        }
                        while (cursor.moveToNext()) {
                            int netTypeIndex = cursor.getColumnIndex("networktype");
                            if (netTypeIndex < 0) {
                                continue;
                            }
                            String str = cursor.getString(netTypeIndex);
                            int flag = -1;
                            // Takes the first app record with the same network type; for example,
                            // "uninstall_" type wifi against app records {wifi, mobile} gives flag
                            // 0.
                            for (int i = 0; i < count; i++) {
                                if (str.equals(appRecords.get(i).getNetworkType())) {
                                    flag = i;
                                    break;
                                }
                            }
                            if (flag != -1) {
                                int bytesIndex = cursor.getColumnIndex("databytes");
                                if (bytesIndex >= 0) {
                                    ContentValues cv2 = new ContentValues();
                                    // Example: app wifi 100 bytes and "uninstall_" wifi 30 bytes
                                    // store 130 in the "uninstall_" wifi row.
                                    cv2.put("databytes", Long.valueOf(appRecords.get(flag).getBytes() + cursor.getLong(bytesIndex)));
                                    updateRecord(cv2, StringUtils.concat("pkg", "=? AND ", "userid", "=? AND ", "date", "=? AND ", "networktype", "=?"), new String[]{pkg, String.valueOf(userId), String.valueOf(date), str});
                                    // Removed only after the update, so a row without a databytes
                                    // column leaves its app record to be inserted as a new row.
                                    pendingIndexes.remove(Integer.valueOf(flag));
                                }
                            }
                        }
                        // App records without a matching network type are added as new uninstall_ records
                        for (Integer index : pendingIndexes.keySet()) {
                            int recordIndex = index.intValue();
                            ContentValues empty = new ContentValues();
                            empty.put("pkg", pkg);
                            empty.put("userid", Integer.valueOf(userId));
                            empty.put("date", Long.valueOf(date));
                            empty.put("networktype", appRecords.get(recordIndex).getNetworkType());
                            empty.put("databytes", Long.valueOf(appRecords.get(recordIndex).getBytes()));
                            insertFlow(empty);
                        }
                    } else {
                        // With either cursor empty, the package's rows are renamed to the
                        // "uninstall_" name instead; this selection has no date term, so rows of
                        // every date for this user are renamed.
                        ContentValues empty = new ContentValues();
                        empty.put("pkg", pkg);
                        String selection = StringUtils.concat("pkg", "=? AND ", "userid", "=?");
                        String[] strArr3 = new String[2];
                        strArr3[0] = packageName;
                        strArr3[1] = String.valueOf(userId);
                        updateRecord(empty, selection, strArr3);
                    }
                    // Removes the plain-name rows for this day once their bytes are held under the
                    // "uninstall_" name; after the rename branch nothing is left to match.
                    deleteFlow(selectionFull, selectionArgsApp);
                } catch (Exception e) {
                    Logger2.error("FlowAnalysisManager", e);
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e2) {
                            Logger2.error("FlowAnalysisManager", e2);
                        }
                    }
                    if (appCursor != null) {
                        try {
                            appCursor.close();
                        } catch (Exception e3) {
                            Logger2.error("FlowAnalysisManager", e3);
                        }
                    }
                }
            } else {
                Cursor cursor = null;
                try {
                    // Without app info for this user and package, the bytes are counted under the
                    // "uninstall_" name.
                    if (AppInfoManager.getInstance().getAppInfo(flowDataItem.getUserId(), flowDataItem.getPackageName()) == null) {
                        String uninstallPkg = StringUtils.concat("uninstall_", packageName);
                        String selection = StringUtils.concat("pkg", "=? AND ", "userid", "=? AND ", "date", "=? AND ", "networktype", "=?");
                        String[] strArr2 = new String[]{uninstallPkg, String.valueOf(userId), String.valueOf(date), networkType};
                        cursor = queryFlow(null, selection, strArr2, null);
                        ContentValues cv3 = new ContentValues();
                        // An empty or null cursor means no row exists for this key, so a new row
                        // starts with the reported bytes.
                        if (cursor == null || !cursor.moveToFirst()) {
                            cv3.put("pkg", uninstallPkg);
                            cv3.put("userid", Integer.valueOf(userId));
                            cv3.put("date", Long.valueOf(date));
                            cv3.put("networktype", networkType);
                            cv3.put("databytes", Long.valueOf(dataBytes));
                            insertFlow(cv3);
                        } else {
                            int databytesIndex = cursor.getColumnIndex("databytes");
                            if (databytesIndex >= 0) {
                                // Example: a stored 200 bytes plus a reported 50 bytes writes 250
                                // back to the same key.
                                long totalDataBytes = dataBytes + cursor.getLong(databytesIndex);
                                cv3.put("databytes", Long.valueOf(totalDataBytes));
                                updateRecord(cv3, selection, strArr2);
                            }
                        }
                    } else {
                        // The app is known, so the same insert-or-add is done under the plain
                        // package name.
                        String selection = StringUtils.concat("pkg", "=? AND ", "userid", "=? AND ", "date", "=? AND ", "networktype", "=?");
                        String[] strArr2 = new String[]{packageName, String.valueOf(userId), String.valueOf(date), networkType};
                        cursor = queryFlow(null, selection, strArr2, null);
                        ContentValues cv4 = new ContentValues();
                        if (cursor == null || !cursor.moveToFirst()) {
                            cv4.put("pkg", packageName);
                            cv4.put("userid", Integer.valueOf(userId));
                            cv4.put("date", Long.valueOf(date));
                            cv4.put("networktype", networkType);
                            cv4.put("databytes", Long.valueOf(dataBytes));
                            insertFlow(cv4);
                        } else {
                            int databytesIndex = cursor.getColumnIndex("databytes");
                            if (databytesIndex >= 0) {
                                long totalDataBytes2 = dataBytes + cursor.getLong(databytesIndex);
                                cv4.put("databytes", Long.valueOf(totalDataBytes2));
                                updateRecord(cv4, selection, strArr2);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("FlowAnalysisManager", e);
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e2) {
                            Logger2.error("FlowAnalysisManager", e2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Locks only the single update; the summed value passed in was read by an earlier, separately
     * locked query.
     */
    public void updateRecord(ContentValues cv, String where, String[] whereArgs) {
        synchronized (FlowAnalysisManager.class) {
            this.database.update(cv, where, whereArgs);
        }
    }

    /**
     * Adds bytes to today's row for one package, user and network type, inserting the row if it is
     * not there yet.
     */
    public void updateFlow(String pkg, int userId, long dataBytes, String networkType) {
        // The day comes from DateUtils.today(), not from the caller, so this method cannot write
        // past days.
        long date = DateUtils.today();
        // Empty names, a zero or negative byte count, or a non-positive date leave the table
        // untouched.
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(networkType) && dataBytes > 0 && date > 0) {
            Logger2.debug("FlowAnalysisManager", StringUtils.concat("updateFlow packageName:", pkg, "userId:", Integer.valueOf(userId), " dataBytes:", Long.valueOf(dataBytes), " networkType:", networkType, " date:", Long.valueOf(date)));
            String selection = StringUtils.concat("pkg", "=? AND ", "userid", "=? AND ", "date", "=? AND ", "networktype", "=?");
            String[] selectionArgs = new String[]{pkg, String.valueOf(userId), String.valueOf(date), networkType};
            Cursor cursor = null;
            try {
                cursor = queryFlow(null, selection, selectionArgs, null);
                ContentValues cv = new ContentValues();
                if (cursor == null || !cursor.moveToFirst()) {
                    cv.put("pkg", pkg);
                    cv.put("userid", Integer.valueOf(userId));
                    cv.put("date", Long.valueOf(date));
                    cv.put("networktype", networkType);
                    cv.put("databytes", Long.valueOf(dataBytes));
                    insertFlow(cv);
                } else {
                    int databytesIndex = cursor.getColumnIndex("databytes");
                    if (databytesIndex >= 0) {
                        // Adds to the first matching row; for example, a stored 1000 bytes plus a
                        // new 24 bytes becomes 1024.
                        cv.put("databytes", Long.valueOf(dataBytes + cursor.getLong(databytesIndex)));
                        updateRecord(cv, selection, selectionArgs);
                    }
                }
            } catch (Exception e) {
                Logger2.error("FlowAnalysisManager", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception cex) {
                        Logger2.error("FlowAnalysisManager", cex);
                    }
                }
            }
        }
    }
}
