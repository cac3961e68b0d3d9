/*
 * Opens a local SQLite database at schema version 1 and, the first time it is created, builds
 * three tables keyed by package name: a per-day notification count, a list of time strings, and a
 * daily limit record with a flag and two dates.
 */
package com.vivo.pushservice.core.secondlyinquiry.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.Logger2;
import app.util2.StringUtils;

public class SecondlyInquiryHelper extends SQLiteOpenHelper {

    public SecondlyInquiryHelper(Context context) {
        // The null argument makes SQLite use its default cursor factory.
        super(context, "ObmeRix.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
                Logger2.info("ObmeRixHelper", "CreateTable");
                // A failing statement is only logged, so any later tables go uncreated while
                // onCreate still returns normally.
                try {
                    String createDayVisitor = StringUtils.concat("CREATE TABLE ", "ObmeRixDayNum", "(", "date", " BIGINT NOT NULL, ", "pkg", " VARCHAR NOT NULL, ", "notifyNum", " INT NOT NULL);");
                    String createMinuteVisitor = StringUtils.concat("CREATE TABLE ", "ObmeRixMinute", "(", "pkg", " VARCHAR NOT NULL, ", "time", " VARCHAR NOT NULL);");
                    String createEverydayControlLimit = StringUtils.concat("CREATE TABLE ", "ObmeRixLimit", "(", "pkg", " VARCHAR NOT NULL, ", "nowDate", " BIGINT NOT NULL, ", "dayNum", " INT NOT NULL, ", "isObmeRix", " INT NOT NULL, ", "lastDate", " BIGINT NOT NULL);");
                    database.execSQL(createDayVisitor);
                    database.execSQL(createMinuteVisitor);
                    database.execSQL(createEverydayControlLimit);
                } catch (SQLException e) {
                    Logger2.error("ObmeRixHelper", "onCreate failed!!!", e);
                }
            }

    /**
     * Does nothing, so raising the version number leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
