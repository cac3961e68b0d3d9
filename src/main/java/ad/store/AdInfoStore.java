/*
 * Keeps PushTaskRecord entries in the SQLite table ad_info_table and mirrors them into AdMonitor's
 * retry queue. init must run first. It opens the writable database through a lazily built
 * AdHelper, purges rows whose failCount exceeds 20, then loads the remaining rows into AdMonitor.
 * After that, addUrl, updateUrl and deleteUrl keep the table in step, matching rows by the id
 * column, which holds the record's timestamp field.
 */
package ad.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ad.memory.AdMonitor;
import ad.model.PushTaskRecord;
import com.vivo.push.admonitor.db.AdHelper;
import com.vivo.push.PushInterfaceManager;

import app.util2.Logger2;

public class AdInfoStore {
    private static AdInfoStore instance;
    private Context context;
    /**
     * Stays null until init obtains the writable database, so the other public methods rely on
     * init having run.
     */
    private SQLiteDatabase database = null;
    private AdHelper adHelper = null;

    private AdHelper getHelper() {
        if (this.adHelper == null) {
            this.adHelper = new AdHelper(this.context);
        }
        return this.adHelper;
    }

    /**
     * Maps record fields onto columns under other names: payload to url, priority to failCount,
     * packageName to messageId, category to adType, retryCount to userId and timestamp to the id
     * key. loadUrls reads them back with the same pairing.
     */
    private ContentValues toContentValues(PushTaskRecord record) {
        ContentValues values = new ContentValues();
        values.put("url", record.getPayload());
        values.put("failCount", Integer.valueOf(record.getPriority()));
        values.put("messageId", record.getPackageName());
        values.put("adType", record.getCategory());
        values.put("userId", Integer.valueOf(record.getRetryCount()));
        values.put("id", Long.valueOf(record.getTimestamp()));
        return values;
    }

    public long addUrl(PushTaskRecord record) {
        ContentValues values = toContentValues(record);
        // The id is dropped so SQLite assigns a fresh row id. That id is written back into the
        // record's timestamp so later updateUrl and deleteUrl calls find the row. On SQLException
        // the record is unchanged and -1 is returned.
        values.remove("id");
        try {
            long l = this.database.insertOrThrow("ad_info_table", null, values);
            record.setTimestamp(l);
            return l;
        } catch (SQLException exception) {
            Logger2.logFailure("LogUtil_AD_AdInfoStore", "addUrl:", exception);
        }
        return -1L;
    }

    public int delOverFailed() {
        try {
            // Uses the same limit as loadUrls: a row with failCount 20 is kept and loaded, while
            // one with 21 is deleted. Returns the rows removed, or 0 if the delete throws.
            int i = this.database.delete("ad_info_table", "failCount > ? ", new String[]{String.valueOf(20)});
            return i;
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdInfoStore", exception);
        }
        return 0;
    }

    public int deleteUrl(PushTaskRecord record) {
        try {
            // Returns the deleted count, 0 (logged) when no row has that id, and -1 when the
            // delete throws.
            int i = this.database.delete("ad_info_table", "id = ? ", new String[]{String.valueOf(record.getTimestamp())});
            if (i <= 0) {
                Logger2.logMessage("LogUtil_AD_AdInfoStore", "delUrl error >> " + i);
                return i;
            }
            return i;
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdInfoStore", exception);
        }
        return -1;
    }

    public static synchronized AdInfoStore getInstance() {
        if (instance == null) {
            instance = new AdInfoStore();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        this.adHelper = getHelper();
        try {
            this.database = this.adHelper.getWritableDatabase();
            delOverFailed();
            loadUrls();
            return;
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdInfoStore", exception);
        }
    }

    public void loadUrls() {
        Cursor cursor = null;
        try {
            // Clearing first means a repeated loadUrls replaces the queued records instead of
            // duplicating them. Rows then arrive newest id first.
            AdMonitor.getInstance().clearRetry();
            cursor = this.database.query("ad_info_table", null, "failCount <= ? ", new String[]{String.valueOf(20)}, null, null, "id DESC");
            boolean bool = cursor.moveToFirst();
            for (; bool; bool = cursor.moveToNext()) {
                PushTaskRecord record = new PushTaskRecord();
                record.setTimestamp(cursor.getLong(cursor.getColumnIndex("id")));
                record.setPayload(cursor.getString(cursor.getColumnIndex("url")));
                record.setPriority(cursor.getInt(cursor.getColumnIndex("failCount")));
                record.setPackageName(cursor.getString(cursor.getColumnIndex("messageId")));
                record.setCategory(cursor.getString(cursor.getColumnIndex("adType")));
                int i = cursor.getInt(cursor.getColumnIndex("userId"));
                int j = i;
                // A negative stored userId is replaced by the current user id before it goes into
                // the record's retryCount.
                if (i < 0) {
                    j = PushInterfaceManager.getInstance().getMyUserId();
                }
                record.setRetryCount(j);
                // If a read throws partway through, records already offered stay queued and the
                // rest are skipped. The cursor is still closed in finally.
                AdMonitor.getInstance().offerRetry(record);
            }
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdInfoStore", exception);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception exception) {
                }
            }
        }
    }

    public int updateUrl(PushTaskRecord record) {
        ContentValues values = toContentValues(record);
        try {
            // Writes every mapped column, including id with its unchanged value. Returns 0 when no
            // row matched and -1 on an exception.
            int i = this.database.update("ad_info_table", values, "id = ? ", new String[]{String.valueOf(record.getTimestamp())});
            if (i <= 0) {
                Logger2.logError("LogUtil_AD_AdInfoStore", "update error >> " + i);
                return i;
            }
            return i;
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdInfoStore", exception);
        }
        return -1;
    }
}
