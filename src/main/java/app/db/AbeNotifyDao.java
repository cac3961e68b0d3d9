/*
 * Wraps a SQLite helper to insert, update, delete and read rows of the notificationAbe table. Each
 * call opens a fresh database handle and closes it before returning. Writes swallow exceptions
 * into the log and report the outcome as a boolean. Reads turn each row into an AbeNotifyBean
 * keyed by package name. Calls share no state apart from the helper created in the constructor.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.pushservice.core.notification.db.AbeNotifyDbHelper;

import java.util.LinkedHashMap;

import app.util2.Logger2;
import app.notify2.AbeNotifyBean;

public class AbeNotifyDao {

    /**
     * Created once per DAO. Every method asks it for a database and closes what it gets, so no
     * handle is kept between calls.
     */
    private final AbeNotifyDbHelper dbHelper;

    public AbeNotifyDao(Context context) {
        this.dbHelper = new AbeNotifyDbHelper(context);
    }

    /**
     * Returns true when opening and inserting did not throw and the close succeeded; a failing
     * close turns an earlier true into false. The row id returned by insert is not examined.
     */
    public boolean insertAbe(ContentValues values) {
        Logger2.debug("AbeNotifyDao", "insertAbe");
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                db.insert("notificationAbe", null, values);
            }
            success = true;
        } catch (Exception e) {
            Logger2.printException("AbeNotifyDao", e);
        } finally {
            // db stays null when getWritableDatabase threw, so there is nothing to close.
            if (null != db) {
                try {
                    db.close();
                } catch (Exception e) {
                    Logger2.printException("AbeNotifyDao", e);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Follows the same result rules as insertAbe. The count of updated rows is dropped, so
     * matching zero rows still gives true.
     */
    public boolean updateAbe(ContentValues values, String whereClause, String[] whereArgs) {
        Logger2.debug("AbeNotifyDao", "updateAbe");
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                db.update("notificationAbe", values, whereClause, whereArgs);
            }
            success = true;
        } catch (Exception e) {
            Logger2.printException("AbeNotifyDao", e);
        } finally {
            if (null != db) {
                try {
                    db.close();
                } catch (Exception e) {
                    Logger2.printException("AbeNotifyDao", e);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Errors are only logged, so callers cannot tell whether any row was removed.
     */
    public void deleteAbe(String whereClause, String[] whereArgs) {
        Logger2.debug("AbeNotifyDao", "deleteAbe");
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                db.delete("notificationAbe", whereClause, whereArgs);
            }
        } catch (Exception e) {
            Logger2.printException("AbeNotifyDao", e);
        } finally {
            if (null != db) {
                try {
                    db.close();
                } catch (Exception e) {
                    Logger2.printException("AbeNotifyDao", e);
                }
            }
        }
    }

    /**
     * Returns null when the database is not open or any step throws; otherwise it returns a map
     * that may be empty. Rows go in cursor order, so sortOrder decides iteration order. If two
     * rows share a pkg, the later bean replaces the earlier one, but the key keeps its first
     * position. When columns is not null it must include pkg, showTime, clickNotify and exposed,
     * since each is read by name.
     */
    public LinkedHashMap<String, AbeNotifyBean> queryAbeMap(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        Logger2.debug("AbeNotifyDao", "queryAbeNotifyMap");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            LinkedHashMap<String, AbeNotifyBean> abeNotifyMap = new LinkedHashMap<String, AbeNotifyBean>();
            if (db.isOpen()) {
                cursor = db.query("notificationAbe", columns,
                        selection, selectionArgs, null, null, sortOrder);
            } else {
                // The finally block still runs and closes db before null reaches the caller.
                return null;
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                    long showTime = cursor.getLong(cursor.getColumnIndex("showTime"));
                    int clickNotify = cursor.getInt(cursor.getColumnIndex("clickNotify"));
                    int exposed = cursor.getInt(cursor.getColumnIndex("exposed"));
                    AbeNotifyBean bean = new AbeNotifyBean();
                    bean.setPkg(pkg);
                    bean.setShowTime(showTime);
                    bean.setClickNotify(clickNotify);
                    bean.setExposed(exposed);
                    abeNotifyMap.put(pkg, bean);
                }
            }
            return abeNotifyMap;
        } catch (Exception e) {
            Logger2.printException("AbeNotifyDao", e);
            return null;
        } finally {
            // Runs on every return path, including the early null and the catch.
            try {
                if (null != db) {
                    db.close();
                }
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger2.printException("AbeNotifyDao", e);
            }
        }
    }
}
