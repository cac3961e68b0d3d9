/*
 * Opens the local SQLite database ad_info.db at schema version 4, which holds two tables,
 * ad_info_table and ad_showed_table, and migrates it when the stored version differs. onCreate
 * builds the full current schema. onUpgrade adds columns step by step through addColumnIfMissing,
 * which checks columnExists so each ALTER runs only once. A failed migration, and any downgrade,
 * falls back to dropping the tables and calling onCreate again.
 */
package com.vivo.push.admonitor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.push.PushInterfaceManager;

import app.util2.Logger2;

public class AdHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade migrates only from stored versions 1 to 3; any other old version returns without
     * changes.
     */
    private static final int VERSION = 4;
    private static final String DATABASE_NAME = "ad_info.db";

    private static final String TAG = "adHelper";

    public AdHelper(Context context) {

        super(context, DATABASE_NAME, null, VERSION);

        Logger2.logMessage(TAG, "AppInfoHelper init");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.logMessage(TAG, "onCreate {" + "CREATE TABLE ad_info_table(url TEXT , messageId TEXT ,failCount INTEGER, adType TEXT , userId INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT);" + "}");
        try {
            // Both tables already contain the adType, userId and pkg columns that onUpgrade adds,
            // so a freshly created database needs no migration; a SQLException here is only
            // logged.
            db.execSQL("CREATE TABLE ad_info_table(url TEXT , messageId TEXT ,failCount INTEGER, adType TEXT , userId INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT);");
            db.execSQL("CREATE TABLE ad_showed_table(urls TEXT , messageId TEXT ,create_date DATETIME, adType TEXT , userId INTEGER, pkg TEXT , id INTEGER PRIMARY KEY AUTOINCREMENT);");
            Logger2.logMessage(TAG, "created the table");
        } catch (SQLException e) {
            Logger2.logException(TAG, "onCreate", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.infoParts(TAG, "on upgrade, old version = ", oldVersion, ", new version = ", newVersion);
        // Versions 1 and 2 first gain adType, then, like version 3, continue past the switch to
        // the userId/pkg step; for example, upgrading from 2 runs both blocks, while upgrading
        // from 3 runs only the second.
        switch (oldVersion) {
            case 1:
            case 2:
                try {
                    db.beginTransaction();
                    addColumnIfMissing(db, "ad_info_table", "adType", "TEXT");
                    addColumnIfMissing(db, "ad_showed_table", "adType", "TEXT");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger2.logFailure(TAG, "adHelper upgrade err , " + e.getMessage());
                    // On failure the tables are dropped and recreated with the current schema, so
                    // the second block below finds every column present and adds nothing.
                    forceUpgrade(db);
                } finally {
                    db.endTransaction();
                }
                break;
            case 3:
                break;
            default:
                // other old versions need no migration
                return;
        }

        try {
            db.beginTransaction();
            // ALTER TABLE ADD COLUMN with a DEFAULT fills existing rows, so rows written before
            // this version get the current user's id; for example, an id of 0 gives "INTEGER
            // DEFAULT 0".
            String suffix = "INTEGER DEFAULT " + PushInterfaceManager.getInstance().getMyUserId();
            addColumnIfMissing(db, "ad_info_table", "userId", suffix);
            addColumnIfMissing(db, "ad_showed_table", "userId", suffix);
            addColumnIfMissing(db, "ad_showed_table", "pkg", "TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logFailure(TAG, "adHelper upgrade err , " + e.getMessage());
            forceUpgrade(db);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops both tables and rebuilds them through onCreate, losing every stored row; a drop error
     * is logged and onCreate still runs.
     */
    private void forceUpgrade(SQLiteDatabase database) {
        Logger2.logMessage(TAG, "onUpgradeForce");
        try {
            database.execSQL("DROP TABLE IF EXISTS ad_info_table");
            database.execSQL("DROP TABLE IF EXISTS ad_showed_table");
        } catch (SQLException e) {
            Logger2.logException(TAG, "onUpgradeForce", e);
        }
        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.logMessage(TAG, "onDowngrade");
        db.beginTransaction();
        try {
            // Lists every table in sqlite_master so that tables from a newer schema are removed
            // too; android_metadata is skipped because the Android framework keeps the database
            // locale there.
            Cursor c = db.query("sqlite_master", new String[]{"name"},
                    "type=?", new String[]{"table"}, null, null, null);
            try {
                while (c != null && c.moveToNext()) {
                    String name = c.getString(0);
                    if ("android_metadata".equals(name)) {
                        continue;
                    }
                    db.execSQL("DROP TABLE IF EXISTS " + name);
                }
            } catch (Exception e) {
                Logger2.logThrowable(TAG, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            onCreate(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.execSQL("DROP TABLE IF EXISTS " + "ad_info_table");

            db.execSQL("DROP TABLE IF EXISTS " + "ad_showed_table");
            onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /***
     * 添加列
     * @param db db
     * @param tableName tableName
     * @param columnName columnName
     * @param type type
     */
    public static void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String type) {
        // Makes the call idempotent so onUpgrade can repeat it, for example after forceUpgrade has
        // already recreated every column.
        if (columnExists(db, tableName, columnName)) {
            return;
        }
        // type is appended verbatim, so it may carry a DEFAULT clause, as onUpgrade's suffix does.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type;
        db.execSQL(sql);

    }

    /***
     * 检查列是否存在
     * @param db db
     * @param tableName tableName
     * @param columnName query columnName
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still reports the table's column names,
            // which getColumnIndex searches.
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                exists = true;
            }
        } catch (Exception e) {
            Logger2.logException(TAG, "checkColumnExist=", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger2.logParts(TAG, tableName, " contains ", columnName, " ?= ", exists);
        return exists;
    }

}
