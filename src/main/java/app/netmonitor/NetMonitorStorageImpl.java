/*
 * Stores network monitor items in the SQLite table net_monitor, one row per date string, with each
 * item serialised to JSON in the record column alongside a reported flag. The database helper is
 * created lazily from the PushCoreController context, and every query goes through it. Writes
 * first update by date and insert only when nothing matched, so a date keeps a single row.
 * Construction queues a cleanup on the common thread pool that deletes rows more than 14 days old.
 * Reads for reporting return only unreported rows dated before a given date.
 */
package app.netmonitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.monitor.parse.NetMonitorParser;
import app.report2.AppReportUtils;
import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.ThreadPools;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.netmonitor.storage.NetMonitorHelper;

import java.util.ArrayList;
import java.util.List;
import netmonitor2.NetMonitorItem;

public class NetMonitorStorageImpl implements NetMonitorStorage {

    /**
     * Created on the first readItem call and then reused to turn stored JSON back into items.
     */
    private NetMonitorParser itemConverter;
    private NetMonitorHelper netMonitorHelper;

    public NetMonitorStorageImpl(){
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            public void run() {
                NetMonitorStorageImpl.this.deleteExpired();
            }
        });
    }

    /**
     * Returns the cached helper, or builds one when a context is available; while the context is
     * missing it returns null, so a later call can try again.
     */
    private synchronized NetMonitorHelper getHelper(){
        if(this.netMonitorHelper != null) {
            return netMonitorHelper;
        }
        Context context = PushCoreController.getInstance().getContext();
        if (context != null) {
            netMonitorHelper = new NetMonitorHelper(context);
        }
        else {
            Logger2.print("getNetMonitorHelper() error, context is null");
        }
        return netMonitorHelper;
    }

    /**
     * Expects the cursor to be positioned on a row already. A JSON parse failure is logged and
     * returns null, which callers skip. A row whose reported column is 1 comes back marked
     * finished, so the flag survives a round trip through toContentValues.
     */
    private NetMonitorItem readItem(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        NetMonitorItem item = null;
        String record = cursor.getString(cursor.getColumnIndexOrThrow("record"));
        if(itemConverter == null){
            itemConverter = new NetMonitorParser();
        }
        try {
            item = itemConverter.parseNetMonitor(record);
        }
        catch (Exception e){
            Logger2.error("NetMonitorStorage", "transform to netMonitorItem error, " + e);
        }
        try {
            if(item != null && cursor.getInt(cursor.getColumnIndexOrThrow("reported")) == 1) {
                item.markFinished();
            }
        }catch (Exception e){
            Logger2.error("NetMonitorStorage", "transform to netMonitorItem error, " + e);
        }
        return item;
    }

    /**
     * Maps an item onto the table's columns: the finished state becomes reported 1 or 0, and the
     * start and end times go into netTime and longLinkTime as named here.
     */
    private ContentValues toContentValues(NetMonitorItem item) {
        if(item == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("date", item.getDate());
        cv.put("netTime", item.getRecordStartTime());
        cv.put("longLinkTime", item.getRecordEndTime());
        cv.put("record", item.toJsonString());
        cv.put("reported", item.isFinished() ? 1 : 0);
        return cv;
    }

    @Override
    public List<NetMonitorItem> getAll(){
        List<NetMonitorItem> items = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getHelper().getWritableDatabase();
            // Reads all rows, newest date first. Rows that fail to parse are logged and left out,
            // and an exception leaves the list holding whatever was read so far.
            cursor = db.query("net_monitor", null, null, null, null, null, "date DESC");
            if (cursor != null){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    NetMonitorItem item = readItem(cursor);
                    if (item != null) {
                        items.add(item);
                    } else {
                        Logger2.print("item is null, can not add");
                    }
                    cursor.moveToNext();
                }
            }
            else {
                Logger2.print("cursor is null");
            }
            Logger2.print("get all info size = " + items.size());
        }catch (Exception e){
            Logger2.logException("NetMonitorStorage", e);
        }
        finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return items;
    }

    @Override
    public synchronized long addOrUpdate(NetMonitorItem item) {

        NetMonitorHelper netMonitorHelper = getHelper();
        // Without a context no database can be opened, so the call fails with -1.
        if(netMonitorHelper == null) {
            return -1;
        }

        if(item == null) {
            Logger2.print("addToDB() error, item is null");
            return -1;
        }

        long ret = -1;
        ContentValues values = toContentValues(item);
        try {
            SQLiteDatabase db = getHelper().getWritableDatabase();
            // Updating first replaces any existing row for the date; row then holds the number of
            // rows changed.
            long row = db.update("net_monitor", values, "date = ?", new String[]{item.getDate()});
            // Zero rows changed means the date is new, so the item is inserted; insertOrThrow
            // returns the new row id, or throws and the catch leaves ret at -1.
            if (row <= 0) {
                Logger2.print("update fail, do insert");
                row = db.insertOrThrow("net_monitor", null, values);
            }
            if (row > 0) {
                Logger2.print("addOrUpdate success, row = " + row);
            }
            else {
                Logger2.print("addOrUpdate fail");
            }
            // A positive value means success, whether it is the update count or the inserted row
            // id.
            ret = row;
        } catch (Exception e) {
            Logger2.error("NetMonitorStorage", "addOrUpdate err, " + e);
        }
        return ret;
    }

    @Override
    public synchronized NetMonitorItem queryByDate(String date){
        NetMonitorHelper netMonitorHelper = getHelper();
        if(netMonitorHelper == null) {
            Logger2.print("queryFromDB error, context not init, please init first!!!");
            return null;
        }

        NetMonitorItem item = null;
        // A null date skips the query and returns null, the same result as a date with no row.
        if(date != null) {
            Cursor cursor = null;
            try {
                cursor = getHelper().getReadableDatabase().query("net_monitor", null, "date = ?", new String[]{date}, null, null, null);
                // Only the first matching row is read.
                if (cursor != null && cursor.moveToNext()) {
                    item = readItem(cursor);
                }
            } catch (Exception e) {
                Logger2.logException("NetMonitorStorage", e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        return item;
    }

    //查询指定日期之前未上报过的
    @Override
    public synchronized List<NetMonitorItem> getOldItems(String date) {
        List<NetMonitorItem> netMonitorItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getHelper().getWritableDatabase();
            if (db != null && !TextUtils.isEmpty(date)) {
                // Selects rows dated strictly before the given date that are not yet reported,
                // newest first; an empty or null date returns an empty list without querying.
                cursor = db.query("net_monitor", null, "date < ? and reported != 1", new String[]{date}, null, null, "date DESC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        NetMonitorItem item = readItem(cursor);
                        if (item != null) {
                            netMonitorItems.add(item);
                        } else {
                            Logger2.print("item is null, can not add");
                        }
                        cursor.moveToNext();
                    }
                } else {
                    Logger2.print("cursor is null");
                }
                Logger2.print("get old info size = " + netMonitorItems.size());
            }
        } catch (Exception e) {
            Logger2.logException("NetMonitorStorage", e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return netMonitorItems;
    }

    //清理过期的数据
    synchronized public long deleteExpired(){
        long ret = -1;
        try {
            SQLiteDatabase db = getHelper().getWritableDatabase();
            // The cutoff is the date string 14 days before now, and rows with a smaller date are
            // removed; an empty cutoff returns -1.
            String expiredTime = DateUtils2.getDateBefore(14, System.currentTimeMillis());
            if(TextUtils.isEmpty(expiredTime)) {
                return ret;
            }
            // Returns the number of deleted rows, which is 0 when no row is old enough.
            ret = db.delete("net_monitor", "date < ?", new String[]{expiredTime});
            if(ret > 0) {
                Logger2.print("delete before "+ expiredTime +" data success, row = " + ret);
            }
        }catch (Exception e){
            Logger2.logException("NetMonitorStorage", e);
        }
        return ret;
    }

}
