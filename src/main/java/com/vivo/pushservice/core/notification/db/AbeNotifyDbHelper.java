/*
 * Opens the SQLite file abeNotify.db at schema version 1 and, when the file is first created,
 * builds the notificationAbe table with a package name, two integer columns and a show time.
 */
package com.vivo.pushservice.core.notification.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.Logger2;
import app.util2.StringUtils;

public class AbeNotifyDbHelper extends SQLiteOpenHelper {

    public AbeNotifyDbHelper(Context context) {
        super(context, "abeNotify.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.debug("abeNotifyDbHelper", "CreateTable");
        try {
            db.execSQL(StringUtils.concat("CREATE TABLE ", "notificationAbe", " (", "pkg", " VARCHAR NOT NULL, ",
                    "clickNotify", " INT NOT NULL, ", "exposed", " INT NOT NULL, ", "showTime", " BIGINT NOT NULL);"));
        } catch (Exception e) {
            Logger2.error("abeNotifyDbHelper", "onCreate failed!!!", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
