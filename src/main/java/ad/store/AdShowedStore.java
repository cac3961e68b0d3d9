/*
 * Persists ad monitor messages in the SQLite table ad_showed_table and rebuilds AdMonitor's expose
 * and click maps from it. init must be called first. It opens the writable database through a
 * lazily built AdHelper, deletes rows older than a year, then loads the newest rows into the maps.
 * addMessage and deleteMessage afterwards keep the table in step, returning -1 when the database
 * call throws.
 */
package ad.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ad.memory.AdMonitor;
import ad.model.AdMonitorMessage;
import ad.util.MessageIdentity;
import com.vivo.push.admonitor.db.AdHelper;
import com.vivo.push.PushInterfaceManager;

import app.util2.Logger2;

public class AdShowedStore {
    private static AdShowedStore instance;
    private Context context;
    private SQLiteDatabase database = null;
    private AdHelper adHelper = null;

    private int deleteExpired() {
        try {
            // create_date holds milliseconds, so it is divided by 1000 before SQLite reads it as
            // unix seconds. Both sides are compared as UTC calendar dates, so a row created
            // exactly 365 days before today is deleted and one from 364 days ago is kept. Returns
            // the count, or 0 on an exception.
            int i = this.database.delete("ad_showed_table", "date('now', '-365 day') >= date(create_date / 1000, 'unixepoch')", null);
            if (i <= 0) {
                Logger2.logMessage("LogUtil_AD_AdShowedStore", "delOldData no data change ");
                return i;
            }
            return i;
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdShowedStore", exception);
        }
        return 0;
    }

    private AdHelper getHelper() {
        if (this.adHelper == null) {
            this.adHelper = new AdHelper(this.context);
        }
        return this.adHelper;
    }

    public static synchronized AdShowedStore getInstance() {
        if (instance == null) {
            instance = new AdShowedStore();
        }
        return instance;
    }

    private void loadAll() {
        Cursor cursor = null;
        try {
            // Only the 1000 rows with the highest id are loaded. Older rows stay in the table but
            // never reach the maps.
            cursor = this.database.query("ad_showed_table", null, null, null, null, null, "id DESC", "1000");
            boolean bool = cursor.moveToFirst();
            for (; bool; bool = cursor.moveToNext()) {
                String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
                String urls = cursor.getString(cursor.getColumnIndex("urls"));
                String adType = cursor.getString(cursor.getColumnIndex("adType"));
                int i = cursor.getInt(cursor.getColumnIndex("userId"));
                int j = i;
                // A negative stored userId is replaced by the current user id, and that value also
                // forms the MessageIdentity key below.
                if (i < 0) {
                    j = PushInterfaceManager.getInstance().getMyUserId();
                }
                AdMonitorMessage message = new AdMonitorMessage();
                message.setMonitorId(cursor.getLong(cursor.getColumnIndex("id")));
                message.setMsgId(messageId);
                message.setUserId(j);
                message.setUrls(urls);
                message.setAdType(adType);
                String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                if (!TextUtils.isEmpty(pkg)) {
                    message.setPkg(pkg);
                }
                // adType "3" rows go to exposeMap and, when a package is present, to AdMonitor's
                // per-app index. "4" rows go to clickMap. Any other type is only logged, so such a
                // row is neither mapped nor deleted. Rows come newest first and put replaces, so
                // for a repeated message id and user the oldest row ends up in the map.
                if ("3".equals(adType)) {
                    AdMonitor.exposeMap.put(new MessageIdentity(messageId, j), message);
                    if (!TextUtils.isEmpty(pkg)) {
                        AdMonitor.addExposeDataToAppMap(message.getPkg(), messageId, j);
                    }
                }
                else if ("4".equals(adType)) {
                    AdMonitor.clickMap.put(new MessageIdentity(messageId, j), message);
                }
                else {
                    Logger2.logMessage("LogUtil_AD_AdShowedStore", "msg " + messageId + " , ad type not right : type = " + adType);
                }
            }

            // Both lines use the same label; the first reports the exposeMap size and the second
            // the clickMap size.
            Logger2.logValue("LogUtil_AD_AdShowedStore", "getAllData size:", AdMonitor.exposeMap.size());
            Logger2.logValue("LogUtil_AD_AdShowedStore", "getAllData size:", AdMonitor.clickMap.size());
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdShowedStore", exception);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Leaves out id, which SQLite assigns, and create_date, which addMessage stamps itself.
     */
    private ContentValues toContentValues(AdMonitorMessage message) {
        ContentValues values = new ContentValues();
        values.put("messageId", message.getMsgId());
        values.put("urls", message.getUrls());
        values.put("adType", message.getAdType());
        values.put("userId", Integer.valueOf(message.getUserId()));
        values.put("pkg", message.getPkg());
        return values;
    }

    public long addMessage(AdMonitorMessage message) {
        try {
            ContentValues values = toContentValues(message);
            // Stored in milliseconds since the epoch, the unit deleteExpired expects. The new row
            // id is returned but not copied into the message's monitor id.
            values.put("create_date", Long.valueOf(System.currentTimeMillis()));
            long l = this.database.insertOrThrow("ad_showed_table", null, values);

            return l;
        } catch (Exception exception) {
            Logger2.logFailure("LogUtil_AD_AdShowedStore", "addMessage:", exception);
        }
        return -1L;
    }

    public int deleteMessage(AdMonitorMessage message) {
        try {
            // Matches message id, ad type and user together, so every duplicate row for that
            // triple is removed at once. Returns 0 (logged) when nothing matched.
            int i = this.database.delete("ad_showed_table", "messageId = ? and adType = ? and userId = ? ", new String[]{message.getMsgId(), message.getAdType(), String.valueOf(message.getUserId())});
            if (i <= 0) {
                Logger2.logMessage("LogUtil_AD_AdShowedStore", "delMessage no change");
                return i;
            }
            return i;
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdShowedStore", exception);
        }
        return -1;
    }

    public void init(Context context) {
        this.context = context;
        this.adHelper = getHelper();
        try {
            this.database = this.adHelper.getWritableDatabase();
            // Expired rows are deleted before loading so they never reach the maps.
            deleteExpired();
            loadAll();
            return;
        } catch (Exception exception) {
            Logger2.logException("LogUtil_AD_AdShowedStore", exception);
        }
    }
}
