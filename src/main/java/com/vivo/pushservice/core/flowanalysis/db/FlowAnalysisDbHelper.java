/*
 * SQLite helper for FlowAnalysis.db at schema version 2. The database holds one table of byte
 * counts per package and user, recorded by date and network type. onCreate builds the table, a
 * downgrade drops and rebuilds it (discarding its rows), and an upgrade from version 1 adds the
 * userid column.
 */
package com.vivo.pushservice.core.flowanalysis.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.AppUtils;

import app.util2.StringUtils;
import app.util2.Logger2;

public class FlowAnalysisDbHelper extends SQLiteOpenHelper {
    /**
     * Every column is NOT NULL, so each insert must supply pkg, userid, date, networktype and
     * databytes.
     */
    private static final String CREATE_TABLE_SQL = StringUtils.concat("CREATE TABLE ", "FlowAnalysis", " (", "pkg", " VARCHAR NOT NULL, ", "userid", " INTEGER NOT NULL, ", "date", " BIGINT NOT NULL, ", "networktype", " VARCHAR NOT NULL, ", "databytes", " BIGINT NOT NULL);");

    public FlowAnalysisDbHelper(Context context) {
        // Version 2. Opening a file stamped 1 triggers onUpgrade; opening one stamped higher
        // triggers onDowngrade.
        super(context, "FlowAnalysis.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        Logger2.d("FlowAnalysisDbHelper", "onCreate");
        try {
            sQLiteDatabase.execSQL(CREATE_TABLE_SQL);
        }
        catch (Exception e8) {
            Logger2.error("FlowAnalysisDbHelper", e8);
        }
    }

    /**
     * Drop and recreate is the whole downgrade strategy, so stored flow rows do not survive it.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i10, int i11) {
        try {
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS FlowAnalysis");
            sQLiteDatabase.execSQL(CREATE_TABLE_SQL);
        }
        catch (Exception e8) {
            Logger2.error("FlowAnalysisDbHelper", "onDowngrade fail!", e8);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i10, int i11) {
        try {
            String str = " ALTER TABLE FlowAnalysis ADD COLUMN userid INTEGER DEFAULT " + AppUtils.getMyUserId();
            // Only a version-1 file lacks userid, so other starting versions return without
            // changes. Existing rows take AppUtils.getMyUserId() as the default; for example, on
            // user 0 every old row gets userid 0.
            if (i10 != 1) {
                return;
            }
            sQLiteDatabase.execSQL(str);
        }
        catch (SQLException e8) {
            Logger2.error("FlowAnalysisDbHelper", "onUpgradeAppBadgeDB fail!", e8);
            return;
        }
    }
}
