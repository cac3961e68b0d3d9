/*
 * Singleton SQLite helper for the local-notification database. On first open it creates three
 * tables: per-package control info, per-day notification show counts, and per-package local
 * status. The schema version is 1, and onUpgrade only logs the versions without changing any
 * table.
 */
package com.vivo.push.localnotification.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.Logger2;

public class LocalNotificationHelper extends SQLiteOpenHelper {

    /**
     * Volatile so the double-checked read in getInstance sees a fully built helper.
     */
    private static volatile LocalNotificationHelper instance;

    private static final String DATABASE_NAME = "local_notification.db";

    private static final int DATABASE_VERSION = 1;

    private LocalNotificationHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The Context from the first call builds the helper; contexts passed in later calls are
     * ignored.
     */
    public static synchronized LocalNotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalNotificationHelper.class) {
                if (instance == null) {
                    instance = new LocalNotificationHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String crateAppControlInfoTableSql = "CREATE TABLE IF NOT EXISTS app_control_info_table(package TEXT NOT NULL, " +
                "version INTEGER NOT NULL, " +
                "status INTEGER, " +
                "channel_array TEXT, " +
                "ope_duration INTEGER, " +
                "sys_duration INTEGER, " +
                "ope_num INTEGER, " +
                "sys_num INTEGER, " +
                "PRIMARY KEY (package));";
        Logger2.infoParts("LocalNotificationHelper", "onCreate {", crateAppControlInfoTableSql, "}");
        // The composite key allows one count row for each date, package, user and type; a second
        // plain insert with the same four values fails.
        String crateNotificationCountTableSql = "CREATE TABLE IF NOT EXISTS notification_show_count_table(date TEXT NOT NULL, " +
                "package TEXT NOT NULL, " +
                "userId TEXT NOT NULL, " +
                "type INTEGER, " +
                "num INTEGER, " +
                "forbiddenStartTime LONG, " +
                "forbiddenEndTime LONG, " +
                "PRIMARY KEY (date, package, userId, type));";
        Logger2.infoParts("LocalNotificationHelper", "onCreate {", crateNotificationCountTableSql, "}");
        String createAppLocalInfoTableSql = "CREATE TABLE IF NOT EXISTS app_local_info(" +
                "package TEXT NOT NULL, " +
                "app_status INTEGER, " +
                "PRIMARY KEY (package));";
        Logger2.infoParts("LocalNotificationHelper", "onCreate {", createAppLocalInfoTableSql, "}");
        // All three statements share one try. If one fails, the statements after it are skipped
        // and the error is only logged, so the database opens with tables missing.
        try {
            db.execSQL(crateAppControlInfoTableSql);
            db.execSQL(crateNotificationCountTableSql);
            db.execSQL(createAppLocalInfoTableSql);
        } catch (SQLException e) {
            Logger2.error("LocalNotificationHelper", "onCreate", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the versions are logged, so existing tables stay unchanged across a version bump.
        Logger2.warnParts("LocalNotificationHelper", "onUpgrade ", "oldVersion = ", oldVersion,
                ", newVersion = ", newVersion);
    }
}
