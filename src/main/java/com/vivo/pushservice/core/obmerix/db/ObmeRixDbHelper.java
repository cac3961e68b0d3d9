/*
 * Keeps the SQLite file ObmeRix.db at schema version 2, with one app_notify_cache table keyed by
 * package and user that holds inquiry and notification-count columns. A new install only creates
 * that table. Upgrading from version 1 creates it too and then, when the old ObmeRixLimit table
 * exists, copies each of its rows in. The copy splits the old package key into a package and a
 * user id, after which the three old tables are dropped.
 */
package com.vivo.pushservice.core.obmerix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.util2.Logger2;
import app.util2.NumberParser;

public class ObmeRixDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ObmeRix.db";
    private static final String PKG_NAME = "ObmeRixDbHelper";

    /**
     * IF NOT EXISTS makes a repeat call do nothing, and the composite primary key allows one row
     * per package and user pair.
     */
    private static void createAppNotifyCacheTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS app_notify_cache(" + "pkg VARCHAR NOT NULL, " + "user_id INTEGER NOT NULL, " + "is_silent_inquiry INTEGER DEFAULT 0, " + "last_inquiry_date BIGINT DEFAULT 0, " + "first_time BIGINT DEFAULT 0, " + "mins_notify_records TEXT, " + "last_notify_date BIGINT DEFAULT 0, " + "day_num INTEGER DEFAULT 0, " + "all_notify_num INTEGER DEFAULT 0, " + "days_notify_records TEXT, " + "PRIMARY KEY (pkg, user_id)" + ");");
        } catch (SQLException e) {
            Logger2.error(PKG_NAME, "createAppNotifyCacheTable failed!!!", e);
        }
    }

    /**
     * Runs during the upgrade after the new table exists; each phase catches its own errors, so a
     * failed step is logged rather than aborting the upgrade.
     */
    private void migrateOldTables(SQLiteDatabase db) {
        Logger2.debug(PKG_NAME, "start migrate data from old tables");
        Cursor rawQuery = null;
        try {
            // Checking sqlite_master first means that a version-1 file without ObmeRixLimit
            // returns here and leaves the other old tables untouched.
            rawQuery = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{"ObmeRixLimit"});
            if (rawQuery == null || rawQuery.getCount() == 0) {
                Logger2.debug(PKG_NAME, "old table not exist, skip migration");
                return;
            }
        } catch (Exception e) {
            Logger2.error(PKG_NAME, "check old table failed", e);
            return;
        } finally {
            if (rawQuery != null) {
                rawQuery.close();
            }
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT pkg, dayNum, isObmeRix, lastDate FROM ObmeRixLimit", null);
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndex("pkg");
                int columnIndex2 = cursor.getColumnIndex("dayNum");
                int columnIndex3 = cursor.getColumnIndex("isObmeRix");
                int columnIndex4 = cursor.getColumnIndex("lastDate");
                while (cursor.moveToNext()) {
                    String string = cursor.getString(columnIndex);
                    int dayNum = cursor.getInt(columnIndex2);
                    int obmeRix = cursor.getInt(columnIndex3);
                    long lastDate = cursor.getLong(columnIndex4);
                    int userId;
                    // old keys may carry a "_<userId>" suffix; "s" maps to user 999, unparsable suffixes skip the row
                    int lastIndexOf = string.lastIndexOf("_");
                    // Examples: "com.a_10" gives pkg "com.a" and user 10; "com.a_s" gives user
                    // 999; "com.a" or "com.a_" keeps the whole key with user 0; "com.a_x" fails to
                    // parse and its row is dropped.
                    if (lastIndexOf == -1 || lastIndexOf >= string.length() - 1) {
                        userId = 0;
                    } else {
                        String pkgName = string.substring(0, lastIndexOf);
                        String suffix = string.substring(lastIndexOf + 1);
                        if (TextUtils.equals("s", suffix)) {
                            userId = 999;
                        } else {
                            int parsed = NumberParser.parseIntOr(suffix, -1);
                            // Because -1 is the failure marker, a literal "-1" suffix is also
                            // treated as unparsable.
                            if (parsed == -1) {
                                continue;
                            }
                            userId = parsed;
                        }
                        string = pkgName;
                    }
                    // Only day_num, is_silent_inquiry and last_inquiry_date carry over; the other
                    // columns take their table defaults (0, or NULL for the record text columns).
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("pkg", string);
                    contentValues.put("user_id", Integer.valueOf(userId));
                    contentValues.put("day_num", Integer.valueOf(dayNum));
                    contentValues.put("is_silent_inquiry", Integer.valueOf(obmeRix));
                    contentValues.put("last_inquiry_date", Long.valueOf(lastDate));
                    // SQLiteDatabase.insert reports a duplicate (pkg, user_id) by returning -1
                    // rather than throwing, so on a clash the first row stays and the loop
                    // continues.
                    db.insert("app_notify_cache", null, contentValues);
                }
                // The logged count is the cursor's row total, so it includes rows skipped for an
                // unparsable suffix.
                Logger2.logParts(PKG_NAME, "migrate ", Integer.valueOf(cursor.getCount()), " records success");
            }
        } catch (Exception e) {
            Logger2.error(PKG_NAME, "migrate data failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Once the existence check has passed, the old tables are dropped whatever happened during
        // the copy above.
        try {
            db.execSQL("DROP TABLE IF EXISTS ObmeRixDayNum");
            db.execSQL("DROP TABLE IF EXISTS ObmeRixMinute");
            db.execSQL("DROP TABLE IF EXISTS ObmeRixLimit");
            Logger2.debug(PKG_NAME, "drop old tables success");
        } catch (Exception e) {
            Logger2.error(PKG_NAME, "drop old tables failed", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.debug(PKG_NAME, "CreateTable");
        createAppNotifyCacheTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version-1 file gets any work here; no other older version is handled.
        if (oldVersion == 1) {
            createAppNotifyCacheTable(db);
            migrateOldTables(db);
        }
    }

    /**
     * Version 2 here is what makes an existing version-1 file go through onUpgrade; a fresh
     * install runs only onCreate.
     */
    public ObmeRixDbHelper(Context context) {
        super(context, DB_NAME, null, 2);
    }
}
