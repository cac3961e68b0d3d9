/*
 * Opens and versions the net_monitor.db SQLite file, and creates its single net_monitor table on
 * first use. SQL errors are logged and swallowed rather than thrown.
 */
package com.vivo.push.restructure.netmonitor.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.Logger2;

public class NetMonitorHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "net_monitor.db";
    private static final int DATABASE_VERSION = 1;

    public NetMonitorHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            // The date column is the primary key, so the table holds at most one row per date
            // value. IF NOT EXISTS makes a repeated call harmless.
            database.execSQL("CREATE TABLE IF NOT EXISTS net_monitor(id INTEGER, date DATE PRIMARY KEY, netTime LONG, longLinkTime LONG, record TEXT, reported INTEGER, ext1 TEXT, ext2 TEXT);");
        } catch (Exception e) {
            Logger2.logException("NetMonitorHelper", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            // Any version change drops the table, so every stored row is lost before onCreate
            // rebuilds the empty schema.
            database.execSQL("DROP TABLE IF EXISTS net_monitor");
            onCreate(database);
        } catch (Exception e) {
            Logger2.logException("NetMonitorHelper", e);
        }
    }
}
