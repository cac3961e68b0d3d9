/*
 * Keeps one cached InquiryRecord per package and user in the app_notify_cache table, keyed by the
 * pkg and user_id columns. Rows pass through NotifyCacheConverter in both directions. Saves add
 * the key columns to its output, and reads first turn each cursor row into typed ContentValues.
 * Each public method opens the database from the helper built in the constructor and logs any
 * exception instead of throwing, so a failure looks like a no-op or an empty result.
 */
package app.obmerix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.push.IPushInterface;
import com.vivo.pushservice.core.obmerix.db.ObmeRixDbHelper;

import java.util.HashMap;

import app.util2.Logger2;
import app.util2.StringUtils;
import push.inquiry.InquiryRecord;

public class ObmeRixDao {
    private final ObmeRixDbHelper dbHelper;

    public ObmeRixDao(Context context) {
        dbHelper = new ObmeRixDbHelper(context);
    }

    /**
     * Closing errors are logged, so the finally block in queryAllAppNotify cannot throw.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger2.logException("ObmeRixDao", e);
            }
        }
    }

    /**
     * Copies the current cursor row into ContentValues with the Java type fromContentValues reads.
     * pkg and the two JSON columns become strings; user_id, is_silent_inquiry, day_num and
     * all_notify_num become ints; every other column becomes a long. Null columns are skipped, so
     * their record fields stay unset.
     */
    private ContentValues cursorToValues(Cursor cursor) {
        ContentValues values = new ContentValues();
        String[] columnNames = cursor.getColumnNames();

        for (String columnName : columnNames) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                if (!columnName.equals("pkg") && !columnName.equals("mins_notify_records") && !columnName.equals("days_notify_records")) {
                    if (!columnName.equals("user_id")
                            && !columnName.equals("is_silent_inquiry")
                            && !columnName.equals("day_num")
                            && !columnName.equals("all_notify_num")) {
                        values.put(columnName, cursor.getLong(columnIndex));
                    } else {
                        values.put(columnName, cursor.getInt(columnIndex));
                    }
                } else {
                    values.put(columnName, cursor.getString(columnIndex));
                }
            }
        }
        return values;
    }

    /**
     * Removes the row for this package and user; the two selection arguments bind packageName and
     * userId in that order. Nothing happens if the database is not open.
     */
    public void deleteAppNotify(String packageName, int userId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                db.delete("app_notify_cache"
                        , StringUtils.concat("pkg", "=? AND ", "user_id", "=?")
                        , new String[]{packageName, String.valueOf(userId)});
            }
        } catch (Exception e) {
            Logger2.logError("ObmeRixDao", "deleteAppNotifyCache failed", e);
        }
    }

    /**
     * Upserts: it updates the matching row and inserts only when zero rows changed. The first save
     * for a package and user creates the row, and later saves overwrite it. The key columns go in
     * after conversion so that an inserted row carries them.
     */
    public void saveAppNotify(String packageName, int userId, InquiryRecord record) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                ContentValues values = NotifyCacheConverter.toContentValues(record);
                values.put("pkg", packageName);
                values.put("user_id", userId);
                int rowsUpdated = db.update("app_notify_cache", values, StringUtils.concat("pkg", "=? AND ", "user_id", "=?"), new String[]{packageName, String.valueOf(userId)});
                if (rowsUpdated == 0) {
                    db.insert("app_notify_cache", null, values);
                }
            }
        } catch (Exception e) {
            Logger2.logError("ObmeRixDao", "saveAppNotifyCache failed", e);
        }
    }

    /**
     * Loads every row into a map keyed by package and user. Rows missing pkg or user_id are
     * skipped, and a later row whose identity equals an earlier key replaces it. Returns an empty
     * map on failure or when the database is not open.
     */
    public HashMap<IPushInterface.AppIdentity, InquiryRecord> queryAllAppNotify() {
        HashMap<IPushInterface.AppIdentity, InquiryRecord> result = new HashMap<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                cursor = db.query("app_notify_cache", null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ContentValues values = cursorToValues(cursor);
                        InquiryRecord reportData = NotifyCacheConverter.fromContentValues(values);
                        String packageName = values.getAsString("pkg");
                        Integer userId = values.getAsInteger("user_id");
                        if (packageName != null && userId != null) {
                            IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(packageName, userId);
                            result.put(identity, reportData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logError("ObmeRixDao", "queryAllAppNotifyCache failed", e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }
}
