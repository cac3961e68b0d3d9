/*
 * Gives insert, update, delete and query access to the notification table through a SQLite helper.
 * Each write opens a writable database and wraps its single statement in a transaction. It then
 * ends the transaction and closes the database in nested finally blocks, so the close runs even
 * when ending the transaction throws. Queries instead hand an open Cursor back to the caller.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.pushservice.core.notification.db.PushMessageDbHelper;

import app.util2.Logger2;

public class PushMessageDao {

    private final PushMessageDbHelper dbHelper;

    public PushMessageDao(Context context) {
        this.dbHelper = new PushMessageDbHelper(context);
    }

    public boolean insertPush(ContentValues values) {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The transaction begins before the isOpen check. It is marked successful only after
            // insert returns, so a throwing insert leaves endTransaction to roll back.
            db.beginTransaction();
            if (db.isOpen()) {
                db.insert("notification", null, values);
                db.setTransactionSuccessful();
            }
            success = true;
        } catch (Exception e) {
            Logger2.printException("PushMessageDao", e);
        } finally {
            // endTransaction commits if setTransactionSuccessful was reached and rolls back
            // otherwise. A failure there or in close flips the result to false.
            if (null != db) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger2.printException("PushMessageDao", e);
                    success = false;
                } finally {
                    try {
                        db.close();
                    } catch (Exception e) {
                        Logger2.printException("PushMessageDao", e);
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Same transaction and result rules as insertPush. The number of changed rows is not returned,
     * so zero matches still give true.
     */
    public boolean updatePush(ContentValues values, String whereClause, String[] whereArgs) {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                db.update("notification", values, whereClause, whereArgs);
                db.setTransactionSuccessful();
            }
            success = true;
        } catch (Exception e) {
            Logger2.printException("PushMessageDao", e);
        } finally {
            if (null != db) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger2.printException("PushMessageDao", e);
                    success = false;
                } finally {
                    try {
                        db.close();
                    } catch (Exception e) {
                        Logger2.printException("PushMessageDao", e);
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Mirrors the other writes but returns nothing, so failures show only in the log.
     */
    public void deletePush(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                db.delete("notification", whereClause, whereArgs);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger2.printException("PushMessageDao", e);
        } finally {
            if (null != db) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger2.printException("PushMessageDao", e);
                } finally {
                    try {
                        db.close();
                    } catch (Exception e) {
                        Logger2.printException("PushMessageDao", e);
                    }
                }
            }
        }
    }

    /**
     * The database handle is left open and the Cursor is returned as is, so the caller owns the
     * Cursor and its closing. Returns null if the database is not open or the query throws.
     */
    public Cursor queryPush(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                return db.query("notification", columns,
                        selection, selectionArgs, null, null, sortOrder);
            }
        } catch (Exception e) {
            Logger2.printException("PushMessageDao", e);
        }
        return null;
    }
}
