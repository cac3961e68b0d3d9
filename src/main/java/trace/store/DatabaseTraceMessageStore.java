/*
 * Persists trace messages and client log entries in a local SQLite database with two tables:
 * MqttTraceMessageTable, keyed by message id and user id, and ClientLogTable, an autoincrement log
 * table. Every public operation except queryTraceMessage first calls openDatabase. That call
 * lazily builds the single helper and asks it for a writable handle, and the first open runs the
 * helper's create, upgrade or downgrade callback. Failures are logged rather than thrown: writes
 * return false, deletes return -1, and queries return null or a list holding whatever rows were
 * read.
 */
package trace.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.tracemessage.bean.TraceMessage;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.ArrayList;
import java.util.List;

import app.report2.AppReportUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.usage.UsageRecord;
import app.util2.CacheRegistry;
import app.util2.DateUtils2;
import app.util2.Logger2;

public class DatabaseTraceMessageStore implements TraceMessageStore {
    /**
     * Volatile so a handle assigned by openDatabase on one thread is visible to others.
     */
    private volatile SQLiteDatabase database = null;
    /**
     * Built once, on first use, by getHelper under lock.
     */
    private TraceDatabaseHelper helper = null;
    private final Object lock = new Object();
    private Context context;

    /**
     * Owns schema version 3 of traceMessageAndroidService.db. During the first
     * getWritableDatabase, SQLiteOpenHelper calls onCreate, onUpgrade or onDowngrade according to
     * the version stored in the file.
     */
    private class TraceDatabaseHelper extends SQLiteOpenHelper {
        public TraceDatabaseHelper(Context context) {
            super(context, "traceMessageAndroidService.db", null, 3);
        }

        /**
         * Drops any existing ClientLogTable before creating it, so every call empties the log
         * table. A failed CREATE is logged and swallowed, leaving no log table.
         */
        private void createClientLogTable(SQLiteDatabase database) {
            String sql;
            database.execSQL("DROP TABLE IF EXISTS ClientLogTable");
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ClientLogTable(");
            builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
            builder.append("log TEXT, ");
            builder.append("saveTime Long, ");
            builder.append("date TEXT, ");
            builder.append("logType INTEGER, ");
            builder.append("extra1 TEXT, ");
            builder.append("extra2 TEXT");
            builder.append(");");
            sql = builder.toString();
            Logger2.logInfo("TraceDatabaseHelper", "log table onCreate:" + sql);
            try {
                database.execSQL(sql);
            } catch (Exception e) {
                Logger2.logError("TraceDatabaseHelper", "createClientLogTable fail", e);
            }
        }

        /**
         * dropTraceMessageTable removes only the trace table, but onCreate then calls
         * createClientLogTable, which drops the log table too, so both tables come back empty.
         */
        private void recreateTables(SQLiteDatabase database) {
            dropTraceMessageTable(database);
            onCreate(database);
        }

        private void dropTraceMessageTable(SQLiteDatabase database) {
            try {
                database.execSQL("DROP TABLE IF EXISTS MqttTraceMessageTable");
            } catch (SQLException e) {
                Logger2.logError("TraceDatabaseHelper", "onUpgrade drop traceMessage ", e);
            }
        }

        /**
         * The composite primary key (messageId, userId) is what lets updateTraceMessage's replace
         * overwrite an existing row. If the trace table's CREATE throws, createClientLogTable is
         * skipped and neither table is created.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
            String tag = "TraceDatabaseHelper";
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE MqttTraceMessageTable(");
            builder.append("messageId TEXT , ");
            builder.append("userId INTEGER , ");
            builder.append("traceList TEXT, ");
            builder.append("saveTime Long, ");
            builder.append("uploadState INTEGER, ");
            builder.append("isIntercept INTEGER, ");
            builder.append("traceSize INTEGER, ");
            builder.append("PRIMARY KEY (messageId, userId)");
            builder.append(");");
            String sql = builder.toString();
            Logger2.logInfo(tag, "msg table onCreate {" + sql + "}");
            try {
                database.execSQL(sql);
                createClientLogTable(database);
                Logger2.logInfo(tag, "created the traceMessage table and log table");
            } catch (SQLException e) {
                Logger2.logError(tag, "onCreate", e);
            }
        }

        /**
         * Runs inside one transaction. An error while listing or dropping tables is logged and the
         * schema is still recreated. If recreation itself throws, the fallback drops the trace
         * table, calls onCreate again and still marks the transaction successful, so
         * endTransaction commits.
         */
        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            database.beginTransaction();
            try {
                // drop every table except the Android metadata table, then recreate the schema
                Cursor query = database.query("sqlite_master", new String[]{"name"}, "type=?", new String[]{"table"}, null, null, null);
                try {
                    while (query != null && query.moveToNext()) {
                        String name = query.getString(0);
                        if (!"android_metadata".equals(name) && !"sqlite_sequence".equals(name)) {
                            // Table names come from sqlite_master, not from callers.
                            // android_metadata is kept because the platform keeps the locale
                            // there; the system sqlite_sequence table cannot be dropped.
                            database.execSQL("DROP TABLE IF EXISTS " + name);
                        }
                    }
                } catch (Exception e) {
                    Logger2.logFailure("TraceDatabaseHelper", "onDowngrade:  " + e);
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
                onCreate(database);
                database.setTransactionSuccessful();
            } catch (Exception e2) {
                database.execSQL("DROP TABLE IF EXISTS MqttTraceMessageTable");
                onCreate(database);
                database.setTransactionSuccessful();
                Logger2.logFailure("TraceDatabaseHelper", "onDowngrade2:  " + e2);
            } finally {
                database.endTransaction();
            }
        }

        /**
         * From version 1, both tables are recreated, and then createClientLogTable drops and
         * creates the log table a second time. From version 2, only the log table is rebuilt, so
         * all MqttTraceMessageTable rows survive. Any other older version recreates both tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Logger2.logInfo("TraceDatabaseHelper", "onUpgrade, oldVersion:" + oldVersion + ", newVersion:" + newVersion);
            if (oldVersion != 1) {
                if (oldVersion != 2) {
                    recreateTables(database);
                } else {
                    createClientLogTable(database);
                }
            } else {
                recreateTables(database);
                createClientLogTable(database);
            }
            Logger2.logInfo("TraceDatabaseHelper", "onUpgrade complete");
        }
    }

    /**
     * Keeps the context returned by ContextDelegate.getContext rather than the one passed in. The
     * helper is not built here but on the first database access.
     */
    public DatabaseTraceMessageStore(Context context) {
        this.context = ContextDelegate.getContext(context);
    }

    /**
     * Creating the helper under lock means racing threads still end up sharing one helper per
     * store.
     */
    private TraceDatabaseHelper getHelper() {
        synchronized (this.lock) {
            if (this.helper == null) {
                this.helper = new TraceDatabaseHelper(this.context);
            }
        }
        return this.helper;
    }

    /**
     * SQLiteOpenHelper caches the open database, so calling this before every operation costs
     * little after the first success. An exception is logged and leaves this.database unchanged,
     * because the assignment never runs; a handle from an earlier open may therefore remain.
     */
    private void openDatabase() {
        try {
            this.database = getHelper().getWritableDatabase();
        } catch (Exception e) {
            Logger2.logException("DatabaceTraceMessageStore", e);
        }
    }

    /**
     * Upserts one row. replace deletes any row with the same (messageId, userId), inserts the new
     * values and stamps saveTime with the current time, which restarts the age that
     * deleteOldTraceMessages checks. A null messageId is stored as the text "null" through
     * String.valueOf. replace reports failure as -1 and a caught exception leaves rowId at 0, so
     * both cases yield false.
     */
    @Override
    public boolean updateTraceMessage(String messageId, int userId, String traceList, int traceSize, int uploadState, boolean intercept) {
        long rowId = 0;
        CacheRegistry.record(this.context, "updateTraceMessage");
        openDatabase();
        if (this.database == null) {
            Logger2.logError("DatabaceTraceMessageStore", "client handle is null", new Exception("init database error : " + messageId));
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("messageId", String.valueOf(messageId));
        contentValues.put("userId", Integer.valueOf(userId));
        contentValues.put("traceList", traceList);
        contentValues.put("saveTime", Long.valueOf(System.currentTimeMillis()));
        contentValues.put("traceSize", Integer.valueOf(traceSize));
        contentValues.put("uploadState", Integer.valueOf(uploadState));
        contentValues.put("isIntercept", Integer.valueOf(intercept ? 1 : 0));
        try {
            rowId = this.database.replace("MqttTraceMessageTable", null, contentValues);
        } catch (SQLException e) {
            Logger2.logError("DatabaceTraceMessageStore", "updateTraceMessage db error + {" + messageId + "} ,{ " + traceList + " }", e);
        }
        return rowId > 0;
    }

    /**
     * Synchronized on the store, unlike the other operations. A row is deleted if its messageId
     * falls past the newest msgCount rows ordered by saveTime, or if the row is older than
     * latestDeleteTime days. LIMIT msgCount,-1 skips msgCount rows with no upper bound. Because
     * the subquery returns messageIds, every user's row sharing such an id is deleted.
     */
    @Override
    public synchronized int deleteOldTraceMessages(int latestDeleteTime, int msgCount) {
        int count;
        CacheRegistry.record(this.context, "deleteOldDataBaseTraceMessage");
        count = -1;
        try {
            String format;
            openDatabase();
            // Example: latestDeleteTime 7 gives 7 * 86400000 = 604800000 ms, formatted into the
            // SQL. The long literal keeps larger day counts, such as 25 (2160000000), from
            // overflowing int. msgCount and the current time are bound to the two ? placeholders,
            // in that order.
            format = String.format("(messageId in (select messageId from MqttTraceMessageTable order by  saveTime desc limit ?,-1))  or ? - saveTime > %s", String.valueOf(latestDeleteTime * 86400000L));
            Logger2.logInfo("DatabaceTraceMessageStore", "deleteOldData=" + format + " defaultMsgTimeout= " + latestDeleteTime + " maxCacheSize= " + msgCount);
            String[] whereArgs = new String[2];
            whereArgs[0] = String.valueOf(msgCount);
            whereArgs[1] = String.valueOf(System.currentTimeMillis());
            // A null handle skips the delete and returns -1.
            if (this.database != null) {
                count = this.database.delete("MqttTraceMessageTable", format, whereArgs);
            }
        } catch (SQLException e) {
            Logger2.logError("DatabaceTraceMessageStore", "deleteOldData db error+ ", e);
        } catch (Exception e2) {
            Logger2.logError("DatabaceTraceMessageStore", "deleteOldData db error+ ", e2);
        }
        String tag = "DatabaceTraceMessageStore";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteOldData count =");
        stringBuilder.append(count);
        Logger2.logDebug(tag, stringBuilder.toString());
        return count;
    }

    @Override
    public boolean insertClientLog(UsageRecord usageRecord) {
        if (usageRecord == null) {
            return false;
        }
        CacheRegistry.record(this.context, "insertClientLog");
        openDatabase();
        if (this.database == null) {
            Logger2.logError("DatabaceTraceMessageStore", "client handle is null", new Exception("init database error : saveClientLog"));
            return false;
        }
        long rowId = -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("log", usageRecord.getLabel());
        contentValues.put("saveTime", Long.valueOf(usageRecord.getByteCount()));
        contentValues.put("date", usageRecord.getTitle());
        contentValues.put("logType", Integer.valueOf(usageRecord.getCount()));
        try {
            rowId = this.database.insertOrThrow("ClientLogTable", null, contentValues);
        } catch (Exception e) {
            Logger2.logError("DatabaceTraceMessageStore", "saveClientLog error", e);
        }
        Logger2.logDebug("DatabaceTraceMessageStore", "insertClientLog, row:" + rowId);
        return rowId > 0;
    }

    @Override
    public int deleteHbTimeoutLogs() {
        CacheRegistry.record(this.context, "deleteOldDataBaseTraceMessage");
        int count = -1;
        try {
            openDatabase();
            if (this.database == null) {
                return -1;
            }
            count = this.database.delete("ClientLogTable", "saveTime < ? and logType = ?", new String[]{String.valueOf(DateUtils2.getReferenceTime()), String.valueOf(2)});
        } catch (Exception e) {
            Logger2.logError("DatabaceTraceMessageStore", "deleteHbTimeOutInfo error+ ", e);
        }
        String tag = "DatabaceTraceMessageStore";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("deleteHbTimeOutInfo count =");
        stringBuilder.append(count);
        Logger2.logDebug(tag, stringBuilder.toString());
        return count;
    }

    @Override
    public TraceMessage queryTraceMessage(String messageId, int userId) {
        TraceMessage message = null;
        Cursor cursor = null;
        try {
            if (this.database == null) {
                return null;
            }
            cursor = this.database.query("MqttTraceMessageTable", null, "messageId = ? and userId = ? ", new String[]{messageId, String.valueOf(userId)}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String traceList = cursor.getString(cursor.getColumnIndex("traceList"));
                try {
                    if (!TextUtils.isEmpty(traceList)) {
                        message = TraceMessage.fromJson(new JSONObject(traceList));
                    }
                } catch (JSONException e) {
                    Logger2.logError("DatabaceTraceMessageStore", " queryTraceMessage error {" + messageId + "}", e);
                }
            }
        } catch (Exception e) {
            Logger2.logFailure("DatabaceTraceMessageStore", "queryAllTraceMessage: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    @Override
    public List<UsageRecord> queryCodeLogs(String logType, String date, long saveTime) {
        List<UsageRecord> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            if (this.database == null) {
                return arrayList;
            }
            cursor = this.database.query("ClientLogTable", null, "logType = ? and date = ? and saveTime > ?", new String[]{logType, date, String.valueOf(saveTime)}, null, null, "saveTime ASC");
            while (cursor != null && cursor.moveToNext()) {
                UsageRecord usageRecord = new UsageRecord(cursor.getString(cursor.getColumnIndexOrThrow("log")));
                usageRecord.setByteCount(cursor.getLong(cursor.getColumnIndexOrThrow("saveTime")));
                arrayList.add(usageRecord);
            }
        } catch (Exception e) {
            Logger2.logFailure("DatabaceTraceMessageStore", "queryCodeLog: " + e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        String tag = "DatabaceTraceMessageStore";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("queryCodeLog:");
        stringBuilder.append(arrayList.size());
        Logger2.logDebug(tag, stringBuilder.toString());
        return arrayList;
    }

    @Override
    public List<UsageRecord> queryLogsBeforeTime(String logType, long currentTime) {
        List<UsageRecord> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            if (this.database == null) {
                return arrayList;
            }
            cursor = this.database.query("ClientLogTable", null, "logType = ? and saveTime < ?", new String[]{logType, String.valueOf(currentTime)}, null, null, "saveTime ASC");
            while (cursor != null && cursor.moveToNext()) {
                UsageRecord usageRecord = new UsageRecord(cursor.getString(cursor.getColumnIndexOrThrow("log")));
                usageRecord.setByteCount(cursor.getLong(cursor.getColumnIndexOrThrow("saveTime")));
                usageRecord.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("date")));
                arrayList.add(usageRecord);
            }
        } catch (Exception e) {
            Logger2.logFailure("DatabaceTraceMessageStore", "queryCodeLog: logType:" + logType + " currentTime:" + currentTime + " e:" + e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        String tag = "DatabaceTraceMessageStore";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("queryCodeLog:");
        stringBuilder.append(arrayList.size());
        Logger2.logDebug(tag, stringBuilder.toString());
        return arrayList;
    }

    @Override
    public int clearOldLogs() {
        CacheRegistry.record(this.context, "deleteOldDataBaseTraceMessage");
        int count = -1;
        try {
            openDatabase();
            if (this.database == null) {
                return -1;
            }
            String[] whereArgs = new String[5];
            int oldCodeLogSaveDate = ServerConfigManagerImpl.getInstance(this.context).getOldCodeLogSaveDate();
            // Example: a setting of 3 days puts the cutoff 3 * 86400000 = 259200000 ms before
            // DateUtils2.getReferenceTime().
            long threshold = DateUtils2.getReferenceTime() - oldCodeLogSaveDate * 86400000L;
            whereArgs[0] = String.valueOf(threshold);
            whereArgs[1] = String.valueOf(1);
            whereArgs[2] = String.valueOf(3);
            whereArgs[3] = String.valueOf(4);
            whereArgs[4] = String.valueOf(5);
            count = this.database.delete("ClientLogTable", "saveTime < ? and logType IN (?,?,?,?)", whereArgs);
        } catch (Exception e) {
            Logger2.logError("DatabaceTraceMessageStore", "clearOldLog error+ ", e);
        }
        String tag = "DatabaceTraceMessageStore";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("clearOldLog count =");
        stringBuilder.append(count);
        Logger2.logDebug(tag, stringBuilder.toString());
        return count;
    }
}
