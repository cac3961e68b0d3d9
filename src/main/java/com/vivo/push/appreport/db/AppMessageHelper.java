/*
 * Manages one SQLite database, app_status.db at schema version 10, holding app sync, statistics,
 * switch, profile, extension, event-context and shield tables. onCreate builds every table with
 * CREATE TABLE IF NOT EXISTS, so the upgrade and downgrade paths call it freely to add whatever
 * tables are absent. onUpgrade walks a fall-through switch from the stored version, and several
 * steps rebuild a table by copying its rows into a temp table, dropping the original and renaming
 * the copy, all inside a transaction. onDowngrade instead drops every user table and rebuilds the
 * schema. countRows is the shared helper those rebuild steps use to choose between recreating an
 * empty table and migrating its rows.
 */
package com.vivo.push.appreport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.push.PushInterfaceManager;

import app.report2.AppReportUtils;

import app.util2.AppLogger;

public class AppMessageHelper extends SQLiteOpenHelper {
    /**
     * The one shared helper; volatile so a thread that reads it outside the lock sees a fully
     * constructed object.
     */
    private static volatile AppMessageHelper instance;

    private AppMessageHelper(Context context) {
        // Uses the default cursor factory; on first open SQLiteOpenHelper compares version 10 with
        // the stored version and calls onCreate, onUpgrade or onDowngrade to match.
        super(context, "app_status.db", null, 10);
    }

    /**
     * Rebuilds app_profile_info_table so that userId is part of its primary key. An empty or
     * unreadable table is dropped and recreated through onCreate. Otherwise each row is copied
     * into a temp table, stamped with the current user id, and the temp table replaces the
     * original. Any exception is printed, and endTransaction then runs without the success mark,
     * so the whole rebuild is rolled back.
     */
    private void upgradeAppProfileInfoTable(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            int countRows = countRows(sQLiteDatabase, "app_profile_info_table");
            AppLogger.debug("AppMessageHelper", "count=", countRows);
            if (countRows <= 0) {
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS app_profile_info_table");
                onCreate(sQLiteDatabase);
                sQLiteDatabase.setTransactionSuccessful();
            } else {
                sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS app_profile_info_table_temp(package TEXT, userId INTEGER DEFAULT -1, profile_id TEXT, extra TEXT, PRIMARY KEY(package,userId,profile_id));");
                // Every migrated row gets this single id; for example rows (a, p1) and (b, p1)
                // with user 0 become (a, 0, p1) and (b, 0, p1).
                int myUserId = PushInterfaceManager.getInstance().getMyUserId();
                Cursor query2 = sQLiteDatabase.query("app_profile_info_table", null, null, null, null, null, null);
                if (query2 != null && query2.moveToFirst()) {
                    do {
                        String string = query2.getString(query2.getColumnIndex("package"));
                        String string2 = query2.getString(query2.getColumnIndex("profile_id"));
                        String string3 = query2.getString(query2.getColumnIndex("extra"));
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("package", string);
                        contentValues.put("profile_id", string2);
                        contentValues.put("extra", string3);
                        contentValues.put("userId", Integer.valueOf(myUserId));
                        // SQLiteDatabase.insert reports a primary-key clash by returning -1 rather
                        // than throwing, so when two rows share package and profile_id only the
                        // first is kept.
                        sQLiteDatabase.insert("app_profile_info_table_temp", null, contentValues);
                    } while (query2.moveToNext());
                }
                // The drop comes only after every row has been copied, so after the rename the old
                // table name holds the migrated rows.
                sQLiteDatabase.execSQL("DROP TABLE app_profile_info_table");
                sQLiteDatabase.execSQL("ALTER TABLE app_profile_info_table_temp RENAME TO app_profile_info_table");
                sQLiteDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * Same rebuild as the profile table, for app_info_extension_table keyed by (pkg, userId). Only
     * pkg and support_data_ds are carried over, and every row receives the current user id.
     */
    private void upgradeAppInfoExtensionTable(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            int countRows = countRows(sQLiteDatabase, "app_info_extension_table");
            AppLogger.debug("AppMessageHelper", "count=", countRows);
            if (countRows <= 0) {
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS app_info_extension_table");
                onCreate(sQLiteDatabase);
                sQLiteDatabase.setTransactionSuccessful();
            } else {
                sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS app_info_extension_table_temp(pkg TEXT, userId INTEGER DEFAULT -1, support_data_ds TEXT, PRIMARY KEY(pkg,userId));");
                int myUserId = PushInterfaceManager.getInstance().getMyUserId();
                Cursor query2 = sQLiteDatabase.query("app_info_extension_table", null, null, null, null, null, null);
                if (query2 != null && query2.moveToFirst()) {
                    do {
                        String string = query2.getString(query2.getColumnIndex("pkg"));
                        String string2 = query2.getString(query2.getColumnIndex("support_data_ds"));
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pkg", string);
                        contentValues.put("support_data_ds", string2);
                        contentValues.put("userId", Integer.valueOf(myUserId));
                        sQLiteDatabase.insert("app_info_extension_table_temp", null, contentValues);
                    } while (query2.moveToNext());
                }
                sQLiteDatabase.execSQL("DROP TABLE app_info_extension_table");
                sQLiteDatabase.execSQL("ALTER TABLE app_info_extension_table_temp RENAME TO app_info_extension_table");
                sQLiteDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns the COUNT(*) of the named table. It returns 0 when the database is null, the cursor
     * is empty, or the query throws, for instance because the table does not exist, so callers
     * treat a missing table like an empty one.
     */
    private int countRows(SQLiteDatabase sQLiteDatabase, String str) {
        Cursor cursor = null;
        int count = 0;
        try {
            if (sQLiteDatabase != null) {
                try {
                    cursor = sQLiteDatabase.query(str, new String[]{"COUNT(*)"}, null, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                } catch (Exception e) {
                    AppLogger.error("AppMessageHelper", "getArrivedRowCount error", e);
                    // The finally block still runs after this return, so the cursor is closed on
                    // the error path too.
                    return 0;
                }
            }
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Double-checked creation under the class lock. The context given on the first call is the one
     * the database is opened with; contexts passed on later calls are ignored.
     */
    public static synchronized AppMessageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppMessageHelper.class) {
                if (instance == null) {
                    instance = new AppMessageHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        String createAppSyncTable = "CREATE TABLE IF NOT EXISTS app_sync_table(package TEXT, install INTEGER, isOpen INTEGER, updateTime LONG, appVersion INTEGER, extra TEXT, appSwitch INTEGER, appTag TEXT, appId TEXT, appOrigin TEXT, userId TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT);";
        AppLogger.debug("AppMessageHelper", "onCreate {", createAppSyncTable, "}");
        String str = "CREATE TABLE IF NOT EXISTS app_statistics_table(create_date TEXT, byteSize INTEGER, count INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT);";
        AppLogger.debug("AppMessageHelper", "onCreate {", str, "}");
        String str2 = "CREATE TABLE IF NOT EXISTS app_switch_table(package TEXT, switch_id TEXT, status INTEGER, sync_server INTEGER, PRIMARY KEY(package,switch_id));";
        AppLogger.debug("AppMessageHelper", "onCreate {", str2, "}");
        String str3 = "CREATE TABLE IF NOT EXISTS app_profile_info_table(package TEXT, userId INTEGER DEFAULT -1, profile_id TEXT, extra TEXT, PRIMARY KEY(package,userId,profile_id));";
        AppLogger.debug("AppMessageHelper", "onCreate {", str3, "}");
        String str4 = "CREATE TABLE IF NOT EXISTS app_info_extension_table(pkg TEXT, userId INTEGER DEFAULT -1, support_data_ds TEXT, PRIMARY KEY(pkg,userId));";
        AppLogger.debug("AppMessageHelper", "onCreate {", str4, "}");
        try {
            // An SQLException in any of these five statements skips the remaining statements and
            // the three helper calls, and is only logged. Each helper catches its own failure, so
            // one of them failing does not stop the others.
            sQLiteDatabase.execSQL(createAppSyncTable);
            sQLiteDatabase.execSQL(str);
            sQLiteDatabase.execSQL(str2);
            sQLiteDatabase.execSQL(str3);
            sQLiteDatabase.execSQL(str4);
            createEventCxtTable(sQLiteDatabase);
            createShieldRecordTable(sQLiteDatabase);
            createShieldInfoTable(sQLiteDatabase);
            AppLogger.warn("AppMessageHelper", "created the table");
        } catch (SQLException e) {
            AppLogger.error("AppMessageHelper", "onCreate", e);
        }
    }

    /**
     * Keyed by (msg_id, userId), so each message has at most one context row per user.
     */
    private void createEventCxtTable(SQLiteDatabase sQLiteDatabase) {
        String str = ("CREATE TABLE IF NOT EXISTS event_cxt_table(") + "msg_id TEXT, ";
        str = (((((((str + "userId TEXT, ") + "package TEXT, ") + "cxt_info TEXT, ") + "time LONG, ") + "type INTEGER, ") + "extra TEXT, ") + "PRIMARY KEY (msg_id, userId)") + ");";
        AppLogger.info("AppMessageHelper", "createMsgEventCxtTable:" + str);
        try {
            sQLiteDatabase.execSQL(str);
        } catch (Exception e) {
            AppLogger.error("AppMessageHelper", "createMsgEventCxtTable fail", e);
        }
    }

    /**
     * Rows are identified only by the autoincrement id, so one pkg can have many shield records.
     */
    private void createShieldRecordTable(SQLiteDatabase sQLiteDatabase) {
        String str = ("CREATE TABLE IF NOT EXISTS shield_record_table(") + "id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        str = (((((str + "pkg TEXT , ") + "userId TEXT, ") + "shield_time LONG, ") + "shield_src INTEGER, ") + "extra TEXT") + ");";
        AppLogger.info("AppMessageHelper", "createShieldRecordTable:" + str);
        try {
            sQLiteDatabase.execSQL(str);
        } catch (Exception e) {
            AppLogger.error("AppMessageHelper", "createShieldRecordTable fail", e);
        }
    }

    /**
     * Keyed by (pkg, userId), so there is one shield-info row per package per user.
     */
    private void createShieldInfoTable(SQLiteDatabase sQLiteDatabase) {
        String str = ("CREATE TABLE IF NOT EXISTS shield_info_table(") + "pkg TEXT , ";
        str = (((((((((str + "userId TEXT, ") + "appId INTEGER, ") + "shield_src INTEGER, ") + "notify_switch_status INTEGER, ") + "sync_status INTEGER, ") + "sync_time LONG, ") + "opt_time LONG, ") + "extra TEXT, ") + "PRIMARY KEY (pkg, userId)") + ");";
        AppLogger.info("AppMessageHelper", "createShieldInfoTable:" + str);
        try {
            sQLiteDatabase.execSQL(str);
        } catch (Exception e) {
            AppLogger.error("AppMessageHelper", "createShieldInfoTable fail", e);
        }
    }

    /**
     * The record table is rebuilt first; the info table is then created only if it is absent.
     */
    private void upgradeShieldTables(SQLiteDatabase sQLiteDatabase) {
        upgradeShieldRecordTable(sQLiteDatabase);
        createShieldInfoTable(sQLiteDatabase);
    }

    private void upgradeAppTables(SQLiteDatabase sQLiteDatabase) {
        upgradeAppProfileInfoTable(sQLiteDatabase);
        upgradeAppInfoExtensionTable(sQLiteDatabase);
    }

    private void createEventAndRecordTables(SQLiteDatabase sQLiteDatabase) {
        createEventCxtTable(sQLiteDatabase);
        createShieldRecordTable(sQLiteDatabase);
    }

    /**
     * Dropping discards every row of app_sync_table; onCreate then recreates it with the current
     * columns, along with any other absent tables. Only SQLException is caught here.
     */
    private void recreateAppSyncTable(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS app_sync_table");
            onCreate(sQLiteDatabase);
        } catch (SQLException e) {
            AppLogger.warn("AppMessageHelper", e.getMessage());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        AppLogger.warn("AppMessageHelper", "onDowngrade");
        sQLiteDatabase.beginTransaction();
        try {
            // Asks only for rows of type table, so indexes and views are not dropped by name in
            // this loop.
            Cursor query = sQLiteDatabase.query("sqlite_master", new String[]{"name"}, "type=?", new String[]{"table"}, null, null, null);
            try {
                while (query != null && query.moveToNext()) {
                    String string = query.getString(0);
                    // android_metadata is the platform's own locale table and is kept, as is the
                    // system sqlite_sequence table, which cannot be dropped.
                    if (!"android_metadata".equals(string) && !"sqlite_sequence".equals(string)) {
                        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + string);
                    }
                }
            } catch (Exception e) {
                // A failed drop is logged and ends the loop, but onCreate below still runs and the
                // transaction is still marked successful.
                AppLogger.printStackTrace("AppMessageHelper", e);
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            onCreate(sQLiteDatabase);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e2) {
            // Reached when listing sqlite_master or the rebuild throws. The three named tables are
            // dropped and the schema is rebuilt, and the transaction is again marked successful.
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS app_sync_table");
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS app_statistics_table");
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS app_info_extension_table");
            onCreate(sQLiteDatabase);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        AppLogger.verbose("AppMessageHelper", "onUpgrade ", "oldVersion = ", i, ", newVersion = ", i2);
        // Cases fall through so every later upgrade step runs as well.
        switch (i) {
            case 1:
                recreateAppSyncTable(sQLiteDatabase);
            case 2:
            case 3:
            case 4:
                onCreate(sQLiteDatabase);
            case 5:
                upgradeAppTables(sQLiteDatabase);
            case 6:
                createEventAndRecordTables(sQLiteDatabase);
                // break leaves the switch but still reaches upgradeShieldTables below; only the
                // default case skips it.
                break;
            case 7:
            case 8:
            case 9:
                break;
            default:
                return;
        }
        upgradeShieldTables(sQLiteDatabase);
    }

    /**
     * Rebuilds shield_record_table by copying every row into a temp table with the same columns,
     * dropping the original and renaming the copy. Failures are logged and the transaction ends
     * without the success mark, so the rebuild is rolled back.
     */
    private void upgradeShieldRecordTable(SQLiteDatabase sQLiteDatabase) {
        Cursor cursor = null;
        try {
            sQLiteDatabase.beginTransaction();
            int countRows = countRows(sQLiteDatabase, "shield_record_table");
            AppLogger.debug("AppMessageHelper", "upgradeShieldRecordTable count=", countRows);
            if (countRows < 0) {
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS shield_record_table");
                onCreate(sQLiteDatabase);
                sQLiteDatabase.setTransactionSuccessful();
            } else {
                String str = ("CREATE TABLE IF NOT EXISTS shield_record_table_temp(") + "id INTEGER PRIMARY KEY AUTOINCREMENT, ";
                str = (((((str + "pkg TEXT , ") + "userId TEXT, ") + "shield_time LONG, ") + "shield_src INTEGER, ") + "extra TEXT") + ");";
                sQLiteDatabase.execSQL(str);
                // If the table does not exist this query throws. countRows reports 0 in that case,
                // so the error surfaces here and is handled by the catch below.
                cursor = sQLiteDatabase.query("shield_record_table", null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String string = cursor.getString(cursor.getColumnIndex("pkg"));
                        String string2 = cursor.getString(cursor.getColumnIndex("userId"));
                        long j = cursor.getLong(cursor.getColumnIndex("shield_time"));
                        int i = cursor.getInt(cursor.getColumnIndex("shield_src"));
                        String string3 = cursor.getString(cursor.getColumnIndex("extra"));
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pkg", string);
                        contentValues.put("userId", string2);
                        contentValues.put("shield_time", Long.valueOf(j));
                        contentValues.put("shield_src", Integer.valueOf(i));
                        contentValues.put("extra", string3);
                        // id is not copied, so the temp table assigns fresh ids in cursor order.
                        // userId is copied as stored, unlike the app tables, where it is
                        // overwritten with the current user.
                        sQLiteDatabase.insert("shield_record_table_temp", null, contentValues);
                    } while (cursor.moveToNext());
                }
                sQLiteDatabase.execSQL("DROP TABLE shield_record_table");
                sQLiteDatabase.execSQL("ALTER TABLE shield_record_table_temp RENAME TO shield_record_table");
                sQLiteDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            AppLogger.error("AppMessageHelper", "upgradeShieldRecordTable error", e);
        } finally {
            sQLiteDatabase.endTransaction();
            // The cursor is closed after the transaction has ended, on both the success and the
            // failure path.
            AppReportUtils.closeQuietly(cursor);
        }
    }
}
