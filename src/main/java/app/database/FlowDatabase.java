package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.pushservice.core.flowanalysis.db.FlowAnalysisDbHelper;

import app.util2.Logger2;

/**
 * The FlowAnalysis table of FlowAnalysis.db (schema in FlowAnalysisDbHelper), as FlowAnalysisManager
 * reads and writes it. A database that cannot be opened makes each call do nothing.
 */
public class FlowDatabase {
    private static final String TABLE = "FlowAnalysis";
    private final FlowAnalysisDbHelper helper;

    public FlowDatabase(Context context) {
        this.helper = new FlowAnalysisDbHelper(context);
    }

    private SQLiteDatabase open() {
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            Logger2.error("FlowDatabase", e);
            return null;
        }
    }

    public void insert(ContentValues values) {
        SQLiteDatabase db = open();
        if (db != null) {
            db.insert(TABLE, null, values);
        }
    }

    public void update(ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = open();
        if (db != null) {
            db.update(TABLE, values, where, whereArgs);
        }
    }

    public void delete(String where, String[] whereArgs) {
        SQLiteDatabase db = open();
        if (db != null) {
            db.delete(TABLE, where, whereArgs);
        }
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = open();
        return db == null ? null : db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }
}
