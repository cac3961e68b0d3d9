/*
 * Manages the SQLite file PushMessage.db at schema version 5, whose single notification table
 * holds a notification id, package, message id, badge setting, user id and show time for each row.
 * The platform calls onCreate for a new file, onUpgrade when the stored version is lower and
 * onDowngrade when it is higher. Upgrades from versions 2 to 4 add the missing columns in place.
 * Any other old version, and every downgrade, drops the table and recreates it empty.
 */
package com.vivo.pushservice.core.notification.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.DeviceUtils;

import app.util2.Logger2;
import app.util2.StringUtils;

public class PushMessageDbHelper extends SQLiteOpenHelper {
    private static final String DB_TABLE_NAME_NOTIFICATION = "notification";
    /**
     * Despite its name, this string is used only as the log tag.
     */
    private static final String PKG_NAME = "PushMessageDbHelper";

    public PushMessageDbHelper(Context context) {
        super(context, "PushMessage.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.info("PushMessageDbHelper", "onCreate");
        try {
            db.execSQL(StringUtils.concat("CREATE TABLE ", DB_TABLE_NAME_NOTIFICATION, " (", "notificationId",
                    " INT NOT NULL, ", "pkg", " VARCHAR NOT NULL, ", "messageId", " VARCHAR NOT NULL, ", "showbadge",
                    " INT NOT NULL, ", "userId", " INT NOT NULL, ", "showTime", " BIGINT NOT NULL);"));
        } catch (SQLException e) {
            Logger2.logException(PKG_NAME, e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug(PKG_NAME, "onDowngrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        try {
            // Dropping first keeps onCreate's plain CREATE TABLE from failing on an existing
            // table; all stored rows are lost.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", new Object[]{DB_TABLE_NAME_NOTIFICATION}));
            onCreate(db);
        } catch (SQLException e) {
            Logger2.logException(PKG_NAME, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug(PKG_NAME, "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        try {
            // each older version adds the columns it lacks, falling through to the newer steps
            switch (oldVersion) {
                // For example, oldVersion 3 enters at case 3 and adds showbadge, userId and
                // showTime, skipping the pkg column it already has.
                case 2:
                    db.execSQL(StringUtils.concat("ALTER TABLE ", DB_TABLE_NAME_NOTIFICATION, " ADD COLUMN ", "pkg",
                            " VARCHAR DEFAULT ", "null"));
                case 3:
                    db.execSQL(StringUtils.concat("ALTER TABLE ", DB_TABLE_NAME_NOTIFICATION, " ADD COLUMN ",
                            "showbadge", " INT DEFAULT ", 0));
                case 4:
                    // Existing rows take as defaults the user id and the wall-clock time read at
                    // the moment of the upgrade.
                    db.execSQL(StringUtils.concat("ALTER TABLE ", DB_TABLE_NAME_NOTIFICATION, " ADD COLUMN ", "userId",
                            " INT DEFAULT ", Integer.valueOf(DeviceUtils.getCurrentUserId())));
                    db.execSQL(StringUtils.concat("ALTER TABLE ", DB_TABLE_NAME_NOTIFICATION, " ADD COLUMN ",
                            "showTime", " BIGINT DEFAULT ", Long.valueOf(System.currentTimeMillis())));
                    return;
                default:
                    db.execSQL(String.format("DROP TABLE IF EXISTS %s", new Object[]{DB_TABLE_NAME_NOTIFICATION}));
                    onCreate(db);
                    return;
            }
        } catch (SQLException e) {
            Logger2.logException(PKG_NAME, e);
        }
    }
}
