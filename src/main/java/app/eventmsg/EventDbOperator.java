/*
 * Stores and retrieves event records in event_table through one process-wide instance. saveEvent
 * upserts by the four-column key of eventId, date, key and network, and fillParams reloads a
 * record's params by that same key. queryEvents and deleteEvents select the events of one id whose
 * date string is below a cutoff. Every method catches and logs exceptions, reporting failure
 * through its return value, an empty list or an unchanged argument.
 */
package app.eventmsg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import app.report2.AppReportUtils;
import app.util2.Logger2;
import monitor.SurRateItem;

import java.util.ArrayList;
import java.util.List;

public class EventDbOperator {

    private EventMsgHelper dbHelper;

    /**
     * Holder idiom: the instance, and with it the database helper, is created on the first
     * getInstance call, and JVM class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final EventDbOperator INSTANCE = new EventDbOperator();
    }

    private EventDbOperator() {
        dbHelper = EventMsgHelper.getInstance(PushCoreController.getInstance().getContext());
    }

    public static EventDbOperator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Maps only the five model fields; extra1, extra2 and the autoincrement id are left to the
     * table defaults.
     */
    private ContentValues toContentValues(EventMsg eventMsg) {
        ContentValues values = new ContentValues();
        values.put("eventId", eventMsg.getEventId());
        values.put("key", eventMsg.getKey());
        values.put("date", eventMsg.getDate());
        values.put("network", eventMsg.getNetwork());
        values.put("params", eventMsg.getParams());

        return values;
    }

    /**
     * Only rows with event id 00003|050 become objects, as a SurRateItem built from network and
     * date. Any other id yields null.
     */
    private EventMsg readEvent(Cursor cursor) {
        EventMsg event = null;
        if (cursor == null) {
            return event;
        }
        String eventId = cursor.getString(cursor.getColumnIndex("eventId"));
        if ("00003|050".equals(eventId)) {
            event = new SurRateItem(
                    cursor.getString(cursor.getColumnIndex("network")),
                    cursor.getString(cursor.getColumnIndex("date")));
            event.setParams(cursor.getString(cursor.getColumnIndex("params")));
        }

        return event;
    }

    public boolean saveEvent(EventMsg eventMsg) {
        boolean saveSuccess = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A missing event id skips the write and returns false.
            if (db == null || TextUtils.isEmpty(eventMsg.getEventId())) {
                return saveSuccess;
            }
            ContentValues values = toContentValues(eventMsg);

            // The update runs first, and every row matching the key receives the new values, so
            // saving the same event again overwrites it rather than duplicating it.
            int update = db.update("event_table", values,
                    "eventId = ? and date = ? and key = ? and network = ?",
                    new String[] {eventMsg.getEventId(), eventMsg.getDate(), eventMsg.getKey(), eventMsg.getNetwork()});

            long insert = -1;
            // Inserts only when no row matched. insertOrThrow turns a failed insert into an
            // exception, which is caught below and leaves the result false.
            if (update <= 0) {
                insert = db.insertOrThrow("event_table", null, values);
            }

            saveSuccess = update > 0 || insert >= 0;
        } catch (Exception e) {
            Logger2.logException("DBOperatorImpl",  e);
        }

        return saveSuccess;
    }

    public void fillParams(EventMsg eventMsg) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || TextUtils.isEmpty(eventMsg.getEventId())) {
                return;
            }
            // Rows matching the key are ordered newest first by their date text. Only the first
            // row's params are copied into the object, and the object is left unchanged when no
            // row matches.
            cursor = db.query("event_table", null,
                    "eventId = ? and date = ? and key = ? and network = ?",
                    new String[] {eventMsg.getEventId(), eventMsg.getDate(), eventMsg.getKey(), eventMsg.getNetwork()},
                    null, null, "date DESC");

            if (cursor != null && cursor.moveToFirst()) {
                eventMsg.setParams(cursor.getString(cursor.getColumnIndex("params")));
            }
        } catch (Exception e) {
            Logger2.logException("DBOperatorImpl",  e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
    }

    public List<EventMsg> queryEvents(String eventId, String date) {
        List<EventMsg> events = new ArrayList<EventMsg>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || TextUtils.isEmpty(eventId)) {
                return events;
            }
            // date is stored as TEXT, so both the '<' filter and the DESC order compare strings.
            // The cutoff follows time order only if dates use a fixed-width, sortable format.
            cursor = db.query("event_table", null,
                    "eventId = ? and date < ?",
                    new String[] {eventId, date},
                    null, null, "date DESC");
            if (cursor != null) {
                // Each row is turned into readEvent's result, so rows with other event ids add
                // null entries to the list.
                for (cursor.moveToFirst();  !cursor.isAfterLast(); cursor.moveToNext()) {
                    events.add(readEvent(cursor));
                }
            }
        } catch (Exception e) {
            Logger2.logException("DBOperatorImpl",  e);
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }

        return events;
    }

    public boolean deleteEvents(String eventId, String date) {
        boolean deleteSuccess = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || TextUtils.isEmpty(eventId)) {
                return deleteSuccess;
            }
            // Removes every row of this id older than the cutoff. It returns true only when at
            // least one row was deleted, so an empty range also gives false.
            int delete = db.delete("event_table",
                    "eventId = ? and date < ?",
                    new String[] {eventId, date});
            deleteSuccess = delete > 0;
        } catch (Exception e) {
            Logger2.logException("DBOperatorImpl",  e);
        }

        return deleteSuccess;
    }
}
