/*
 * Opens event_msg.db at schema version 1 and creates event_table on first open. One instance is
 * shared through double-checked locking on a volatile field, so only the context passed by the
 * first caller is kept; contexts passed by later callers are ignored.
 */
package app.eventmsg;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.Logger2;

/**
 * Singleton helper for event_msg.db, which holds the event table.
 */
class EventMsgHelper extends SQLiteOpenHelper {

    private volatile static EventMsgHelper instance;

    private EventMsgHelper(Context context){
        super(context, "event_msg.db", null, 1);
    }

    public static EventMsgHelper getInstance(Context context) {
        if (instance == null) {
            synchronized(EventMsgHelper.class) {
                if(instance == null){
                    instance = new EventMsgHelper(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.logInfo("EventMsgHelper", new StringBuilder()
                .append("onCreate {").append("CREATE TABLE IF NOT EXISTS event_table(eventId TEXT, key TEXT, params TEXT, date TEXT, network TEXT, extra1 TEXT, extra2 TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT);").append("}").toString());
        try {
            // IF NOT EXISTS makes this harmless when the table already exists. An SQLException is
            // only logged, so later operations on a missing table fail inside EventDbOperator's
            // own catch blocks.
            db.execSQL("CREATE TABLE IF NOT EXISTS event_table(eventId TEXT, key TEXT, params TEXT, date TEXT, network TEXT, extra1 TEXT, extra2 TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT);");
            Logger2.logInfo("EventMsgHelper", "created the table");
        } catch (SQLException e) {
            Logger2.logError("EventMsgHelper", "onCreate", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the old and new versions; no table is altered, so a version bump keeps the
        // existing schema and rows.
        Logger2.logInfo("EventMsgHelper", "onUpgrade oldVersion = " + oldVersion
            + ", newVersion = " + newVersion);
    }
}
